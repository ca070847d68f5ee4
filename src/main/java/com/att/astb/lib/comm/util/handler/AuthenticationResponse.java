package com.att.astb.lib.comm.util.handler;

import com.att.astb.lib.comm.util.beans.DeviceUserInfo;
import com.att.astb.lib.exceptions.SDKError;

/**
 * Receives the outcome of a third-party device authentication.
 */
public interface AuthenticationResponse {
    void onSuccess(DeviceUserInfo deviceUserInfo);

    void onFailure(SDKError error);
}
