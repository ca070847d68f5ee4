package com.att.uinbox.metaswitch;

import android.os.Build;

import com.att.logger.Logger2;
import com.att.utils.StringPair;

import java.util.ArrayList;
import java.util.List;

public final class DeviceInfoHeaders {

    // Header names and values used when building request headers
    public enum AppHeader {
        /**
         * toString returns the stored text, so each constant can be used directly as a header name
         * or value.
         */
        CLIENT_APP_ID_NAME ("x-att-appId"),
        CLIENT_APP_ID ("ATT_AUI"),
        CLIENT_PARTNER_ID_NAME ("x-att-partnerId"),
        CLIENT_PARTNER_ID("TEST");

        public String string;
        AppHeader(String string) { this.string = string; }
        @Override public final String toString() { return string; }
    }

    // Header names and values used when building request headers
    public enum ClientHeader {
        /**
         * Names and values share this enum; the NAME constants are header keys and the rest are
         * their values.
         */
        CLIENT_ID_HEADER_NAME ("x-att-clientId"),
        CLIENT_ID_HEADER ("ATT_AUI_NMS_P2"),
        CLIENT_VERSION_HEADER_NAME ("x-att-clientVersion"),
        CLIENT_CONTEXT_INFO_HEADER_NAME ("x-att-contextInfo"),
        CLIENT_CONTEXT_DEVICE_ID ("x-att-deviceID"),
        CLIENT_TYPE_NAME ("X-MSw-ClientType"),
        CLIENT_TYPE ("caching");

        public String string;
        ClientHeader(String string) { this.string = string; }
        @Override public final String toString() { return string; }
    };

    public DeviceInfoSource source;    // Source of the device information
    public ArrayList<StringPair> headers;

    /**
     * The constructor takes the default source, but the field holds it as the interface type.
     */
    public DeviceInfoHeaders(DefaultDeviceInfoSource source) {
        headers = new ArrayList<>();
        this.source = source;
    }

    /**
     * Adds a client header with the given value to the list of headers
     *
     * @param requestId ClientHeader : The name of the header
     * @param header String : The value of the header
     * @param headers ArrayList<StringPair> : The array list of String pairs to add this on to
     */
    public static void addDeviceInfoHeader(ClientHeader requestId, String header, ArrayList<StringPair> headers) {
        // The pair is appended with no check for an existing name, so calling this twice adds the
        // header twice.
        headers.add(new StringPair(requestId.toString(), header));
        // The header value goes to the info log along with its name.
        Logger2.info("DeviceInfoHeaders", "addDeviceInfoHeaders- create: " + requestId + ", " + header);
    }

    /**
     * Adds an app header with the given value to the list of headers
     *
     * @param requestId AppHeader : The name of the header
     * @param header String : The value of the header
     * @param headers ArrayList<StringPair> : The array list of String pairs to add this on to
     */
    public static void addAppInfoHeader(AppHeader requestId, String header, ArrayList<StringPair> headers) {
        // This matches addDeviceInfoHeader, except that it takes names and values from AppHeader.
        headers.add(new StringPair(requestId.toString(), header));
        Logger2.info("DeviceInfoHeaders", "addDeviceInfoHeaders- create: " + requestId + ", " + header);
    }

    /**
     * Appends the client and app headers to the given list. They are built once and kept in
     * headers.
     */
    public final void addDeviceInfoHeaders(ArrayList<StringPair> list) {
        synchronized (this) {
            if (headers.isEmpty()) {
                addDeviceInfoHeader(ClientHeader.CLIENT_ID_HEADER_NAME, ClientHeader.CLIENT_ID_HEADER.toString(), headers);
                addDeviceInfoHeader(ClientHeader.CLIENT_VERSION_HEADER_NAME, MetaswitchSettings.getVersionName(), headers);
                addDeviceInfoHeader(ClientHeader.CLIENT_CONTEXT_INFO_HEADER_NAME, buildDeviceInfo(), headers);
                addDeviceInfoHeader(ClientHeader.CLIENT_TYPE_NAME, ClientHeader.CLIENT_TYPE.toString(), headers);
                addAppInfoHeader(AppHeader.CLIENT_APP_ID_NAME, AppHeader.CLIENT_APP_ID.toString(), headers);
                addAppInfoHeader(AppHeader.CLIENT_PARTNER_ID_NAME, AppHeader.CLIENT_PARTNER_ID.toString(), headers);
            }
        }
        list.addAll(headers);
    }

    public static void logHeaders(List<StringPair> headers) {
        for (StringPair header : headers) {
            boolean debuggable = Logger2.debuggable;
        }
    }

    /**
     * Builds the device information string from the model, OS release and kernel version
     */
    public final String buildDeviceInfo() {

        // On Android the os.version property gives the kernel version; if it is missing, "fw=null"
        // is produced.
        String osVersion = System.getProperty("os.version");
        // For example, this gives "mdl=M1,os=13,fw=5.4.0".
        return "mdl=" + Build.MODEL + "," + "os=" + Build.VERSION.RELEASE + ",fw=" + osVersion;
    }

}
