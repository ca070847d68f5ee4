package com.att.ui.composer;

import android.view.View;

import com.att.encore.views.OnItemSelectionListener;
import com.att.ui.views.AttachmentsPopover;
import com.att.ui.views.SelectionListener;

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
        } else if (composer.composerData != null) {
            // The thread screen holds the composer's data and hands the choice to its fragment.
            final OnItemSelectionListener selector = composer.composerData.getAttachmentSelector();
            popover.listener = new SelectionListener() {
                @Override
                public void onSelectionChanged(int requestCode) {
                    selector.onItemSelected(requestCode);
                }
            };
        }
        popover.show(v.getContext(), v);
        composer.popover = popover;
    }
}
