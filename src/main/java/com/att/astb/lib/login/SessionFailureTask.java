/*
 * Runs one of three deferred actions chosen by variant. It either reports session refresh failure
 * 201.9 with a detail string, fails a seamless migration with error 2001 for an encryption or
 * decryption failure, or makes a conversation list presenter load more items.
 */
package com.att.astb.lib.login;

import com.att.astb.lib.comm.util.handler.SeamlessMigrationResponse;
import com.att.astb.lib.exceptions.SDKError;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.SystemUtil;
import com.att.ui.presenter.ConversationListPresenter;
import com.att.astb.lib.util.ErrorTextProvider;

public final class SessionFailureTask implements Runnable {
    public final int variant;
    public final Object target;

    public SessionFailureTask(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                // Variant 0 uses target as the detail text for the client log, which is the same
                // behavior as MultiActionTask's variant 0.
                String detail = (String) this.target;
                SystemUtil.sendErrorResponse("201.9", ErrorTextProvider.getErrorMessage("201.9"));
                ClientLogSender.sendErrorLog("", "", "SESSION_REFRESH_FAILURE", detail, "201.9", ErrorTextProvider.getErrorDescription("201.9"), "SDK_FAILURE");
                return;
            case 1:
                ((SeamlessMigrationResponse) this.target).onFailure(new SDKError("2001", "System failure while encryption or decryption of data", "ENCRYPTION_DECRYPTION_FAIL"));
                return;
            // Every variant other than 0 and 1 calls loadMore.
            default:
                ((ConversationListPresenter) this.target).loadMore();
                return;
        }
    }
}
