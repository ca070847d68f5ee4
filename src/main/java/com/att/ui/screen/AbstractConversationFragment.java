/*
 * Base fragment for conversation screens that keeps its attached activity as the host, a filter
 * that starts at all conversations, and a list of selected conversation ids; notification-clear
 * requests are passed to that host.
 */
package com.att.ui.screen;

import android.app.Activity;

import com.att.encore.platform.EncoreFragment;
import com.att.logger.Logger2;
import com.att.ui.utils.ConversationFilterOption;

import java.util.ArrayList;

public class AbstractConversationFragment extends EncoreFragment {
    public ConversationFilterOption filterType = ConversationFilterOption.ConversationFilterTypeAll;
    public ConversationScreenHost host;
    public ArrayList<Long> selectedConversationIds;

    public final void clearNotification(int id) {
        // Before onAttach has set host, the request is silently dropped.
        if (host != null) {
            host.notifyClearNotification(id);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the activity implements ConversationScreenHost.
        host = (ConversationScreenHost) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debugTagged("AbstractConversationView", "In onResume");
    }
}
