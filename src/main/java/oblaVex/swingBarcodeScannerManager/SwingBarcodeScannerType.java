package oblaVex.swingBarcodeScannerManager;

/**
 * Classe représentant les différents possibilités de gestion de lecture de code-barres
 *
 */
public enum SwingBarcodeScannerType
{
    // Non défini
    Unknown,

    // QRCode, Réaliser par le téléphone de l'appareil
    QRCode,

    // NFC, Réaliser par le téléphone de l'appareil
    NFC,

    // iAPS DS247
    iAPS_DS247,

    // KDCi
    Koamtac_KDCi,

    // LineaPro
    LineaPro,

    // Socket Mobile
    SocketMobile,

    // Zebra Android
    ZebraAndroid,

}
