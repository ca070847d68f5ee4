package com.att.ui.composer;

import com.att.ui.views.PopoverListener;

/**
 * Set on the composer's SizeChangedEditText: when the editor changes size while a popover is open,
 * the editor asks the composer to place the popover again.
 */
public final class ComposerSizeChangedListener extends ComposerHolder implements PopoverListener {

    public ComposerSizeChangedListener(MessageComposer composer) {
        super(composer);
    }
}
