/*
 * Posts one notification per process run saying whether provisioning completed or failed, and
 * records that outcome in MetaswitchSettings as 1 or 2. A lazily created shared instance holds the
 * displayed flag. Whichever of setNotificationEnabled or displayNotification runs first decides
 * the notification. Later calls in the same run only log and return, whatever success value they
 * pass. Tapping the notification opens ConversationSplitListScreen.
 */
package com.att.ui.provision;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.PermissionUtils;

public final class TelephonyController {
    /**
     * Created on the first getInstance call and reused afterwards, so the displayed flag is shared
     * by every caller in the process.
     */
    public static TelephonyController instance;
    /**
     * Set only at the end of displayNotification. After that, every later call returns early, even
     * one with the opposite success value.
     */
    public boolean displayed = false;

    public static TelephonyController getInstance() {
        if (instance == null) {
            instance = new TelephonyController();
        }
        return instance;
    }

    /**
     * Posts the recovered provisioning notification at start-up: enabled means provisioning
     * succeeded, disabled that it failed.
     */
    public final void setNotificationEnabled(boolean enabled) {
        displayNotification(enabled);
    }

    public final void displayNotification(boolean success) {
        Logger2.info("ProvisionNotification", "CPM ProvisionNotification - Displaying provisioning notification");
        if (this.displayed) {
            Logger2.info("ProvisionNotification", "CPM ProvisionNotification - provisioning notification was already displayed on current run. don't send it again.");
            return;
        }
        Context appContext = EncoreApplication.appContext;
        // Success picks the complete header and text, failure picks the failed ones. Both come
        // from the application context.
        int titleRes = success ? R.string.setup_complete_header : R.string.setup_failed_header;
        int textRes = success ? R.string.setup_complete_text : R.string.setup_failed_text;
        Notification.Builder builder = new Notification.Builder(EncoreApplication.appContext).setContentTitle(appContext.getText(titleRes)).setContentText(appContext.getText(textRes)).setSmallIcon(R.drawable.notification_icon).setDefaults(Notification.DEFAULT_ALL);
        long currentTimeMillis = System.currentTimeMillis();
        Notification notification = builder.build();
        Intent intent = new Intent(appContext, ConversationSplitListScreen.class);
        notification.when = currentTimeMillis;
        notification.icon = R.drawable.notification_icon;
        // The pending intent uses request code 0 and opens the conversation list screen.
        notification.contentIntent = PendingIntent.getActivity(appContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        // Below Android 13 the notification is posted directly. From 13 on it is posted only when
        // POST_NOTIFICATIONS is granted. It always uses id 1001, so a second post would replace
        // the first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ((NotificationManager) appContext.getSystemService("notification")).notify(1001, notification);
        } else if (PermissionUtils.hasPermission("android.permission.POST_NOTIFICATIONS")) {
            ((NotificationManager) appContext.getSystemService("notification")).notify(1001, notification);
        }
        // Stores 1 for success and 2 for failure under "provisioningNotificationRecovery", as the long
        // the application reads at start.
        MetaswitchSettings.INSTANCE.putValue(success ? 1L : 2L, "provisioningNotificationRecovery");
        // Set even when the permission check skipped posting, so a denied notification is not
        // retried in this run.
        this.displayed = true;
    }
}
