/*
 * Base activity for composing screens. It holds draft state (a dirty flag plus message and thread
 * ids) and the URI scheme names, and offers empty hooks that subclasses can override.
 * notifyRecipientListModified runs updateSendButton and then marks the draft dirty.
 * onActivityResult only logs the ids, numbers and names a contact picker returns for the
 * PICK_CONTACT request.
 */
package com.att.ui.screen;

import android.content.Intent;

import com.att.encore.EncoreActivity;
import com.att.logger.Logger2;

public class AbstractComposerActivity extends EncoreActivity {
    private static final String TAG = "AbstractComposerActivity";

    public static final String SMSTO_SCHEME = "smsto";
    public static final String SMS_SCHEME = "sms";
    public static final String MMSTO_SCHEME = "mmsto";
    public static final String EMAILTO_SCHEME = "mailto";

    public static final int MESSAGE_ID_NONE = -1;
    public static final int RESULT_CODE_MAX = 1;
    public boolean mIsDirty;
    /**
     * -1 matches MESSAGE_ID_NONE and means no message or thread exists yet.
     */
    public long messageId=-1;
    public long threadId=-1;

    /**
     * Picking a contact from phonebook.
     */
    public static final int PICK_CONTACT = 1;

    /**
     * Empty here, so notifyRecipientListModified only sets the dirty flag unless a subclass
     * overrides this.
     */
    public void updateSendButton() {
    }

    public void setDirty() {
        mIsDirty = true;
    }

    public void notifyRecipientListModified() {
        updateSendButton();
        setDirty();
    }

    /**
     * Hook for state changes; does nothing here.
     */
    public void notifyStateChanged() {}

    /**
     * Logs the contacts returned by the contact picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_CONTACT:
                // Extras are read only on RESULT_OK; any other result code logs nothing.
                if(resultCode==RESULT_OK){
                    String contactId= data.getStringExtra("com.att.encore.contactspicker.CONTACT_ID");
                    String numbers= data.getStringExtra("com.att.encore.contactspicker.NUMBERS");
                    String contactNames= data.getStringExtra("com.att.encore.contactspicker.NAMES");
                    Logger2.info(TAG, "picked phone numbers:"+numbers);
                    Logger2.info(TAG, "picked contact names: "+contactNames);
                    Logger2.info(TAG, "picked contact ids:"+contactId);
                }
        }
    }

}
