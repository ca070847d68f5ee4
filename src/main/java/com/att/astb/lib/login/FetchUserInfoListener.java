package com.att.astb.lib.login;

import com.att.astb.lib.comm.util.beans.userLogonInfo;

/**
 * Receives one saved user, or null when there is none.
 */
public interface FetchUserInfoListener {
    void onSucess(userLogonInfo userInfo);
}
