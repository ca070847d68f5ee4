package com.att.ui.composer;

/**
 * Told the outcome of each send the composer starts (set with MessageComposer.setMessageSendListener).
 */
public interface MessageSendListener {

    void onMessageSend(boolean sent);
}
