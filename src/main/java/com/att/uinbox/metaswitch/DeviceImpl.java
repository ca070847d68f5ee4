/*
 * Supplies Device data from Android APIs. getMAC chooses a source by API level: below 23 it asks
 * WifiManager, and from 23 on it tries the sysfs address files, then network interfaces, then
 * WifiManager, stopping at the first non-null result. getVersionNaumber delegates to DeviceUtils,
 * and getDeviceInfo reads system properties and Build fields.
 */
package com.att.uinbox.metaswitch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.utils.DeviceUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceImpl implements Device {
    private static final String TAG = DeviceImpl.class.getSimpleName();

    @Override
    public String getMAC() {

        String mac = "";

        // Below API 23 WifiManager is the only source.
        if (Build.VERSION.SDK_INT < 23) {
            mac = getWifiMacAddress();
        } else {
            // try the sysfs files first, then the network interfaces, then WifiManager
            mac = getMacAdressFrom("wlan0");
            // Each step runs only when the one before returned null; getWifiMacAddress(nif)
            // returns an empty string when the interface has no hardware address, and that also
            // stops the chain.
            if (mac == null) {
                mac = getMacAdressFrom("eth1");
                if (mac == null) {
                    mac = getWifiMacAddress("wlan0");
                    if (mac == null) {
                        mac = getWifiMacAddress("eth1");
                        if (mac == null) {
                            mac = getWifiMacAddress();
                        }
                    }
                }
            }
        }
        return mac;
    }

    private String getWifiMacAddress() {
        // Uses the application context's Wi-Fi service; the address is whatever the current
        // connection info reports.
        WifiManager wifiManager = (WifiManager) EncoreApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        String address = wInfo.getMacAddress();
        Log.i(TAG,"getWifiMacAddress, address: " + address);
        return address;
    }

    private String getMacAdressFrom(String nif) {
        // E.g. wlan0 gives /sys/class/net/wlan0/address; the first line of that file is returned,
        // with no trimming or format check.
        String filePath = "/sys/class/net/" + nif + "/address";
        Log.i(TAG,"getMacAdressFrom: " + filePath);
        BufferedReader fileReader = null;
        try {
            fileReader = new BufferedReader(new FileReader(filePath));
            // readLine returns null for an empty file, so the caller goes on to the next source.
            return fileReader.readLine();
        } catch (Exception e) {
            Log.e(TAG,e);
        } finally {
            try {
                if(fileReader != null) fileReader.close();
            } catch (IOException e) {
                Log.e(TAG,e);
            }
        }
        return null;
    }

    public String getWifiMacAddress(String nif) {
        try {
            List<NetworkInterface> interfaces = Collections.list(
                    NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Interface names are compared without case, so WLAN0 also matches wlan0.
                if (!intf.getName().equalsIgnoreCase(nif)) continue;
                byte[] macBytes = intf.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macAddress = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x0A and
                    // 0x1B give 0A:1B: before the trailing colon is removed.
                    macAddress.append(String.format("%02X:",b));
                }

                // An empty byte array leaves the builder empty, so an empty string is returned.
                if (macAddress.length() > 0) {
                    macAddress.deleteCharAt(macAddress.length() - 1);
                }
                return macAddress.toString();
            }
        } catch (Exception e) {
        }
        // Null when no interface has the given name or when listing the interfaces throws.
        return null;
    }

    @Override
    public String getVersionNaumber() throws PackageManager.NameNotFoundException {
        return DeviceUtils.getVersionNumber();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // Kernel-level version from the os.version system property, next to the Android release
        // and the model name from Build.
        String osVersion = System.getProperty("os.version");
        String versionRelease = Build.VERSION.RELEASE;
        String model =  Build.MODEL;

        return new DeviceInfo(osVersion, versionRelease, model);
    }
}
