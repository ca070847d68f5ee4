/*
 * Callback contract through which DeviceAuthManager reports the outcome of device authorization.
 * Each call is tagged with the protocol, EAP or SNAP, that was attempted.
 */
package com.att.astb.lib.authentication;

import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.AuthsvcResponse;

import org.json.JSONObject;

public interface AuthResultListener {

    void onSuccess(AuthsvcResponse responseBean, JSONObject jsonObj, DeviceAuthManager.AuthProtocol authProtocol);

    /**
     * The error, JSON and code arguments are all null when no token could be obtained or SNAP
     * ended without a usable result.
     */
    void onFailed(AuthsvcError error, JSONObject jsonObj, String uniqueCode, DeviceAuthManager.AuthProtocol authProtocol);
}
