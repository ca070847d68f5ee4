package com.att.encore.bubbles.menuitems;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.model.UInboxManager;
import com.att.ui.screen.AlertDlg;
import com.att.ui.screen.AlertDlgInterface;
import com.att.uinbox.db.MBox;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.syncmanager.EventsHelper;

/**
 * Resends a failed message from its bubble menu. Messages with subtype 203, sync flags exactly 8,
 * no recipients or an empty first recipient are left alone. Otherwise the message's sync flags are
 * cleared, a send start is reported, and the inbox manager resends it. A status of 1 shows a
 * roaming MMS failure alert whose buttons and dismiss do nothing beyond closing it. An inbox
 * update is broadcast after any resend that does not throw.
 */
public class ResendBubbleMenuItem extends ABubbleMenuItem {

    Context context;
    static final String TAG = "ResendBubbleMenuItem";
    public ResendBubbleMenuItem(Context cont){
        context = cont;
    }
    @Override
    public void execute(UMessage message) {
        int subType;
        int flags;

         if (null == message) {
                Log.e(TAG, "OnResendMenuClick - message is null");
            } else {
                subType = message.getSubType();
                flags = message.getSyncFlags();

                // The flags test is equality, so a flag value of 8 combined with other bits is not
                // skipped.
                if (subType == 203
                        || flags == 8
                        || message.recipients == null
                        || message.recipients.size() <= 0
                        || TextUtils.isEmpty(message.recipients.get(0)))

                {
                    // nothing to resend
                } else {

                    UInboxManager uinboxManager = UInboxManager.getInstance(context);
                    int status;
                    try {
                        // Sync flags are reset to 0 before the resend, so the message is no longer
                        // in its failed state while it is sent.
                        MBox.getInstance()
                                .updateMessageSyncFlags(message.getId(), 0);

                        EventsHelper.reportSendStart(context,
                                new long[] { message.getId() }, "Resend");

                        // Only a status of 1 is handled here. Other statuses go straight on to the
                        // inbox update.
                        status = uinboxManager.resend(message.getId());

                        if (1 == status) {
                            AlertDlg exitDlg = new AlertDlg(
                                    context,
                                    R.string.roamingMmsFailTitle,
                                    R.string.roamingMmsFailMsg,
                                    0,
                                    R.string.roamingMmsFailBtn,
                                    0,
                                    0,
                                    new AlertDlgInterface() {
                                        @Override
                                        public void handlePrimaryButton(View view,
                                                                        boolean checkBoxIsChecked) {
                                        }

                                        @Override
                                        public void handleSecondary1Button(View view,
                                                                           boolean checkBoxIsChecked) {
                                        }

                                        @Override
                                        public void handleSecondary2Button(View view,
                                                                           boolean checkBoxIsChecked) {
                                        }

                                    });

                            exitDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });

                            exitDlg.show();
                        }

                        EventsHelper.sendInboxUpdate();

                    } catch (UInboxException e) {
                        // A UInboxException from any step above is logged, and it also skips the
                        // inbox update.
                        Log.e(TAG, "sendDraft:", e);
                    }
                }
            }



    }

    @Override
    public String getMenuItemName() {
        return  EncoreApplication.getContext().getResources().getString(R.string.resend);
    }
}
