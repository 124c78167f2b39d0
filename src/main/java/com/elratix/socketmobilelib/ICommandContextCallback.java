/*
 * Callback contract that receives one ScanAPI object when it runs.
 */
package com.elratix.socketmobilelib;

import com.socketmobile.scanapi.ISktScanObject;

public interface ICommandContextCallback {
    public void run(ISktScanObject scanApiObject);
}
