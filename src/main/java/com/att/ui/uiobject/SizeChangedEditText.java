/*
 * An EditText that, after each size change, sends message 1 to the composer's handler. This
 * happens only when a listener is set and that composer currently has a popover.
 */
package com.att.ui.uiobject;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.att.ui.composer.ComposerHolder;
import com.att.ui.composer.MessageComposer;
import com.att.ui.views.PopoverListener;

public class SizeChangedEditText extends EditText {
    /**
     * While null, size changes notify nothing.
     */
    public PopoverListener sizeChangedListener = null;

    public SizeChangedEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PopoverListener getOnSizeChangedListener() {
        return this.sizeChangedListener;
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        PopoverListener popoverListener = this.sizeChangedListener;
        if (popoverListener != null) {
            // The listener must actually be a ComposerHolder. Any other PopoverListener throws
            // ClassCastException here.
            MessageComposer messageComposer = ((ComposerHolder) popoverListener).composer;
            if (messageComposer.popover != null) {
                messageComposer.handler.sendEmptyMessage(1);
            }
        }
    }

    public void setOnSizeChangedListener(PopoverListener popoverListener) {
        this.sizeChangedListener = popoverListener;
    }
}
