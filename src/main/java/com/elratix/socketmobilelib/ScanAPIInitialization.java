/*
 * Opens a ScanAPI instance on its own thread, then hands the result code from Open to a callback
 * once it is done.
 */
package com.elratix.socketmobilelib;

import com.socketmobile.scanapi.ISktScanApi;

public class ScanAPIInitialization extends Thread {

    public interface ICallback {
        public void completed(long error);
    }

    private ISktScanApi _scanAPI = null;
    private ICallback _callback = null;

    public ScanAPIInitialization(ISktScanApi api, ICallback callback) {
        _scanAPI = api;
        _callback = callback;
    }

    public void run() {

        // the Open can take some time so it is invoked asynchronously
        long error = _scanAPI.Open(null);
        // The callback runs on this worker thread, not on the thread that started it.
        _callback.completed(error);
    }
}
