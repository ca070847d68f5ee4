/*
 * Handles one intent at a time on the IntentService worker thread and acts only on operation 0. It
 * unpacks the ids, has DeleteManager mark either whole threads or single messages, purges zombie
 * attachments, announces the deletion, and pushes to the server when rows changed. The static
 * markingDeleted flag is set on entry and cleared in the finally block, so it is false again on
 * every exit, exceptions included.
 */
package com.att.bl.managers.syncmanager;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.att.logger.Logger2;
import com.att.ui.model.DeleteManager;
import com.att.uinbox.db.MessageStore;
import com.att.utils.AppUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Marks messages or whole threads as deleted off the screen's thread ("operation" 0), then has
 * the device data synced to the server. markingDeleted stays true while a deletion runs, so a
 * screen that comes back shows its progress again.
 */
public class AsyncTaskService extends IntentService {
    private static final String TAG = "AsyncTaskService";
    public static final String OPERATION = "operation";
    public static final String CALLING_FRAGMENT = "calling fragment";
    public static final int DeleteMessages = 0;

    /**
     * volatile so that a value written on the worker thread is seen at once by threads that read
     * it.
     */
    public static volatile boolean markingDeleted = false;

    public AsyncTaskService() {
        super("AsyncTaskService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing operation extra reads as -1 and, like any value other than 0, leaves the
        // intent unhandled.
        if (intent != null && intent.getIntExtra(OPERATION, -1) == DeleteMessages) {
            deleteMessages(intent);
        }
    }

    private void deleteMessages(Intent intent) {
        markingDeleted = true;
        try {
            Bundle extraBundle = intent.getBundleExtra("idsToMarkAsDeleted");
            // A missing bundle or parcel throws a NullPointerException here; the catch logs it and
            // the finally still clears markingDeleted.
            AppUtils.LongListParcelable parcel = extraBundle.getParcelable("idsToMarkAsDeleted");
            ArrayList<Long> markedToDelete = parcel.getValues();
            if (markedToDelete != null && !markedToDelete.isEmpty()) {
                // Both options are strings compared with BooleanStrings.trueString, so an absent
                // extra gives null and counts as false.
                boolean isThreadToDelete = Objects.equals(
                        intent.getStringExtra("areThreadsToBeMarkedAsDeleted"), BooleanStrings.trueString);
                boolean markFavoriteMessages = Objects.equals(
                        intent.getStringExtra("markFavoriteMessagesAsDeleted"), BooleanStrings.trueString);
                int updatedRows;
                if (isThreadToDelete) {
                    updatedRows = DeleteManager.INSTANCE.markThreadsAsDeleted(markedToDelete,
                            markFavoriteMessages, false, true);
                } else {
                    updatedRows = DeleteManager.INSTANCE.markMessagesAsDeleted(markedToDelete,
                            markFavoriteMessages);
                }
                Logger2.info(TAG, "Messages were mark as deleted, removing all 'zombie' attachments");
                MessageStore.getInstance().deleteAllZombieAttachments();
                Logger2.info(TAG, "There are " + updatedRows + " rows updated.");
                // Cleared before the notification so that a screen reacting to it finds no
                // deletion running.
                markingDeleted = false;
                SyncEvents.sendMessagesDeletedNotification(isThreadToDelete);
                // Zero updated rows means nothing changed locally, so no push to the server is
                // started.
                if (updatedRows > 0) {
                    SyncEvents.syncDeviceDataToServer();
                }
            } else {
                Logger2.error(TAG, "wrong flow, got no id's for deletion!!!");
            }
        } catch (Exception e) {
            Logger2.errorTagged(TAG, e);
        } finally {
            markingDeleted = false;
        }
    }
}
