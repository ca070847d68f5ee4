package com.att.ui.composer;

import android.view.View;

import com.att.ui.views.EmoticonsPopoverWindow;

/**
 * Opens the emoticons popover at the secondary button; a chosen emoticon goes into the editor.
 */
public final class SecondaryButtonClickListener extends ComposerHolder implements View.OnClickListener {

    public SecondaryButtonClickListener(MessageComposer composer) {
        super(composer);
    }

    @Override
    public void onClick(View v) {
        if (composer.editText != null) {
            composer.editText.requestFocus();
        }
        EmoticonsPopoverWindow popover = EmoticonsPopoverWindow.getInstance();
        popover.show(v.getContext(), v);
        composer.popover = popover;
    }
}
