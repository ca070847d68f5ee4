package com.att.ui.composer;

import com.att.ui.views.SelectionListener;

/**
 * Screen that hosts the composer: it owns the recipients and the attachment choice, and hears of
 * the composer's button presses.
 */
public interface ComposerHost {

    void composerActionButtonPressed();

    void composerInitialisedWithContent();

    /** Receives the attachment type chosen in the attachments popover. */
    SelectionListener getAttachmentSelector();

    String[] getRecipientsArray();

    void setRecipientsArray(String[] recipients);
}
