/*
 * Turns one Intent delivered to SyncService into a SyncAction and runs it on the thread calling
 * run. The "synmanager-action" string extra picks the action class and decides which extras are
 * read. A name that is missing or unknown leaves action null, and nothing runs. Most branches
 * default a missing message or thread id to -1. Before execute, the action's listener is replaced
 * with the manager's callback.
 */
package com.att.bl.managers.syncmanager;

import android.content.Intent;
import android.os.Bundle;

import com.att.bl.managers.syncmanager.SyncManager.SyncHelper.ConnectivitySyncAction;
import com.att.bl.managers.syncmanager.SyncManager.SyncHelper.DeleteFromServerAction;
import com.att.bl.managers.syncmanager.SyncManager.SyncHelper.DeleteByBackendIdAction;
import com.att.bl.managers.syncmanager.SyncManager.SyncHelper.MarkAllAsReadAction;
import com.att.bl.managers.syncmanager.SyncManager.SyncHelper.DeleteAction;
import com.att.bl.managers.syncmanager.SyncManager.SyncHelper.DeleteMessagesAction;
import com.att.bl.managers.syncmanager.SyncManager.SyncHelper.MarkFavoriteAction;
import com.att.bl.managers.syncmanager.SyncManager.SyncHelper.MarkThreadAsReadAction;
import com.att.bl.managers.syncmanager.SyncManager.SyncHelper.RetrieveMessageAction;
import com.att.bl.managers.syncmanager.SyncManager.SyncHelper.SendMessageAction;
import com.att.bl.managers.syncmanager.SyncManager.SyncHelper.SetReadStateAction;
import com.att.bl.managers.syncmanager.SyncManager.SyncHelper.ConnectivityCheckAction;
import com.att.bl.managers.syncmanager.actions.ResendAction;
import com.att.bl.managers.syncmanager.actions.SyncAction;
import com.att.logger.Logger2;
import com.att.utils.AppUtils;

import java.util.ArrayList;
import java.util.Objects;

public final class SyncIntentHandler implements Runnable {

    public final SyncService service;
    public final Intent intent;

    public SyncIntentHandler(SyncService syncService, Intent intent) {

        this.service = syncService;
        this.intent = intent;
    }

