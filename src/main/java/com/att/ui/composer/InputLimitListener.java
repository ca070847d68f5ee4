package com.att.ui.composer;

import android.view.View;

/**
 * Shows the composer's size alert when its text reaches the length limit.
 */
public final class InputLimitListener extends MaxLengthListener {

    public final MessageComposer composer;

    public InputLimitListener(MessageComposer composer, View view) {
        super(view);
        this.composer = composer;
    }

    @Override
    public void onLimitReached() {
        composer.showAttachmentPanel();
    }
}
