package com.att.ui.composer;

import android.view.View;

import com.att.ui.views.AttachmentsPopover;

/**
 * Opens the attachments popover at the attach button; the host's selector gets the chosen type.
 */
public final class AttachButtonClickListener extends ComposerHolder implements View.OnClickListener {

    public AttachButtonClickListener(MessageComposer composer) {
        super(composer);
    }

    @Override
    public void onClick(View v) {
        AttachmentsPopover popover = AttachmentsPopover.getInstance();
        if (composer.composerHost != null) {
            popover.listener = composer.composerHost.getAttachmentSelector();
        }
        popover.show(v.getContext(), v);
        composer.popover = popover;
    }
}
