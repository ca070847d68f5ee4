package com.att.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.att.encore.CallbackDispatcher;
import com.att.ui.screen.ConversationSplitListScreen;

public class AdjustingTextView extends AppCompatTextView {
    public boolean sizeKnown;
    public OnSizeKnownListener onSizeKnownListener;

    public interface OnSizeKnownListener {
    }

    public AdjustingTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Reports the bounds on the first layout and on every later layout whose bounds changed.
     * Unchanged relayouts after the first are ignored.
     */
    @Override // android.widget.TextView, android.view.View
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // sizeKnown is set even when no listener is attached, so a listener set later only hears
        // about the next changed layout.
        if (!this.sizeKnown || changed) {
            this.sizeKnown = true;
            OnSizeKnownListener onSizeKnownListener = this.onSizeKnownListener;
            if (onSizeKnownListener != null) {
                // The listener must be a CallbackDispatcher whose target is a
                // ConversationSplitListScreen, otherwise the casts throw.
                ConversationSplitListScreen.onThreadTitleLayoutChange((ConversationSplitListScreen) ((CallbackDispatcher) onSizeKnownListener).target, this, left, top, right, bottom);
            }
        }
    }

    public void setOnSizeKnownListener(OnSizeKnownListener onSizeKnownListener) {
        this.onSizeKnownListener = onSizeKnownListener;
    }
}
