package com.elratix.socketmobilelib;

/**
 * A scanner known to ScanAPI, as handed to the ScanApiHelperNotification callbacks: its name as
 * the scanner reports it.
 */
public class DeviceInfo {

    private String name;

    public DeviceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
