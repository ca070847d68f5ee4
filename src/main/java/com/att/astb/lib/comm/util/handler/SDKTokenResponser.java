package com.att.astb.lib.comm.util.handler;

import com.att.astb.lib.comm.util.beans.SDKDeliveryBean;

/**
 * Receives the outcome of a login, relogin or token refresh.
 */
public interface SDKTokenResponser {
    void OnResponse(SDKDeliveryBean delivery);
}
