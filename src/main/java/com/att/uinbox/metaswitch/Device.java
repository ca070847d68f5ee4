/*
 * Gives access to device details, namely a MAC address, the app version number and a DeviceInfo
 * holding the OS version, release and model strings.
 */
package com.att.uinbox.metaswitch;

public interface Device {
    DeviceInfo getDeviceInfo();

    String getMAC();

    String getVersionNaumber() throws Exception;

    public static class DeviceInfo{
        public String osVersion;
        public String versionRelease;
        public String model;

        /**
         * Stores the three strings as given, with no checks.
         */
        public DeviceInfo(String osVersion, String versionRelease, String model) {
            this.osVersion = osVersion;
            this.versionRelease = versionRelease;
            this.model = model;
        }
    }
}
