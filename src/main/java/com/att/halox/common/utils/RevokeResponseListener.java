/*
 * Handles success for token revoke by only logging the response body at debug level. Nothing is
 * returned to the caller.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;


import com.dalvarel.YesHttp.core.TextResponseHandler;

public final class RevokeResponseListener extends TextResponseHandler {
    public RevokeResponseListener() {
    }

    @Override
    public final void responseMe(String response) {
        HaloXCommonCore.yeslog.logDebug("the response in Logout>>>:" + response);
    }
}
