package com.att.bl.managers.syncmanager;

import android.content.Context;

import com.att.ui.UiException;
import com.att.uinbox.db.Message2;

/**
 * This interface represents a messaging service such as SMS or MMS.
 *
 * Implementations of this interface handle the sending of new messages or
 * resending of existing messages.
 */
public interface MessageSender {

     /**
      * Send the message.
      *
      * @param context the Context
      * @param msg new message to send
      * @param isAutomaticResend true if this is part of an automatic resend
      * @return boolean true if the message was sent successfully.
      */
     boolean sendMessage(Context context, Message2 msg, boolean isAutomaticResend);

    /**
     * Resend the message.
     *
     * @param context the Context
     * @param msg message to resend
     * @throws UiException when the message cannot be read or stored
     */
    void resendMessage(Context context, Message2 msg) throws UiException;
}
