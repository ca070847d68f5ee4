/*
 * Runs one of five deferred actions picked by variant, and each action casts target to its own
 * type. The actions are: report session refresh failure 201.9 to the app and the client log, fail
 * a seamless migration with error 902, reset the FCM notification service, open the emoticon
 * popover in a message composer, or refresh a conversation list's empty state.
 */
package com.att.astb.lib.login;

import com.att.astb.lib.comm.util.handler.SeamlessMigrationResponse;
import com.att.astb.lib.exceptions.SDKError;
import com.att.astb.lib.util.ClientLogSender;
import com.att.astb.lib.util.SystemUtil;
import com.att.fcmServices.FcmNotificationService;
import com.att.ui.composer.ComposerHolder;
import com.att.ui.composer.MessageComposer;
import com.att.ui.presenter.ConversationListCallbacks;
import com.att.ui.screen.ConversationListFragment;
import com.att.ui.views.BasePopoverWindow;
import com.att.ui.views.EmoticonsPopoverWindow;
import com.att.astb.lib.util.ErrorTextProvider;

public final class MultiActionTask implements Runnable {
    public final int variant;
    public final Object target;

    public MultiActionTask(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final void run() {
        
        switch (this.variant) {
            case 0:
                // In variant 0, target is not an object to act on but the detail string written
                // into the client log entry.
                String detail = (String) this.target;
                SystemUtil.sendErrorResponse("201.9", ErrorTextProvider.getErrorMessage("201.9"));
                ClientLogSender.sendErrorLog("", "", "SESSION_REFRESH_FAILURE", detail, "201.9", ErrorTextProvider.getErrorDescription("201.9"), "SDK_FAILURE");
                return;
            case 1:
                ((SeamlessMigrationResponse) this.target).onFailure(new SDKError("902", ErrorTextProvider.getErrorMessage("902"), ErrorTextProvider.getErrorDescription("902")));
                return;
            case 2:
                FcmNotificationService fcmNotificationService = (FcmNotificationService) this.target;
                fcmNotificationService.updateNotificationService(0);
                return;
            case 3:
                ComposerHolder composerHolder = (ComposerHolder) this.target;
                // Order matters: focus the input first, then show the emoticon window at the
                // composer's emoticons button, then record it as the composer's open popover.
                MessageComposer messageComposer = composerHolder.composer;
                messageComposer.editText.requestFocus();
                BasePopoverWindow popoverWindow = EmoticonsPopoverWindow.getInstance();
                popoverWindow.show(messageComposer.secondaryButton.getContext(), messageComposer.secondaryButton);
                messageComposer.popover = popoverWindow;
                return;
            case 4:
                ((ConversationListFragment) ((ConversationListCallbacks) this.target)).updateEmptyState();
                return;
            // Unknown variants return silently, so a wrong variant value does nothing and raises
            // no error.
            default:
                return;
        }
    }
}
