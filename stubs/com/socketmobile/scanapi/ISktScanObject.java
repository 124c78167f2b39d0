// Stand-in for the Socket Mobile ScanAPI SDK (not published as a Maven artifact): an object
// exchanged with the scanner service: what happened (a scanner arrived or left, or it decoded a
// barcode), with the scanner's name and the decoded data.
package com.socketmobile.scanapi;

public interface ISktScanObject {
    /** A scanner is connected to the service. */
    int kSktScanMsgIdDeviceArrival = 2;
    /** A scanner has left the service. */
    int kSktScanMsgIdDeviceRemoval = 3;
    /** A scanner decoded a barcode. */
    int kSktScanMsgEvent = 5;

    int getMsgId();

    String getDeviceName();

    /** The decoded data of a kSktScanMsgEvent, null otherwise. */
    ISktScanDecodedData getDecodedData();
}
