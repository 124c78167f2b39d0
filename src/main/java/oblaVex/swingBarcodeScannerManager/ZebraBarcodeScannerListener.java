package oblaVex.swingBarcodeScannerManager;

/**
 * Interface managant les lectures de codes-barres pour Zebra
 *
 */
public interface ZebraBarcodeScannerListener
{
    /**
     * The manager drops these scans while it is not connected.
     */
    void barcodeDidScan(String barcodeStr);

    /**
     * Forwarded to every listener as barcodeCanceled.
     */
    void softScanCanceled();
}
