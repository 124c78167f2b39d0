// Stand-in for the Socket Mobile ScanAPI SDK (not published as a Maven artifact): the data of one
// decoded barcode.
package com.socketmobile.scanapi;

public interface ISktScanDecodedData {
    char[] getData();
}
