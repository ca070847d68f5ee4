/*
 * Holds a ConversationThreadFragment and serves as a composer-callbacks object; it declares no
 * methods of its own.
 */
package com.att.ui.screen;

import com.att.ui.composer.MessageComposer;

public final class ConversationFragmentRef implements MessageComposer.ComposerCallbacks {
    public final ConversationThreadFragment fragment;

    public ConversationFragmentRef(ConversationThreadFragment fragment) {
        this.fragment = fragment;
    }
}
