package com.att.ui.composer;

import android.view.View;

import com.att.encore.views.OnItemSelectionListener;

/**
 * Screen that holds the composer's data: its recipients and attachment choice (set with
 * MessageComposer.setComposerDataObject).
 */
public interface ComposerDataInterface {

    void composerActionButtonPressed(View button);

    OnItemSelectionListener getAttachmentSelector();

    String[] getRecipientsArray();

    void setRecipientsArray(String[] recipientsArray);

    void composerInitiliazedWithContent();
}
