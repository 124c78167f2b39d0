package oblaVex.swingBarcodeScannerManager;

/**
 * Each registered listener is called in the order it was added to SwingBarcodeScannerManager.
 */
public interface SwingBarcodeScannerManagerListener
{
    /**
     * Méthode appelée lors de la connexion d'un scanner.
     */
    void deviceDidConnect();

    /**
     * Méthode appelée lors de la déconexion d'un scanner
     */
    void deviceDidDisconnect();

    /**
     * Method appelée lors de la lecture d'un code-barres
     *
     * @param barcodeStr Code en texte pur
     */
    void barcodeDidScan(String barcodeStr);

    /**
     * Methode appelée si la lecture de l'appareil est annulé
     */
    void barcodeCanceled();
}
