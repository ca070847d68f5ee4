package com.att.uinbox.metaswitch;

import android.text.TextUtils;

import com.att.logger.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Builds the client and device identification headers and caches them, so later calls reuse the
 * list unless it is incomplete.
 */
public class DevideInfoHeaders{
    private static final String TAG = "DevideInfoHeaders";

    /**
     * Not every constant is a header name: CLIENT_ID_HEADER is the value sent under
     * CLIENT_ID_HEADER_NAME, so a complete header set has one entry fewer than this enum.
     */
    private enum HeaderType {
        CLIENT_ID_HEADER_NAME("x-att-clientId"),
        CLIENT_ID_HEADER("ATT_AUI"),
        CLIENT_VERSION_HEADER_NAME("x-att-clientVersion"),
        CLIENT_CONTEXT_INFO_HEADER_NAME("x-att-contextInfo"),
        CLIENT_CONTEXT_DEVICE_ID("x-att-deviceID");

        HeaderType(String string) {
            this.string = string;
        }

        @Override
        public String toString() {
            return string;
        }

        final String string;
    }

    private Device device;
    private List<Header> infoHeaders = new ArrayList<Header>();

    public DevideInfoHeaders(Device device) {
        this.device = device;
    }

    /**
     * Appends the DeviceInfo headers to the passed headers array.
     * 
     * @param header
     *            - array to which the headers will be added.
     */
    public void addDeviceInfoHeaders(List<Header> header) {
        // Header expected by Metaswitch server
        // is of the format The x-att-contextInfo
        // is a comma separated string of key value
        // pairs. Multi-valued keys are supposed to be kept
        // together as part of the same string
        // eg: mdl=SamsungSPHL900,os=2.3.3,fw=I9000XXKK5
        if (!allHeadersExist()) {
            Log.i(TAG, "addDeviceInfoHeaders- deviceInfoHeaders is null");
            // A full build has four headers. A shorter cached list, for example when the version
            // or MAC lookup failed, triggers a rebuild on every call.
            infoHeaders = buildInfoHeaders();
        }
        // This appends to the caller's list and never replaces it, so calling twice on the same
        // list adds each header twice.
        header.addAll(infoHeaders);
        if (Log.IS_LOGGER_ON) {
            printLogAllHeaders(header);
        }
        Log.i(TAG, "addDeviceInfoHeaders- headers added");
    }

    /**
     * Appends the DeviceID headers to the passed headers array.
     * 
     * @param header
     *            - array to which the headers will be added.
     */
    public void addMissingDeviceInfoHeaders(List<Header> header) {
        Log.i(TAG, "addMissingDeviceInfoHeaders - Adding device ID");
        String deviceId = getDeviceIDHeader();
        if (deviceId != null) {
            // This adds only the device-ID header and never reads or changes the cache.
            header.add(new BasicHeader(HeaderType.CLIENT_CONTEXT_DEVICE_ID.toString(), deviceId));
        }
        Log.i(TAG, "addDeviceInfoHeaders- headers added");
    }

    private ArrayList<Header> buildInfoHeaders() {
        ArrayList<Header> resultHeaders = new ArrayList<Header>();
        addHeader(HeaderType.CLIENT_ID_HEADER_NAME, HeaderType.CLIENT_ID_HEADER.toString(), resultHeaders);
        try {
            // A failed version lookup is logged and its header is skipped. The cache then stays
            // short, so the next call retries the lookup.
            addHeader(HeaderType.CLIENT_VERSION_HEADER_NAME, device.getVersionNaumber(), resultHeaders);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        addHeader(HeaderType.CLIENT_CONTEXT_INFO_HEADER_NAME, buildClientContextInfo(), resultHeaders);
        // The device ID header is optional
        String deviceId = getDeviceIDHeader();
        if (deviceId != null) {
            addHeader(HeaderType.CLIENT_CONTEXT_DEVICE_ID, deviceId, resultHeaders);
        }
        return resultHeaders;
    }

    // Strips non-word characters and groups the rest in dot-separated blocks of four, keeping 14 characters
    private String format(String deviceId) {
        // Example: "00:1A:2B:3C:4D:5E" becomes "001A2B3C4D5E", then "001A.2B3C.4D5E.", then
        // "001A.2B3C.4D5E". Underscores survive \W. Fewer than 12 kept characters make substring
        // throw.
        return deviceId.replaceAll("[\\W]", "").replaceAll("(.{4})", "$1.").substring(0, 14);
    }

    private void addHeader(HeaderType type, String value, ArrayList<Header> resultHeaders) {
        resultHeaders.add(new BasicHeader(type.toString(), value));
        Log.i(TAG, "addDeviceInfoHeaders- create: " + type.toString() + ", " + value);
    }

    private String buildClientContextInfo() {
        return buildClientContextInfo(device.getDeviceInfo());
    }

    private String buildClientContextInfo(Device.DeviceInfo deviceInfo) {
        return "mdl=" + deviceInfo.model + ",os=" + deviceInfo.versionRelease + ",fw=" + deviceInfo.osVersion;
    }

    private boolean allHeadersExist() {
        // Five constants minus the one value-only constant gives four. Keep this count in step if
        // header constants are added or removed.
        return infoHeaders.size() == HeaderType.values().length - 1; // A bit of a hack to verify that the containers didn't change,
                                                                     // and therefore we have all headers
    }

    private static void printLogAllHeaders(List<Header> headers) {
        for (Header header : headers) {
            Log.v(TAG, "HTTP HEADER" + " : " + header.getName() + ", " + header.getValue());
        }
    }

    /**
     * Obtain the Client ID to be added in the HTTP headers If the MAC is not available, don't add the device ID
     * 
     * @return the formatted device ID, or null if it is not available
     */

    private String getDeviceIDHeader() {
        String id = null;
        try {
            // A failing getMAC and a too-short input to format both land in the catches below,
            // leaving id null.
            id = format(device.getMAC());
            Log.v(TAG, "Extract MAC successfuly (unforamted)");
        } catch (Error e) {
            Log.e(TAG, e, "Fail to extract MAC address");
        } catch (Exception e) {
            Log.e(TAG, e, "Fail to extract MAC address");
        }

        // An empty id is turned into null, so callers only need the null check.
        if (TextUtils.isEmpty(id)) {
            id = null;
        }
        return id;
    }

    /**
     * Clearing the cache forces the next addDeviceInfoHeaders call to rebuild it.
     */
    public void resetInfoHeaders() {
        infoHeaders.clear();
    }
}
