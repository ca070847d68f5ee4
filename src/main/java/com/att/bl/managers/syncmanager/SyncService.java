package com.att.bl.managers.syncmanager;

import android.app.IntentService;
import android.content.Intent;

import com.att.bl.managers.syncmanager.actions.SyncAction;
import com.att.logger.Logger2;
import com.att.uinbox.metaswitch.MetaSwitchController;

import java.util.Hashtable;

/**
 * Runs the "synmanager-action" requests (read state, delete, send, resend, connectivity sync, ...)
 * one after another on the service's worker thread. Actions that change the inbox make the
 * screens reload it.
 */
public class SyncService extends IntentService {

    public SyncManager syncManager;

    public SyncService() {
        super("SyncService");
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The senders map is shared by every SyncManager; it is filled once per process.
        if (SyncManager.controllers == null) {
            Hashtable<String, MessageSender> controllers = new Hashtable<>();
            controllers.put("Sms", new SmsSender());
            controllers.put("Mms", new MmsSender());
            controllers.put("MetaSwitch", MetaSwitchController.getInstance());
            syncManager = new SyncManager(controllers);
        } else {
            syncManager = new SyncManager();
        }
        syncManager.setListener(new SyncAction.Listener() {
            @Override
            public void onChanged() {
                SyncEvents.sendInboxUpdate();
            }

            @Override
            public void onCompleted() {
                Logger2.debugTagged("SyncService", "action completed");
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            new SyncIntentHandler(this, intent).run();
        }
    }
}
