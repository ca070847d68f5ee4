/*
 * Declares the calls a screen offers for selecting and opening threads, fragment readiness,
 * recipient box access, full-text search state, filter state, and activity result and title
 * handling; only the signatures are fixed here.
 */
package com.att.ui.screen;

import android.content.Intent;
import android.text.Editable;

import com.att.encore.ui.recipientbox.RecipientBoxManager2;
import com.att.platform.encore.EncorePlatformFragment;

import java.util.regex.Pattern;

public interface IConversationSplitScreen {

    void registerListDeleteListener();

    /**
     * Pairs with the getter below; both carry a thread id as a long.
     */
    void setLastConversationForNewMessage(long threadId);

    long getLastConversationForNewMessage();

    void finishActivity();

    boolean isThreadFragmentReady();

    void notifyFragmentReady();

    void notifyClearNotification(int notificationID);

    RecipientBoxManager2 getRecipientBoxManager();

    void clearSearchFocus();

    void deactivateTextSearch();

    void activateFullTextSearch();

    Editable getFTSTerm();

    /**
     * Takes the same result code and Intent pair as Activity.setResult.
     */
    void setResultData(int resultCode, Intent data);

    Pattern getSearchTermPattern();

    String getUserInputSearchTerm();

    void setSearchTerm(String query);

    void openThreadScreen(long threadId, boolean focusInput);

    EncorePlatformFragment getFragment(int fragID);

    void setTitle(boolean confirmationScreenShowing);

    void setSendMessageFlag();

    void setFilterSelectedId(int id);

    boolean isFTSActive();

    boolean setFilterToDefaultState();

}
