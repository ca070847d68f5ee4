package com.att.ui.composer;

/**
 * A listener bound to the composer it serves.
 */
public abstract class ComposerHolder {

    public final MessageComposer composer;

    protected ComposerHolder(MessageComposer composer) {
        this.composer = composer;
    }
}
