/*
 * Application subclass that names ConversationSplitListScreen as both receiver and activity class
 * and NotificationService as service class. When the app is ready, it tells the current activity,
 * if one exists, that contacts changed. On creation it reads stored provisioning values from the
 * settings singleton. It restores the controller's notification flag from them and clears a stored
 * status of 1.
 */
package com.att.android.tablet.attmessages;

import com.att.encore.EncoreActivity;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.receiver.NotificationService;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.ui.provision.TelephonyController;
import com.att.ui.tc.ProvisionNotification;
import com.att.uinbox.metaswitch.MetaswitchSettings;

/**
 * Extend the EncoreApplication
 */
public class EncorePlatformApplication extends EncoreApplication {

    @Override
    public final Class<ConversationSplitListScreen> getReceiverClass() {
        return ConversationSplitListScreen.class;
    }


    @Override
    public final Class<NotificationService> getServiceClass() {
        return NotificationService.class;
    }

    @Override
    public final Class<ConversationSplitListScreen> getActivityClass() {
        return ConversationSplitListScreen.class;
    }

    /**
     * Notifies the current activity, if any, that contacts have changed.
     */
    @Override
    public final void onAppReady() {
        // currentActivity is inherited. The cast throws ClassCastException for anything other than
        // an EncoreActivity, while null passes the cast and is skipped below.
        EncoreActivity activity = (EncoreActivity)currentActivity;
        if(activity!=null){
            activity.onContactChanged();
        }
    }

    @Override
    public final void onServiceStart() {

    }

    @Override
    public final void onServiceStop() {

    }

    @Override
    public final void onFolderReset() {

    }

    @Override
    public final void onSignOut() {

    }

    @Override
    public final void onSessionReset() {
        ;
    }

    /**
     * Recovers the provisioning notification state and clears an unfinished provisioning status.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        MetaswitchSettings spref = MetaswitchSettings.INSTANCE;
        // The returned controller is not kept; getInstance is called again below wherever a flag
        // is set.
        TelephonyController.getInstance();

        Logger2.info("ProvisionNotification", "CPM ProvisionNotification - Recovering provisioning notification");
        // The stored long is narrowed to int, keeping its low 32 bits. A value equal to neither
        // NOTIFICATION_FAILED nor NOTIFICATION_SUCCESS leaves the notification flag unchanged.
        int notificationReadyFlag = (int)spref.getLongPreference(0L, "provisioningNotificationRecovery");
        if (notificationReadyFlag == ProvisionNotification.NOTIFICATION_FAILED) {
            TelephonyController.getInstance().setNotificationEnabled(false);
        } else if (notificationReadyFlag == ProvisionNotification.NOTIFICATION_SUCCESS) {
            TelephonyController.getInstance().setNotificationEnabled(true);
        }

        // Only a status of exactly 1 is cleared, by writing 0 to both the status and the start
        // timestamp; any other status leaves both as stored.
        if (spref.getLongPreference(0L, "provisioningStatus") == 1L) {
            spref.putValue(0L, "provisioningStatus");
            spref.putValue(0, "provisioningStartTimestamp");
        }
    }
}
