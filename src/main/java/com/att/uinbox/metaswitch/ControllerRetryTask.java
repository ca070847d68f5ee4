package com.att.uinbox.metaswitch;

import android.content.Context;

import com.att.ui.UiException;
import com.att.uinbox.db.Message2;

/**
 * Each run passes on retryCount + 1, so the controller sees how many attempts have already been
 * made.
 */
public final class ControllerRetryTask implements Runnable {
    public final MetaSwitchController controller;
    public final Message2 dbHandler;
    public final Context context;
    public final boolean flag;
    public final int retryCount;

    public ControllerRetryTask(final MetaSwitchController controller, final Message2 dbHandler, final Context context, final boolean flag, int retryCount) {
        this.controller = controller;
        this.dbHandler = dbHandler;
        this.context = context;
        this.flag = flag;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
   
        // The count goes up by exactly one for each hop through this task.
        final int nextRetryCount = retryCount + 1;
        try {
            controller.sendMessageToServer2(dbHandler, context, flag, nextRetryCount);	           
        }
        catch (UiException e) {
            // A UiException is only printed; any other runtime exception escapes to whoever runs
            // the task.
            e.printStackTrace();
        }
        
    }
}
