// Stand-in for the Socket Mobile ScanAPI SDK (not published as a Maven artifact): an object
// exchanged with the scanner service. The app only passes it around.
package com.socketmobile.scanapi;

public interface ISktScanObject {
}