    @Override
    public final void run() {

        SyncAction action = null;
        SyncManager syncManager = service.syncManager;

        final String actionName = intent.getStringExtra("synmanager-action");
        Logger2.warn("SyncManager","onHandleIntent. action=" + actionName);
        Logger2.verbose("SyncManager","syncManager " + intent.getAction());

        if ("SENT_FAILED".equals(actionName)) {

            // This branch defaults a missing id to 0, not -1, and builds SyncHelper.ResendAction
            // rather than the actions.ResendAction used by RESEND.
            long failedId = intent.getLongExtra("messageId", 0);
            action = new SyncManager.SyncHelper.ResendAction(failedId);
        } else if ("SET_MESSAGE_READ_STATE".equals(actionName)) {

            long msgId = intent.getLongExtra("messageId", -1L);
            String isReadState = intent.getStringExtra("isRead");
            // The read state is passed on as the raw string extra, unparsed; a missing extra
            // passes null.
            action = new SetReadStateAction(isReadState, msgId);
        } else if ("SET_MESSAGE_FAVORITE_STATE".equals(actionName)) {

            long msgId = intent.getLongExtra("messageId", -1L);
            action = new SyncManager.SyncHelper.SetFavoriteStateAction(intent.getStringExtra("isFavorite"), msgId);
        } else if ("MARK_ALL_AS_READ".equals(actionName)) {
            action = new MarkAllAsReadAction();
        } else if ("SET_THREAD_READ_STATE".equals(actionName)) {

            long threadId = intent.getLongExtra("threadId", -1L);
            action = new MarkThreadAsReadAction(threadId);
        } else if ("MARK_AS_DELETED".equals(actionName)) {

            // Precondition: the ids arrive wrapped twice, as a Bundle extra holding a
            // LongListParcelable under the same key, and both layers must be present.
            Bundle idBundle = intent.getParcelableExtra("idsToMarkAsDeleted");
            AppUtils.LongListParcelable parcel = idBundle.getParcelable("idsToMarkAsDeleted");
            ArrayList<Long> idsToMarkAsDeleted = parcel.getValues();
            String isFavoritesString = intent.getStringExtra("markFavoriteMessagesAsDeleted");
            // Flags arrive as strings and count as true only when they equal
            // BooleanStrings.trueString, so a missing extra gives false.
            boolean isFavorites = Objects.equals(isFavoritesString, BooleanStrings.trueString);
            String areThreadsString = intent.getStringExtra("areThreadsToBeMarkedAsDeleted");
            boolean areThreads = Objects.equals(areThreadsString, BooleanStrings.trueString);

            action = new DeleteAction(
                    isFavorites,
                    areThreads,
                    idsToMarkAsDeleted);

        } else if ("MARK_AS_DELETED_FROM_SERVER".equals(actionName)) {

            ArrayList<Long> idsToMarkAsDeleted;
            // Local message ids take priority. Without them, the backend index list plus its
            // prefix is used, and when neither bundle is present action stays null and nothing
            // runs.
            Bundle idsBundle = intent.getParcelableExtra("idsToMarkAsDeleted");
            if (idsBundle != null) {
                AppUtils.LongListParcelable parcel = idsBundle.getParcelable("idsToMarkAsDeleted");
                idsToMarkAsDeleted = parcel.getValues();
                action = new DeleteMessagesAction(idsToMarkAsDeleted);
            } else {
                idsBundle = intent.getParcelableExtra("backendIdsIndexToDelete");
                if (idsBundle != null) {
                    AppUtils.LongListParcelable msgIdsParcel = idsBundle.getParcelable("backendIdsIndexToDelete");
                    ArrayList<Long> backendMessageIdsIndexToMarkAsDeleted = msgIdsParcel.getValues();
                    String backendIdsPrefix = intent.getStringExtra("backendIdsPrefixToDelete");

                    action = new DeleteByBackendIdAction(
                            backendMessageIdsIndexToMarkAsDeleted, backendIdsPrefix);
                }
            }
        } else if ("SEND_DRAFT".equals(actionName)) {

            if (Logger2.debuggable) Logger2.info(null, "----send message");
            intent.putExtra("updateToFirst", true);
            long draftMessageId = intent.getLongExtra("messageId", -1L);
            // replyToAll defaults to true when the extra is absent.
            boolean replyToAll = intent.getBooleanExtra("replyToAll", true);
            String destinationAddress = intent.getStringExtra("destinationAddress");
            String scAddress = intent.getStringExtra("scAddress");

            action = new SendMessageAction(
                    draftMessageId, scAddress, destinationAddress, replyToAll);
        } else if ("RESEND".equals(actionName)) {

            long reSendId = intent.getLongExtra("messageId", -1L);
            String sourceAddress = intent.getStringExtra("scAddress");
            // The source address comes from the "scAddress" extra, and a NoopResendListener fills
            // the callback slot.
            action = new ResendAction(new NoopResendListener(), reSendId, sourceAddress);
        } else if ("CONNECTIVITY_SYNC".equals(actionName)) {

            action = new ConnectivitySyncAction();
        } else if ("RETRIEVE_MSG".equals(actionName)) {

            long incomingMessageId = intent.getLongExtra("messageId", -1L);
            action = new RetrieveMessageAction(incomingMessageId);
        } else if ("SCREEN_STATE_ON".equals(actionName)) {
            // A screen-on event runs only a connectivity check.
            action = new ConnectivityCheckAction();
        } else if ("set_segment_favorite_state".equals(actionName)) {

            // Here isFavorite is a real boolean extra defaulting to false, unlike the string form
            // read by SET_MESSAGE_FAVORITE_STATE.
            boolean addToFavorites = intent.getBooleanExtra("isFavorite", false);
            ArrayList<String> ids = intent
                    .getStringArrayListExtra("ids_to_mark_as_favorites");
            action = new MarkFavoriteAction(ids, addToFavorites);
        } else if ("set_segment_delete_state".equals(actionName)) {

            // The same "idsToMarkAsDeleted" key is read here as a string list, whereas
            // MARK_AS_DELETED reads it as a Bundle.
            ArrayList<String> ids = intent.getStringArrayListExtra("idsToMarkAsDeleted");
            action = new DeleteFromServerAction(ids);
        }


        // The listener is set before execute so that change and completion reports reach the
        // manager.
        if (action != null) {
            action.listener = syncManager.getCallback();
            // execute runs synchronously on the thread calling run.
            action.execute();
        }
    }
}
