package com.att.astb.lib.comm.util.beans;

/**
 * Result of a third-party device authentication: the device's CTN and the auth code.
 */
public class DeviceUserInfo {
    public final String ctn_id;
    public final String authCode;

    public DeviceUserInfo(String ctn_id, String authCode) {
        this.ctn_id = ctn_id;
        this.authCode = authCode;
    }
}
