/*
 * Reports session refresh failure 201.9 in two steps: first as an error response to the app, then
 * as a client error log entry with an empty detail.
 */
package com.att.astb.lib.login;

import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.ErrorTextProvider;

public final class SessionRefreshFailure201Task implements Runnable {
    @Override
    public final void run() {
        SystemUtil.sendErrorResponse("201.9", ErrorTextProvider.getErrorMessage("201.9"));
        ClientLogSender.sendErrorLog("", "", "SESSION_REFRESH_FAILURE", "", "201.9", ErrorTextProvider.getErrorDescription("201.9"), "SDK_FAILURE");
    }
}
