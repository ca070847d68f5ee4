/*
 * Defines two int fragment identifiers: the list is 0 and the thread is 1.
 */
package com.att.ui.screen;

public interface IEncoreFragment {

    public static final int FRAG_ID_CONVERSATION_LIST = 0;
    public static final int FRAG_ID_CONVERSATION_THREAD = 1;
}
