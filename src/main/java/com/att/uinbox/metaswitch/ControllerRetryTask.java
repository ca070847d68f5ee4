/*
 * Runnable that retries sending one message. run calls the controller's sendMessageToServer2 with
 * the stored message, context and resend flag, and passes the retry count plus one. A UiException
 * from the send is printed and not rethrown, so the task ends quietly.
 */
package com.att.uinbox.metaswitch;

import android.content.Context;

import com.att.ui.UiException;
import com.att.uinbox.db.Message2;

public final class ControllerRetryTask implements Runnable {
    public final MetaSwitchController controller;
    public final Message2 message;
    public final Context context;
    public final boolean isResend;
    public final int retryCount;

    public ControllerRetryTask(final MetaSwitchController controller, final Message2 message, final Context context, final boolean isResend, int retryCount) {
        this.controller = controller;
        this.message = message;
        this.context = context;
        this.isResend = isResend;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
   
        // For example, a task built with retryCount 2 sends attempt 3.
        final int nextRetryCount = retryCount + 1;
        try {
            controller.sendMessageToServer2(message, context, isResend, nextRetryCount);	           
        }
        catch (UiException e) {
            e.printStackTrace();
        }
        
    }
}
