package com.att.bl.managers.syncmanager;

import com.att.logger.Logger2;
import com.att.ui.composer.MessageComposer.ScrollSizeHandler;

/**
 * Posted by the composer's ScrollSizeHandler after a draft was restored (mode 2): scrolls the
 * composer down by the restored text height and gives the editor focus.
 */
public final class SizeRestoreTask implements Runnable {
    public final int height;
    public final int mode;
    public final Object target;

    public SizeRestoreTask(int height, int mode, Object target) {
        this.height = height;
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        ScrollSizeHandler handler = (ScrollSizeHandler) target;
        try {
            handler.scrollView.scrollTo(0, height);
            handler.textView.requestFocus();
        } catch (Exception e) {
            Logger2.errorTagged("MessageComposer", "error in message composer size restore", e);
        }
    }
}
