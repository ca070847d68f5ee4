/*
 * Runs as a foreground Android service that turns incoming start intents, each naming an action,
 * into numbered messages for a handler that fans them out to listener collections held by
 * BusinessLogicReceiver. onCreate first posts the ongoing notification. onStartCommand then copies
 * each intent's extras into a fresh Bundle and queues it, so listeners are called later from the
 * handler's queue rather than inside the start call. Each loop over those shared listener
 * collections in this code holds a lock on the BusinessLogicReceiver class. One action, the
 * accessibility send failure, skips the queue and shows a dialog at once.
 */
package com.att.ui.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.bubbles.BubblePopupMenu;
import com.att.ui.screen.AlertDialog2;
import com.att.uinbox.db.MessageStore;
import com.att.encore.Accessibility.AccessibilityUtils;

import java.util.Vector;

/**
 * The service can only be started, not bound, and its only state is the handler below, created
 * together with the service object.
 */
public class BusinessLogicService extends Service {
    /**
     * Built with Handler's no-argument constructor, so it is tied to the Looper of the thread that
     * creates this service, and queued messages are handled there in the order they were sent.
     */
    public MessageHandler messageHandler = new MessageHandler();

    /**
     * Returning null gives binding clients no interface, so the service is driven only through
     * start intents.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
            // From Android O a foreground notification needs a channel, so that branch creates one
            // first, while older releases accept a bare Notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String CHANNEL_ID = "com.example.simpleapp";
                String description = getString(R.string.background_service_name);
                // IMPORTANCE_NONE keeps the channel's notifications silent and out of the shade,
                // and creating a channel again with the same ID on a later onCreate updates it
                // rather than adding a second one.
                NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                        description, NotificationManager.IMPORTANCE_NONE);

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);

                Notification.Builder notifyBuilder = new Notification.Builder(this, CHANNEL_ID);


                // Tapping the notification opens the system app-details screen for this package,
                // not an activity of the app.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on, and
                // FLAG_UPDATE_CURRENT lets a later call replace the extras of a matching
                // PendingIntent that already exists.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The count is read once here, so the notification's number shows the unread total
                // at service creation and nothing in this class refreshes it.
                // MessageStore.instance and its messagesTable must already be set, or this line
                // throws.
                int unreadMessage = MessageStore.instance.messagesTable.getUnreadCount();

                // An ongoing notification cannot be swiped away, and the title string is formatted
                // with the app name as its argument.
                Notification notification = notifyBuilder
                        .setOngoing(true)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(getString(R.string.app_running_services_title, getString(R.string.appName)))
                        .setContentText(getString(R.string.app_running_services_desc))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setNumber(unreadMessage)
                        .build();


                // startForeground rejects an ID of 0, so each branch passes a nonzero one.
                startForeground(2, notification);
            } else {
                // Before Android O an empty Notification is enough to enter the foreground.
                startForeground(1, new Notification());
            }


    }



    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // When the system restarts a sticky service it can deliver a null intent. Such a call is
        // logged and ignored, and the service still asks to stay sticky.
        if (intent == null) {
            Logger2.info("BusinessLogicReceiver", "onStartCommand method, intent is null. Exit without handling. ");
            return START_STICKY_COMPATIBILITY;
        }

        String action = intent.getAction();
        Logger2.info("BusinessLogicReceiver", "received business " + action);

        // isEmpty covers both a null and an empty action, so the equals calls below never run on
        // null.
        if (TextUtils.isEmpty(action)) {
            Logger2.info("BusinessLogicReceiver", "onStartCommand method, action is null. Exit without handling. ");
            return START_STICKY_COMPATIBILITY;
        }

        // Each known action maps to a fixed what code: UINBOX_UPDATED 1, NEW_MESSAGE_RECEIVED 2,
        // PROGRESS 3, MESSAGE_SENT 4, MESSAGE_SENT_ERROR 5, USER_PRESENT 6, MESSAGES_DELETED 9,
        // SYNC_ERROR 10, BUBBLE_MENU_OPEN 11, BUBBLE_MENU_CLOSE 12, DISMISS_BUBBLE_MENU 13 and
        // DRAFT_SAVED 14. The handler's switch must use the same numbers, and an action not listed
        // here queues nothing.
        if ("com.attmessages.tablet.action.UINBOX_UPDATED".equals(action)) {
            Logger2.info("BusinessLogicReceiver", "received UINBOX_UPDATED");
            // The id is not checked in this branch, so a missing extra forwards -1 and the handler
            // passes it on unchanged.
            long messageId = intent.getLongExtra("messageId", -1);
            boolean updateToFirst = intent.getBooleanExtra("updateToFirst", false);
            boolean ignoreCompositionMode = intent.getBooleanExtra("ignoreCompositionMode", false);
            // This is null when the extra is absent, and putBundle and the handler's later
            // putExtra carry that null through.
            Bundle threadIdsExtras = intent.getParcelableExtra("threadsIdToRefresh");

            Bundle data = new Bundle();
            data.putLong("messageId", messageId);
            data.putBoolean("updateToFirst", updateToFirst);
            data.putBoolean("ignoreCompositionMode", ignoreCompositionMode);
            data.putBundle("threadsIdToRefresh", threadIdsExtras);

            Message message = messageHandler.obtainMessage(1);
            message.setData(data);
            messageHandler.sendMessage(message);
            Logger2.info("BusinessLogicReceiver", "received UINBOX_UPDATED");

        } else if (action.equals("com.attmessages.tablet.action.DRAFT_SAVED")) {
            // No data is attached, because the handler needs only the code.
            Message message = messageHandler.obtainMessage(14);
            messageHandler.sendMessage(message);
        } else if (action.equals("com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED")) {

            Logger2.info("BusinessLogicReceiver", "received NEW_MESSAGE_RECEIVEDD");
            long messageId = intent.getLongExtra("messageId", -1);
            // The key "SAVE_LIST_POISTION" must read exactly the same here, in the bundle and in
            // the handler's case 2.
            boolean saveListPosition = intent.getBooleanExtra("SAVE_LIST_POISTION", false);
            Bundle data = new Bundle();
            data.putLong("messageId", messageId);
            data.putBoolean("SAVE_LIST_POISTION", saveListPosition);
            Message message = messageHandler.obtainMessage(2);
            message.setData(data);
            messageHandler.sendMessage(message);

        } else if (action.equals("com.attmessages.tablet.action.SYNC_ERROR")) {
            Logger2.info("BusinessLogicReceiver", "received UINBOX_SYNC_ERROR");
            // This is null when the extra is absent, and it is forwarded under the same key.
            String errMsg = intent.getStringExtra("errorMessage");
            Bundle data = new Bundle();
            data.putString("errorMessage", errMsg);
            Message message = messageHandler.obtainMessage(10);
            message.setData(data);
            messageHandler.sendMessage(message);

        } else if (action.equals("com.attmessages.tablet.action.PROGRESS")) {
            long messageId = intent.getLongExtra("messageId", -1);
            boolean isAutomaticResendFlag = intent.getBooleanExtra("isAutomaticResend", false);
            Logger2.info("BusinessLogicReceiver", "received UINBOX_PROGRESS"
                    + " messageId=" + messageId + " percent=" + 0);
            // A missing messageId defaults to -1, so such an intent queues nothing. For example,
            // messageId 0 is forwarded but -1 is dropped.
            if (messageId >= 0) {
                Bundle data = new Bundle();
                data.putLong("messageId", messageId);
                data.putBoolean("isAutomaticResend", isAutomaticResendFlag);
                Message message = messageHandler.obtainMessage(3);
                message.setData(data);
                messageHandler.sendMessage(message);
            }
        } else if (action.equals("com.attmessages.tablet.action.MESSAGE_SENT")) {
            long messageId = intent.getLongExtra("messageId", -1);
            boolean isAutomaticResendFlag = intent.getBooleanExtra("isAutomaticResend", false);
            Logger2.info("BusinessLogicReceiver", "received UINBOX_MESSAGE_SENT, messageId=" + messageId);
            // This uses the same -1 guard as PROGRESS, and a valid id reaches the handler as code
            // 4.
            if (messageId >= 0) {
                Message message = messageHandler.obtainMessage(4);
                Bundle data = new Bundle();
                data.putLong("messageId", messageId);
                data.putBoolean("isAutomaticResend", isAutomaticResendFlag);
                message.setData(data);
                messageHandler.sendMessage(message);
            }

        } else if (action.equals("com.attmessages.tablet.action.MESSAGE_SENT_ERROR")) {
            // The error text comes from the "errorCode" extra but is forwarded under the key
            // "errMsg".
            long messageId = intent.getLongExtra("messageId", -1);
            String errMsg = intent.getStringExtra("errorCode");
            Logger2.info("BusinessLogicReceiver", "received UINBOX_MESSAGE_SEND_ERROR, messageId=" + messageId +
                    " errorMsg=" + errMsg);
            // This uses the same -1 guard, so only ids of 0 or more are queued as code 5.
            if (messageId >= 0) {
                Message message = messageHandler.obtainMessage(5);
                Bundle data = new Bundle();
                data.putLong("messageId", messageId);
                data.putString("errMsg", errMsg);
                message.setData(data);
                messageHandler.sendMessage(message);
            }
        } else if (action.equals("com.attmessages.tablet.action.MESSAGE_SENT_ERROR_ACCESSIBILITY")) {
            // This action is handled at once rather than through the handler, and only while
            // accessibility is active. Otherwise the intent has no effect.
            if (AccessibilityUtils.isAccessibilityActivated()) {
                // A missing threadId passes -1 to GoToMessageListener.
                long threadId = intent.getLongExtra("threadId", -1);
                try {
                    EncoreApplication applicationContext = EncoreApplication.instance;
                    // The application's currentActivity serves as the dialog's context. Any
                    // exception while building or showing the dialog is logged, and the method
                    // still returns normally.
                    AlertDialog2 alertDialog2 = new AlertDialog2(applicationContext.currentActivity, R.string.accessibility_dlg_title,
                            R.string.accessibility_dlg_send_fail_msg, 0, R.string.accessibility_dlg_send_fail_dismiss_btn,
                            R.string.accessibility_dlg_send_fail_go_to_msg_btn, new GoToMessageListener(threadId));
                    alertDialog2.show();
                    Logger2.verbose("BusinessLogicReceiver", "show displaySendFailDialog");
                } catch (Exception e) {
                    Logger2.exception("BusinessLogicReceiver", e);
                }
            }

        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            // ACTION_USER_PRESENT is the platform action sent when the user unlocks the device. It
            // carries nothing the handler reads.
            Logger2.info("BusinessLogicReceiver", "received " + Intent.ACTION_USER_PRESENT);
            Message message = messageHandler.obtainMessage(6);
            messageHandler.sendMessage(message);
        } else if (action.equals("com.attmessages.tablet.action.MESSAGES_DELETED")) {
            // The result defaults to true when the extra is absent.
            boolean result = intent.getBooleanExtra("result", true);

            Message message = messageHandler.obtainMessage(9);
            Bundle bundle = new Bundle();
            bundle.putBoolean("result", result);
            message.setData(bundle);
            messageHandler.sendMessage(message);

        } else if (action.equals("com.attmessages.tablet.action.BUBBLE_MENU_OPEN")) {
            Message message = messageHandler.obtainMessage(11);
            // Codes 11 to 13 get an empty Bundle, and the handler reads no data for them.
            message.setData(new Bundle());
            messageHandler.sendMessage(message);
        } else if (action.equals("com.attmessages.tablet.action.BUBBLE_MENU_CLOSE")) {
            Message message = messageHandler.obtainMessage(12);
            message.setData(new Bundle());
            messageHandler.sendMessage(message);
        } else if (action.equals("com.attmessages.tablet.action.DISMISS_BUBBLE_MENU")) {
            Message message = messageHandler.obtainMessage(13);
            message.setData(new Bundle());
            messageHandler.sendMessage(message);
        }
        // Each path that reaches this line returns START_STICKY_COMPATIBILITY, which asks the
        // system to restart the service after it is killed, without the guarantee of START_STICKY
        // that onStartCommand is called again.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * The class is static, so it holds no reference to the service. It reaches shared state only
     * through static members of BusinessLogicReceiver, EncoreApplication and BubblePopupMenu.
     */
    public static final class MessageHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            // Cases that loop over listeners hold the BusinessLogicReceiver class lock for the
            // whole loop, so each callback runs inside that lock and a slow listener delays other
            // code waiting on it.
            switch (msg.what) {
                case 3:
                    Bundle data3 = msg.getData();
                    // For code 3, each uinbox listener gets onMessageSent with the id and the
                    // resend flag.
                    long messageId3 = data3.getLong("messageId");
                    boolean isAutomaticResendFlag3 = data3.getBoolean("isAutomaticResend", false);
                    synchronized (BusinessLogicReceiver.class) {


                        for (MessageEventListener listener : BusinessLogicReceiver.uinboxListeners) {
                            listener.onMessageSent(messageId3, isAutomaticResendFlag3);
                        }
                    }
                    break;
                case 4:
                    Bundle data4 = msg.getData();
                    // For code 4, each uinbox listener gets onConversationUpdated with the id and
                    // the resend flag.
                    long messageId4 = data4.getLong("messageId");
                    boolean isAutomaticResendFlag4 = data4.getBoolean("isAutomaticResend", false);


                    synchronized (BusinessLogicReceiver.class) {
                        for (MessageEventListener listener : BusinessLogicReceiver.uinboxListeners) {
                            listener.onConversationUpdated(messageId4, isAutomaticResendFlag4);
                        }
                    }
                    break;

                case 5:
                    Bundle data5 = msg.getData();
                    // For code 5, each uinbox listener receives onMessageDeleted with the message
                    // id.
                    String errMsg5 = data5.getString("errMsg");
                    long messageId5 = data5.getLong("messageId");

                    synchronized (BusinessLogicReceiver.class) {
                        for (MessageEventListener listener : BusinessLogicReceiver.uinboxListeners) {
                            listener.onMessageDeleted(messageId5);
                        }
                    }
                    break;

                case 2:
                    Bundle data2 = msg.getData();
                    long messageId2 = data2.getLong("messageId");
                    boolean saveListPosition = data2.getBoolean("SAVE_LIST_POISTION");
                    synchronized (BusinessLogicReceiver.class) {
                        // The loop runs over a clone of uinboxListeners, so a listener that adds
                        // or removes itself inside onMessageRead does not change the collection
                        // being looped over.
                        for (MessageEventListener listener : (Vector<MessageEventListener>) BusinessLogicReceiver.uinboxListeners.clone()) {
                            listener.onMessageRead(messageId2, saveListPosition);
                        }
                    }
                    break;
                case 1:
                    Bundle data1 = msg.getData();
                    // These defaults match the ones in onStartCommand, so a bundle without these
                    // keys still yields -1 and false.
                    final long messageId1 = data1.getLong("messageId", -1);
                    final boolean updateToFirst = data1.getBoolean("updateToFirst", false);
                    boolean ignoreCompositionMode = data1.getBoolean("ignoreCompositionMode", false);
                    final Bundle threadIdsExtras = data1.getParcelable("threadsIdToRefresh");

                    // The values are repacked into an Intent under the same keys for
                    // BusinessLogicReceiver.notifyUinboxUpdated, and that intent has no action or
                    // target.
                    Intent intentNotify = new Intent();
                    intentNotify.putExtra("messageId", messageId1);
                    intentNotify.putExtra("updateToFirst", updateToFirst);
                    intentNotify.putExtra("ignoreCompositionMode", ignoreCompositionMode);
                    intentNotify.putExtra("threadsIdToRefresh", threadIdsExtras);
                    BusinessLogicReceiver.notifyUinboxUpdated(intentNotify);
                    break;
                case 6:
                    // An unlock passes null instead of an Intent, so notifyUinboxUpdated gets no
                    // message id or thread list.
                    BusinessLogicReceiver.notifyUinboxUpdated(null);
                    break;
                case 9:
                    Bundle data9 = msg.getData();
                    boolean result = data9.getBoolean("result");
                    synchronized (BusinessLogicReceiver.class) {
                        // Unlike the other cases, this one loops over a clone of
                        // BusinessLogicReceiver.listeners rather than uinboxListeners. Each
                        // listener gets onRefresh with no arguments.
                        for (MessageEventListener listener : (Vector<MessageEventListener>) BusinessLogicReceiver.listeners.clone()) {
                            listener.onRefresh();
                        }
                    }
                    break;

                case 11: {
                    synchronized (BusinessLogicReceiver.class) {
                        // An open bubble menu reports true to onConnectionChanged, and a closed
                        // one (case 12 below) reports false.
                        boolean connected = true;
                        for (MessageEventListener listener : BusinessLogicReceiver.uinboxListeners) {
                            listener.onConnectionChanged(connected);
                        }
                    }
                    break;
                }
                case 12: {
                    synchronized (BusinessLogicReceiver.class) {
                        boolean connected = false;
                        for (MessageEventListener listener : BusinessLogicReceiver.uinboxListeners) {
                            listener.onConnectionChanged(connected);
                        }
                    }
                    break;
                }
                case 13: {
                    EncoreApplication application = EncoreApplication.instance;
                    // The shared popup menu instance, obtained with the application context, is
                    // dismissed without involving any listener.
                    BubblePopupMenu popupMenu = BubblePopupMenu.getInstance(application.getApplicationContext());
                    popupMenu.dismiss();
                    break;
                }
                case 14: {
                    synchronized (BusinessLogicReceiver.class) {
                        // With no uinbox listeners the handler returns at once, and otherwise each
                        // one gets onSyncStarted.
                        if (BusinessLogicReceiver.uinboxListeners.isEmpty()) {
                            return;
                        }

                        for (MessageEventListener listener : BusinessLogicReceiver.uinboxListeners) {
                            listener.onSyncStarted();
                        }
                    }
                    break;
                }
                default:
                    // Codes without a case are logged and otherwise ignored.
                    Logger2.warn("BusinessLogicReceiver", "switch case statment in method enterRecipientBoxState() do nothing because it didnt find compatible case");
                    break;
            }
        }
    }
}
