package com.att.ui.screen;

import com.att.encore.platform.EncoreFragment;
import com.att.ui.recipientbox.RecipientBoxManager;

public interface ConversationScreenHost {
    void deactivateTextSearch();

    void dismissAppDialog();

    void dismissProgressDialog();

    void finishActivity();

    EncoreFragment getFragment(int index);

    long getLastConversationForNewMessage();

    RecipientBoxManager getRecipientBoxManager();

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
