/*
 * Declares no methods; the presenter casts it to ConversationListFragment before use.
 */
package com.att.ui.presenter;

public interface ConversationListCallbacks {
}
