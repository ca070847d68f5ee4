/*
 * Asks the inbox manager to download the given message by id, logs any UInboxException, and labels
 * the menu entry Retrieve.
 */
package com.att.encore.bubbles.menuitems;

import android.content.Context;

import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.model.UInboxManager;
import com.att.uinbox.db.UMessage;

public class RetrieveBubbleMenuItem extends ABubbleMenuItem {
    Context context;
    static final String TAG = "RetrieveBubbleMenuItem";
    public RetrieveBubbleMenuItem(Context cont){
        context = cont;
    }
    @Override
    public void execute(UMessage message) {
        try {
            // The message is dereferenced without a null check, so a null message throws here
            // rather than being logged.
            UInboxManager.getInstance(context).retrieve(message.getId());
        } catch (UInboxException e) {
            Log.e(TAG, "retrieve:  " + e.toString());
        }
    }

    @Override
    public String getMenuItemName() {
        return EncoreApplication.getContext().getResources().getString(R.string.retrieve);
    }
}
