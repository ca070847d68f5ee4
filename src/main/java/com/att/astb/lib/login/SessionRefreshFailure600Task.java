/*
 * Reports session refresh failure 600 in three steps, in order: an error response to the app, a
 * local log line with the description, message and code, and a client error log entry with an
 * empty detail.
 */
package com.att.astb.lib.login;

import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.LogUtil;
import com.att.astb.lib.util.SystemUtil;
import com.att.astb.lib.util.ErrorTextProvider;

public final class SessionRefreshFailure600Task implements Runnable {
    @Override
    public final void run() {
        SystemUtil.sendErrorResponse("600", ErrorTextProvider.getErrorMessage("600"));
        LogUtil.LogMe("AuthnContexterror_description: " + ErrorTextProvider.getErrorDescription("600") + " error_message: " + ErrorTextProvider.getErrorMessage("600") + " error_code: 600");
        ClientLogSender.sendErrorLog("", "", "SESSION_REFRESH_FAILURE", "", "600", ErrorTextProvider.getErrorDescription("600"), "SDK_FAILURE");
    }
}
