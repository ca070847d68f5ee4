/*
 * Registers under the key CallLog as an IController whose message operations do no work and return
 * fixed values: true for send and read state, false for deletes, and null for the message list.
 * Its only state is a static table of phone numbers waiting for a status notification.
 * addWaitingPhoneNumber fills the table and removeWaitingPhoneNumber drains it.
 */
package com.att.uinbox.syncmanager;

import android.content.Context;

import com.att.ui.UInboxException;
import com.att.uinbox.db.UMessage;

import java.util.Hashtable;
import java.util.List;

public class CallLogController implements IController {

    public static final String CONTROLLER_KEY_CALL_LOG = "CallLog";

    @Override
    public String getControlerKey() {
        return CONTROLLER_KEY_CALL_LOG;
    }

    @Override
    public boolean sendMessage(Context context, UMessage uMessage, boolean resend) throws UInboxException {
        return true;
    }

    @Override
    public void resend(Context context, UMessage uMessage) throws UInboxException {

    }

    public boolean setMessageReadState(Context context, UMessage uMessage, boolean markAsRead) {
        return true;
    }

    public boolean deleteEntry(Context context, UMessage uMessage) {
        return false;
    }

    public boolean deleteBulk(Context context, String nativeIds) {
        return false;
    }

    public List<UMessage> getAllMessages(Context context) {
        return null;
    }

    // Phone numbers waiting for a status notification
    private static Hashtable<String, String> mNotificationWaitingPhoneNumbers = new Hashtable<String, String> ();

    /**
     * Keys map to themselves, so phoneNumber must match the number exactly as it was added.
     */
    public static boolean doesWaitForNotification(String phoneNumber) {
        return (mNotificationWaitingPhoneNumbers.get(phoneNumber) != null);
    }

    public static boolean doesWaitForNotification() {
        return !mNotificationWaitingPhoneNumbers.isEmpty();
    }

    public static String removeWaitingPhoneNumber (String phoneNumber) {
        // Returns the removed number, or null if that number was not waiting.
        return mNotificationWaitingPhoneNumbers.remove(phoneNumber);
    }

    public static void addWaitingPhoneNumber (String phoneNumber) {
        mNotificationWaitingPhoneNumbers.put(phoneNumber, phoneNumber);
    }
}
