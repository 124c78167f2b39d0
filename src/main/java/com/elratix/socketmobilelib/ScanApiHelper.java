package com.elratix.socketmobilelib;

import com.socketmobile.scanapi.ISktScanApi;
import com.socketmobile.scanapi.ISktScanDecodedData;
import com.socketmobile.scanapi.SktClassFactory;

/**
 * Drives ScanAPI for the Socket Mobile scanners: opens it on a worker thread, closes it, and
 * reports to one ScanApiHelperNotification. Results are ScanAPI codes, 0 or more meaning success.
 * The notifications can come on the worker thread.
 */
public class ScanApiHelper {

    /**
     * What ScanApiHelper reports to its user.
     */
    public interface ScanApiHelperNotification {
        public void onDeviceArrival(long result, DeviceInfo deviceInfo);
        public void onDeviceRemoval(DeviceInfo deviceInfo);
        public void onError(long result);
        public void onDecodedData(DeviceInfo deviceInfo, ISktScanDecodedData decodedData);
        public void onScanApiInitializeComplete(long result);
        public void onScanApiTerminated();
        public void onErrorRetrievingScanObject(long result);
    }

    private ISktScanApi _scanApi = null;
    private ScanApiHelperNotification _notification = null;
    private ScanAPIInitialization _initialization = null;
    private boolean _scanApiOpen = false;

    public ScanApiHelper() {
        _scanApi = SktClassFactory.createScanApiInstance();
    }

    public void setNotification(ScanApiHelperNotification notification) {
        _notification = notification;
    }

    /**
     * Starts opening ScanAPI; onScanApiInitializeComplete gives the result. Does nothing while
     * ScanAPI is open or being opened.
     */
    public synchronized void open() {
        if (_scanApiOpen || (_initialization != null && _initialization.isAlive())) {
            return;
        }

        Debug.MSG(Debug.kLevelTrace, "Initializing ScanAPI");
        _initialization = new ScanAPIInitialization(_scanApi, new ScanAPIInitialization.ICallback() {
            @Override
            public void completed(long error) {
                synchronized (ScanApiHelper.this) {
                    _scanApiOpen = (error >= 0);
                }
                if (error < 0) {
                    Debug.MSG(Debug.kLevelError, "Failed to initialize ScanAPI with error " + error);
                }
                if (_notification != null) {
                    _notification.onScanApiInitializeComplete(error);
                }
            }
        });
        _initialization.start();
    }

    /**
     * Closes ScanAPI, once an opening in progress has ended, then reports onScanApiTerminated. A
     * failing Close is reported through onError first.
     */
    public void close() {
        ScanAPIInitialization initialization;
        synchronized (this) {
            initialization = _initialization;
        }
        if (initialization != null) {
            try {
                initialization.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        long result = 0;
        boolean wasOpen;
        synchronized (this) {
            wasOpen = _scanApiOpen;
            if (_scanApiOpen) {
                result = _scanApi.Close();
                _scanApiOpen = false;
            }
            _initialization = null;
        }

        if (result < 0) {
            Debug.MSG(Debug.kLevelError, "Failed to close ScanAPI with error " + result);
            if (_notification != null) {
                _notification.onError(result);
            }
        }
        if (wasOpen && _notification != null) {
            _notification.onScanApiTerminated();
        }
    }
}
