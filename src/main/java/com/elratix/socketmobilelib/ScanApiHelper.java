package com.elratix.socketmobilelib;

import android.os.Handler;
import android.os.Looper;

import com.socketmobile.scanapi.ISktScanApi;
import com.socketmobile.scanapi.ISktScanDecodedData;
import com.socketmobile.scanapi.ISktScanObject;
import com.socketmobile.scanapi.SktClassFactory;

/**
 * Drives ScanAPI for the Socket Mobile scanners: opens it on a worker thread, closes it, and
 * reports to one ScanApiHelperNotification. Results are ScanAPI codes, 0 or more meaning success.
 * While ScanAPI is open, a thread of its own waits for what ScanAPI reports (scanners arriving and
 * leaving, decoded data) and posts it to the notification on the main thread, where the app's
 * listeners touch views. The other notifications can come on these threads.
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
    private final Handler _mainThread = new Handler(Looper.getMainLooper());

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
                if (error >= 0) {
                    new Thread(ScanApiHelper.this::consumeScanObjects, "ScanApiHelper").start();
                }
            }
        });
        _initialization.start();
    }

    private synchronized boolean isOpen() {
        return _scanApiOpen;
    }

    /**
     * Waits for ScanAPI's objects until it is closed, and reports each one on the main thread.
     */
    private void consumeScanObjects() {
        ISktScanObject[] scanObject = new ISktScanObject[1];
        while (isOpen()) {
            long result = _scanApi.WaitForScanObject(scanObject, 200);
            if (result < 0) {
                if (isOpen() && _notification != null) {
                    _notification.onErrorRetrievingScanObject(result);
                }
                return;
            }
            if (result > 0 || _notification == null) {
                continue; // nothing came within the wait
            }
            DeviceInfo deviceInfo = new DeviceInfo(scanObject[0].getDeviceName());
            switch (scanObject[0].getMsgId()) {
                case ISktScanObject.kSktScanMsgIdDeviceArrival:
                    _mainThread.post(() -> _notification.onDeviceArrival(result, deviceInfo));
                    break;
                case ISktScanObject.kSktScanMsgIdDeviceRemoval:
                    _mainThread.post(() -> _notification.onDeviceRemoval(deviceInfo));
                    break;
                case ISktScanObject.kSktScanMsgEvent:
                    ISktScanDecodedData decodedData = scanObject[0].getDecodedData();
                    _mainThread.post(() -> _notification.onDecodedData(deviceInfo, decodedData));
                    break;
            }
        }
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
