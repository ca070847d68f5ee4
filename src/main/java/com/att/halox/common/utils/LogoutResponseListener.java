/*
 * Handles success for the logout call: the response body is only written to the debug log and is
 * not passed to any caller.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;


import com.dalvarel.YesHttp.core.TextResponseHandler;

public final class LogoutResponseListener extends TextResponseHandler {
    public LogoutResponseListener() {
    }

    @Override
    public final void responseMe(String response) {
        HaloXCommonCore.yeslog.logDebug("the response in Logout>>>:" + response);
    }
}
