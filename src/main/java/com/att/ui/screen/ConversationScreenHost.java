/*
 * Contract that a hosting activity implements so conversation fragments can reach it: dialog and
 * progress control, sign-out prompts, search state, filter reset, opening a thread, fragment
 * lookup by index, and tracking the last conversation used for a new message.
 * AbstractConversationFragment gets it by casting its activity on attach.
 */
package com.att.ui.screen;

import com.att.encore.platform.EncoreFragment;
import com.att.encore.ui.recipientbox.RecipientBoxManager2;

public interface ConversationScreenHost {
    void deactivateTextSearch();

    void dismissAppDialog();

    void dismissProgressDialog();

    void finishActivity();

    EncoreFragment getFragment(int index);

    long getLastConversationForNewMessage();

    RecipientBoxManager2 getRecipientBoxManager();

    String getUserInputSearchTerm();

    boolean isFTSActive();

    void notifyClearNotification(int notificationId);

    void notifyFragmentReady();

    void openThreadScreen(long threadId, boolean flag);

    void registerListDeleteListener();

    boolean setFilterToDefaultState();

    void setLastConversationForNewMessage(long conversationId);

    void setProgressDialog();

    void setSendMessageFlag();

    void setTitle(boolean show);

    void showSignOutDialog();

    void showSignOutSendingDialog();
}
