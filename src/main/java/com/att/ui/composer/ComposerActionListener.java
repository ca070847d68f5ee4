package com.att.ui.composer;

/**
 * Told the outcome of each send the composer starts, and that the composer was opened with
 * content.
 */
public interface ComposerActionListener {

    void onMessageSend(boolean status);

    void composerInitialisedWithContent();
}
