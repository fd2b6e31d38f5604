package com.belvivel.bletemperature.ble;

/**
 * What one build of the app looks for: the device name, the GATT service, and what the Me tab
 * shows about the build.
 */
public class AppFilter {
    public String deviceName;
    public String serviceUuid;
    private String appVersion;
    private String companyName;

    public AppFilter(String deviceName, String serviceUuid, String appVersion, String companyName) {
        this.deviceName = deviceName;
        this.serviceUuid = serviceUuid;
        this.appVersion = appVersion;
        this.companyName = companyName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCompanyName() {
        return companyName;
    }
}
