/*
 * Builds the headers and common JSON body of both EAP-AKA calls. Subclasses give the endpoint
 * through loadUrl and append their own members through addLastParameter, which buildRequestData
 * calls after the shared fields.
 */
package com.att.halox.plugin.core;

import android.os.Build;
import android.util.Base64;

import com.att.halox.plugin.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The body both EAP-AKA calls share: a JSON array holding one 3gppAuthentication object with the
 * device and its IMSI as an EAP identity; each step adds its own last members.
 */
public abstract class BaseEapAkaRequest implements EapAkaRequest {
    private final String imsi;
    private final String deviceId;

    public BaseEapAkaRequest(String imsi, String deviceId) {
        this.imsi = imsi;
        this.deviceId = deviceId;
    }

    public abstract void addLastParameter(JSONObject body, String lastValue);

    /**
     * Declares a gzip-compressed JSON body and asks for a gzip reply.
     */
    @Override
    public void applyHeader(Map headers) {
        headers.put("Content-Type", "application/json");
        headers.put("Content-Encoding", "gzip");
        headers.put("Accept-Encoding", "gzip");
    }

    @Override
    public String buildRequestData(String lastValue) {
        JSONObject body = new JSONObject();
        try {
            body.put("method", "3gppAuthentication");
            // With Base64.DEFAULT, Android adds a trailing newline, which trim removes. A null id
            // is passed as null, and org.json's put then leaves the key out.
            body.put("device-id", deviceId == null ? null
                    : Base64.encodeToString(deviceId.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).trim());
            body.put("imsi-eap", EakAkaUtil.buildImsiEap(imsi));
            body.put("device-type", 0);
            body.put("os-type", 0);
            body.put("device-name", Build.MANUFACTURER);
        } catch (JSONException e) {
            LogUtil.LogMe("error in BaseEapAkaRequest:" + e.getMessage());
        }
        // Runs after the shared members, so the step's members come last. It runs even when an
        // earlier put failed.
        addLastParameter(body, lastValue);
        // The single object is wrapped in a one-element array, which is the form the server takes.
        return new JSONArray().put(body).toString();
    }
}
