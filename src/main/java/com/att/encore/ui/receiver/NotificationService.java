package com.att.encore.ui.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.att.android.tablet.attmessages.R;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.platform.encore.EncorePlatformActivity;
import com.att.ui.data.Attachment;
import com.att.ui.model.ContactsManager;
import com.att.ui.model.MessageManager;
import com.att.ui.utils.ContactUtils;
import com.att.ui.utils.ConversationFilterOption;
import com.att.ui.utils.Utils;
import com.att.uinbox.db.MBox;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.widget.WidgetUpdateReciver;

import java.util.ArrayList;

/*
 *
 * Class that sends the notification messages to the user top KeyGuard
 * @see Service
 *
 */

public class NotificationService extends Service
{

    /**
     * Prefix strings matched with startsWith against attachment MIME types, so "image" matches
     * "image/jpeg" and "image/png" alike.
     */
    private static final String MIME_TYPE_IAMGE = "image";
    private static final String MIME_TYPE_VIDEO = "video";
    private static final String MIME_TYPE_AUDIO = "audio";
    private static final String MIME_TYPE_SLIDESHOW1 = "application/vnd.ms-powerpoint";
    private static final String MIME_TYPE_SLIDESHOW2 = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
    private static final String MIME_TYPE_CONTACT_CARD = "text/x-vcard";
    private static final String MIME_TYPE_CALENDAR_EVENT = "text/x-vcalendar";
    private static final String MIME_TYPE_TEXT = "text";
    private static final String MIME_TYPE_SMIL = "application/smil";
    public static final String NOTIFICATION_PRESSED = "com.att.android.tablet.attmessages.NOTIFICATION_PRESSED";
    /**
     * Attachment kinds folded by setAttachmentIcons into one icon; ATTACH_TYPE_MULTIPLE is used
     * when differing non-text kinds are found.
     */
    private static final int ATTACH_TYPE_NONE = 0;
    private static final int ATTACH_TYPE_IMAGE = 1;
    private static final int ATTACH_TYPE_AUDIO = 3;
    private static final int ATTACH_TYPE_VIDEO = 4;
    private static final int ATTACH_TYPE_SLIDESHOW = 5;
    private static final int ATTACH_TYPE_CONTACT_CARD = 6;
    private static final int ATTACH_TYPE_CALENDAR_EVENT = 7;
    private static final int ATTACH_TYPE_MULTIPLE = 9;

    private static final String TAG = "NotificationService";
    protected long markNotificationCreated = 0;
    /**
     * Every post uses this one id, so each new notification replaces the previous one.
     */
    protected final int CUSTOM_VIEW_ID = 1;
    NotificationManager mNotificationManager = null;
    int icon;
    int count = 1;
    boolean sameThread = false;
    StringBuilder s = new StringBuilder();
    protected ATTMessagesSettings settings;
    boolean fromBoot = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Fetched on every start so showTabletNotif can read and save the last notified message
        // id.
        settings = ATTMessagesSettings.getInstance();
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        String action = intent.getAction();
        Log.v(TAG, "Notification action: " + action);

        // Each branch does its work on a new thread so the database reads do not block the main
        // thread. A new message posts the notification and then refreshes the widget; an update
        // only refreshes the widget.
        if (action.equals("com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED")) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    showTabletNotif(intent.getAction());
                    WidgetUpdateReciver.upDateWidget();
                }
            });
            t.start();
        } else if (action.equals("com.attmessages.tablet.action.INTENT_MESSAGE_UPDATED")) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    WidgetUpdateReciver.upDateWidget();
                }
            });
            t.start();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service for
        // this command.
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * cancelAll removes every notification this app has posted, not only CUSTOM_VIEW_ID. Failures
     * are logged and swallowed so callers still return normally.
     */
    private void clearTabletNotifications() {
        try {
            mNotificationManager.cancelAll();
        } catch (Exception e) {
            Log.e(TAG, "clearTabletNotifications", e);
        }
    }

    /**
     * Runs off the main thread. The early returns are ordered so the cheap settings check comes
     * first, and empty or missing data clears any stale notification before anything is built.
     */
    private void showTabletNotif(String action) {
        boolean isNotificationsOK = ATTMessagesSettings.getInstance().getBooleanFromSettings("Notifications", true);

        if (!isNotificationsOK)
            return;

        int numOfUnreadMsgs = MBox.getInstance().getMessagesDB().getUnreadAllMessages();

        if (numOfUnreadMsgs == 0) {
            Log.i(TAG, "number of unread message is 0");
            clearTabletNotifications();
            return;
        }

        UMessage lastMessage = MBox.getInstance().getLastUnreadMessageNotification();
        if (lastMessage == null) {
            Log.d(TAG, "lastMessage == null");
            clearTabletNotifications();
            return;
        }

        // calls are notified only when missed
        if (lastMessage.getMessagetType() == 104 && lastMessage.getSubType() != 204) {
            return;
        }
        // Holds the id saved after the last successful post, or -1 if none. A repeat new-message
        // broadcast for that same id is dropped so the alert does not sound twice.
        long lastNotifMessageId = settings.getLongFromSettings("LastTabletNotificationMessageId", -1);

        if ((lastNotifMessageId == lastMessage.getId()) && action.equals("com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED")) {
            return;
        }

        int smallIcon = R.drawable.notification_icon;
        long when = System.currentTimeMillis();
        Intent notificationIntent = createNotificationIntent(lastMessage, ConversationFilterOption.ConversationFilterTypeAll.ordinal());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap always opens the latest message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder nb = new Notification.Builder(EncoreApplication.getContext());

        // Sound, vibration and lights come only with new messages. Updates are refreshed silently
        // and skipped entirely while getActiveCounter() is above zero.
        if (action.equals("com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED")) {
            Log.i (TAG, "new message notification arrived for message Id: " + lastMessage.getId());
            nb.setDefaults(Notification.DEFAULT_ALL);
        } else {
            Log.i (TAG, "update message notification arrived for message Id: " + lastMessage.getId());
            if (EncorePlatformActivity.getActiveCounter() >0)

                return;
        }

        // Two views of the same layout are needed because the ticker copy gets fixed dip sizes, 14
        // for the sender and 12 for the text, while the content copy keeps the layout's sizes.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.ticker_layout);
        RemoteViews tickerView = new RemoteViews(getPackageName(), R.layout.ticker_layout);
        String sender = ContactUtils.getFirstNamesFromMessage(EncoreApplication.getContext(), lastMessage);
        SpannableStringBuilder senderSpan = new SpannableStringBuilder(sender);
        SpannableStringBuilder senderSpanTicker = new SpannableStringBuilder(sender);
        contentView.setTextViewText(R.id.senderName, senderSpan);

        senderSpanTicker.setSpan(new AbsoluteSizeSpan(14, true), 0, senderSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tickerView.setTextViewText(R.id.senderName, senderSpanTicker);
        Attachment[] attachments = MBox.getInstance().getMessageAttachments(lastMessage.getId());

        // With no body text, the text of a "text/" attachment is used instead. The loop does not
        // stop, so the last matching attachment wins.
        String message = lastMessage.getText();
        if (TextUtils.isEmpty(message)) {
            if (attachments != null) {
                for (int i = 0; i < attachments.length; i++) {
                    if (attachments[i].mimeType.startsWith("text/")) {

                        //in case of single attachment & vcal/vcard the message text view will be displaying that to the user
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (!Utils.isVCal(attachments[i].mediaId,attachments[i].fileName) && !Utils.isVCard(attachments[i].mediaId,attachments[i].fileName)) {
                                message = MessageManager.getPlainTextAttachment(attachments[i].mediaId);
                            }
                        } else {
                            message = MessageManager.getPlainTextAttachment(attachments[i].mediaId);
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(message)) {
            SpannableStringBuilder messageSpan = new SpannableStringBuilder(message);
            SpannableStringBuilder messageSpanTicker = new SpannableStringBuilder(message);
            contentView.setTextViewText(R.id.messageText, messageSpan);

            messageSpanTicker.setSpan(new AbsoluteSizeSpan(12, true), 0, messageSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tickerView.setTextViewText(R.id.messageText, messageSpanTicker);
        } else {
            // INVISIBLE rather than GONE keeps the row height. The summary built here is shown
            // only as the Lollipop single-unread content text. For example, two image attachments
            // give "2 " followed by the plural image string.
            contentView.setViewVisibility(R.id.messageText, View.INVISIBLE);
            tickerView.setViewVisibility(R.id.messageText, View.INVISIBLE);

            message = buildTextFromAttachmentsForLollipop(attachments);
        }


        // A count of 1 is left blank; the counter only shows for two or more unread.
        if (numOfUnreadMsgs == 1) {
            contentView.setTextViewText(R.id.unreadMessageCounter, "");
            tickerView.setTextViewText(R.id.unreadMessageCounter, "");
        } else {
            contentView.setTextViewText(R.id.unreadMessageCounter, String.valueOf(numOfUnreadMsgs));
            tickerView.setTextViewText(R.id.unreadMessageCounter, String.valueOf(numOfUnreadMsgs));
        }

        Bitmap bmp = null;
        long contactId = ContactUtils.getAvatarContactId(EncoreApplication.getContext(), lastMessage.getSender(),
                lastMessage.recipients, true);

        try {
            bmp = ContactsManager.getInstance().getContactPhoto(EncoreApplication.getInstance().getContentResolver(), (int) contactId);
        } catch (NumberFormatException e) {
            Log.e(TAG, e);
        }
        if (bmp != null) {
            nb.setLargeIcon(bmp);
        } else {
            nb.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default));
        }

        // Called for both views because each RemoteViews is independent. This may overwrite
        // messageText with a vCard or vCal label.
        setAttachmentIcons(attachments, contentView);
        setAttachmentIcons(attachments, tickerView);
        // Runs after setAttachmentIcons so the missed-call icon and text override any attachment
        // icon or label.
        if ((lastMessage.getMessagetType() == 104 && (lastMessage.getSubType() == 204))) {
            contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.missed_call_icon);
            contentView.setViewVisibility(R.id.attachmentIcon, View.VISIBLE);

            contentView.setTextViewText(R.id.messageText, EncoreApplication.getContext().getString(com.att.encore.R.string.missedCall));

            tickerView.setImageViewResource(R.id.attachmentIcon, R.drawable.missed_call_icon);
            tickerView.setViewVisibility(R.id.attachmentIcon, View.VISIBLE);

            tickerView.setTextViewText(R.id.messageText, EncoreApplication.getContext().getString(com.att.encore.R.string.missedCall));
        }

        nb.setSmallIcon(smallIcon);
        nb.setWhen(when);
        nb.setContentIntent(contentIntent);
        // From Lollipop on, the standard title and text are used and the custom views are not
        // attached; older versions get the RemoteViews content and ticker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (numOfUnreadMsgs > 1) {
                Resources res = EncoreApplication.getContext().getResources();
                String header = res.getString(R.string.lollipop_notification_multiple_messages_hedaer, numOfUnreadMsgs);

                String body = res.getString(R.string.lollipop_notification_multiple_messages_body);
                nb.setContentTitle(header);
                nb.setContentText(body);
            } else {

                nb.setContentTitle(sender);
                nb.setContentText(message);
            }
        } else {
        nb.setContent(contentView);
        nb.setTicker(EncoreApplication.getContext().getResources().getString(R.string.new_message_recieved), tickerView);
        }

        setNotificationPriority(nb);
        setNotificationCategory(nb);

        Notification notification = getNotificationFromBuilder(nb);
        // Posting with the fixed id replaces the existing notification instead of stacking a new
        // one.
        mNotificationManager.notify( CUSTOM_VIEW_ID, notification);

        sendAccessibilityEvent();

        Log.v(TAG, "Show Notification for message id -->" + lastMessage.getId() + " , " +
                "backend id -->" + lastMessage.getBackendID() + ", sender -->" + lastMessage.getSender() + ", message type -->" + lastMessage.getMessagetType() + ", Num of attachments-->" + lastMessage.getAttachmentCount() + ", message text -->" + lastMessage.getText());
        // Saved only after notify succeeds, so a failure earlier leaves the id unsaved and the
        // next broadcast tries again.
        settings.saveInSettings("LastTabletNotificationMessageId", lastMessage.getId(), true);

        // While getActiveCounter() is above zero, the alert still fires but all notifications are
        // cancelled 2 seconds later. An interrupt cuts the wait short and does not skip the
        // cancel.
        if (EncorePlatformActivity.getActiveCounter() > 0) {
            Thread lockThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    clearTabletNotifications();
                }
            });
            lockThread.start();
        }
    }

    private void sendAccessibilityEvent(){
        // The spoken announcement is sent only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AccessibilityUtils.sendAccessibilityEvent(EncoreApplication.getContext().getResources().getString(R.string.new_message_recieved));
        }
    }

    /**
     * Builds a count plus a type phrase for attachment-only messages. SMIL parts are removed
     * before counting. Null, empty or SMIL-only input returns "".
     */
    private String buildTextFromAttachmentsForLollipop(Attachment[] attachments) {
        Log.v(TAG, "buildTextFromAttachmentsForLollipop");

        StringBuilder ret = new StringBuilder("");

        Resources res = EncoreApplication.getContext().getResources();
        ArrayList<Attachment> filterArray = new ArrayList<Attachment>();
        if (attachments != null && attachments.length > 0) {

            for (int j = 0; j < attachments.length; j++) {

                if (!(attachments[j].mimeType.equals(MIME_TYPE_SMIL))) {

                    filterArray.add(attachments[j]);

                }

            }

            attachments = (Attachment[]) filterArray.toArray(new Attachment[filterArray.size()]);

            int attachmentsLength = attachments.length;
            Log.v(TAG, "buildTextFromAttachmentsForLollipop - attachmentsLength: " + attachmentsLength);

            // A single part gets the singular phrase. If its type is unrecognised,
            // getTextByMimeType returns "", leaving just "1 ".
            if (attachmentsLength == 1) {
                ret.append("1 ");

                String attachmentFileName = attachments[0].fileName;
                String mimeType = attachments[0].mimeType;
                String text = getTextByMimeType(res,attachmentFileName, mimeType, true);
                ret.append(text);
            } else if (attachmentsLength > 0) {
                String firstMime = attachments[0].mimeType;
                // Compares only the part before '/'. For example, image/jpeg plus image/png gives
                // "2 " followed by the plural image phrase, while image plus video gives "2 "
                // followed by the generic multiple-attachments text.
                String firstMimeType = firstMime.split("/")[0];
                Log.v(TAG, "buildTextFromAttachmentsForLollipop - firstMimeType: " + firstMimeType);

                boolean areMimesTheSame = true;
                // begin from 1 because we already know the first mime...
                for (int i = 1; i < attachmentsLength; i++) {
                    String mimeType = attachments[i].mimeType.split("/")[0];
                    Log.v(TAG, "buildTextFromAttachmentsForLollipop - other mimeType: " + mimeType);
                    if (mimeType.equals(firstMimeType)) {
                        continue;
                    } else {
                        areMimesTheSame = false;
                        break;
                    }
                }

                if (areMimesTheSame) {
                    Log.v(TAG, "buildTextFromAttachmentsForLollipop - mimes are the same");
                    ret.append(String.valueOf(attachmentsLength)).append(" ");

                    String text = getTextByMimeType(res, attachments[0].fileName, firstMime, false);
                    ret.append(text);

                } else {
                    ret.append(String.valueOf(attachmentsLength)).append(" ").append(res.getString(R.string.lollipop_multiple_attachments_text));
                    Log.v(TAG, "buildTextFromAttachmentsForLollipop - mimes not equal. ret: " + ret.toString());
                }

            }
        }

        Log.v(TAG, "buildTextFromAttachmentsForLollipop - ret: " + ret.toString());
        return ret.toString();
    }

    /**
     * Checks run in order: image, video and audio by prefix, then vCal and vCard through Utils
     * using the file name as well. Anything else returns "". isSingleAttachment picks the singular
     * or plural string.
     */
    private String getTextByMimeType(Resources res, String attachmentFileName, String mimeType, boolean isSingleAttachment) {
        String ret = "";

        if (mimeType.startsWith(MIME_TYPE_IAMGE)) {
            if (isSingleAttachment) {
                ret = res.getString(R.string.lollipop_image_attachment_text);
            } else {
                ret = res.getString(R.string.lollipop_images_attachment_text);
            }

        } else if (mimeType.startsWith(MIME_TYPE_VIDEO)) {
            if (isSingleAttachment) {
                ret = res.getString(R.string.lollipop_video_attachment_text);
            } else {
                ret = res.getString(R.string.lollipop_videos_attachment_text);
            }

        } else if (mimeType.startsWith(MIME_TYPE_AUDIO)) {
            if (isSingleAttachment) {
                ret = res.getString(R.string.lollipop_audio_attachment_text);
            } else {
                ret = res.getString(R.string.lollipop_audios_attachment_text);
            }

        } else if (Utils.isVCal(mimeType,attachmentFileName)) {
            if (isSingleAttachment) {
                ret = res.getString(R.string.lollipop_vcal_attachment_text);
            } else {
                ret = res.getString(R.string.lollipop_vcals_attachment_text);
            }

        } else if (Utils.isVCard(mimeType,attachmentFileName)) {
            if (isSingleAttachment) {
                ret = res.getString(R.string.lollipop_vcard_attachment_text);
            } else {
                ret = res.getString(R.string.lollipop_vcards_attachment_text);
            }

        }

        return ret;    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setNotificationPriority(Notification.Builder nb) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nb.setPriority(Notification.PRIORITY_HIGH);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification getNotificationFromBuilder(Notification.Builder nb) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = nb.build();
        } else {
            // Before JELLY_BEAN, build() does not exist and getNotification() is the equivalent.
            notification = nb.getNotification();
        }
        return notification;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setNotificationCategory(Notification.Builder nb) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nb.setCategory(android.app.Notification.CATEGORY_MESSAGE);
        }
    }

    /**
     * Parts starting with "text" or the SMIL type are ignored, except a vCard or vCal, which wins
     * immediately and also replaces messageText with its label. Each other part is classified;
     * once a kind is set, any later part of a different kind turns it into ATTACH_TYPE_MULTIPLE.
     */
    protected void setAttachmentIcons(Attachment[] attachments, RemoteViews contentView) {
        int attachmentType = ATTACH_TYPE_NONE;
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                String mimeType = attachment.mimeType;
                int tmpAttachmentType = ATTACH_TYPE_NONE;
                if (mimeType.startsWith(MIME_TYPE_TEXT) || mimeType.startsWith(MIME_TYPE_SMIL)) {
                    if (mimeType.startsWith(MIME_TYPE_CONTACT_CARD)) {
                        attachmentType = tmpAttachmentType = ATTACH_TYPE_CONTACT_CARD;
                        contentView.setTextViewText(R.id.messageText, EncoreApplication.getContext().getString(com.att.encore.R.string.vcard));
                        break;
                    } else if (mimeType.startsWith(MIME_TYPE_CALENDAR_EVENT)) {
                        attachmentType = tmpAttachmentType = ATTACH_TYPE_CALENDAR_EVENT;
                        contentView.setTextViewText(R.id.messageText, EncoreApplication.getContext().getString(com.att.encore.R.string.vcal));
                        break;
                    }
                } else {
                    if (mimeType.startsWith(MIME_TYPE_IAMGE)) {
                        tmpAttachmentType = ATTACH_TYPE_IMAGE;
                    } else if (mimeType.startsWith(MIME_TYPE_AUDIO)) {
                        tmpAttachmentType = ATTACH_TYPE_AUDIO;
                    } else if (mimeType.startsWith(MIME_TYPE_VIDEO)) {
                        tmpAttachmentType = ATTACH_TYPE_VIDEO;
                    } else if (mimeType.startsWith(MIME_TYPE_SLIDESHOW1) || mimeType.equalsIgnoreCase(MIME_TYPE_SLIDESHOW2)) {
                        tmpAttachmentType = ATTACH_TYPE_SLIDESHOW;
                    } else if (mimeType.startsWith(MIME_TYPE_CONTACT_CARD)) {
                        tmpAttachmentType = ATTACH_TYPE_CONTACT_CARD;
                    } else if (mimeType.startsWith(MIME_TYPE_CALENDAR_EVENT)) {
                        tmpAttachmentType = ATTACH_TYPE_CALENDAR_EVENT;
                    }

                    if (attachmentType == ATTACH_TYPE_NONE) {
                        attachmentType = tmpAttachmentType;
                    } else if (attachmentType != tmpAttachmentType) {
                        attachmentType = ATTACH_TYPE_MULTIPLE;
                    }
                }
            }
            if (attachmentType != ATTACH_TYPE_NONE) {
                switch (attachmentType) {
                    case ATTACH_TYPE_IMAGE:
                        contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.photo_icon);
                        break;
                    case ATTACH_TYPE_AUDIO:
                        contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.audio_icon);
                        break;
                    case ATTACH_TYPE_VIDEO:
                        contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.movie_icon);
                        break;
                    case ATTACH_TYPE_SLIDESHOW:
                        contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.slide_show_icon);
                        break;
                    case ATTACH_TYPE_CONTACT_CARD:
                        contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.contact_icon);
                        break;
                    case ATTACH_TYPE_CALENDAR_EVENT:
                        contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.calendar_event_icon);
                        break;
                    case ATTACH_TYPE_MULTIPLE:
                        contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.multiple_attachments_icon);
                        break;
                }
                contentView.setViewVisibility(R.id.attachmentIcon, View.VISIBLE);
            } else {
                // GONE collapses the icon's space when there is nothing to show.
                contentView.setViewVisibility(R.id.attachmentIcon, View.GONE);
            }
        } else {
            contentView.setViewVisibility(R.id.attachmentIcon, View.GONE);
        }
    }

    /**
     * These extras are read by the list screen. filter_type is forced to "All" when count is 1 or
     * sameThread is set; otherwise the caller's value is used.
     */
    protected Intent createNotificationIntent(UMessage msg, int conversationFilterValue) {
        Intent notificationIntent = initNotificationIntent();
        Log.v(TAG, "Creating notification for MSG id=" + msg.getId() + " TEXT = " + msg.getText());
        notificationIntent.putExtra("thread_id", msg.conversationId);
        notificationIntent.putExtra("message_id", msg.getId());
        notificationIntent.putExtra("phone_number", msg.getContactNumber());
        notificationIntent.putExtra("sender", msg.getSender());
        notificationIntent.putExtra("sender_name", msg.getSenderName());
        notificationIntent.putExtra("message_subtype", msg.getSubType());
        // Copied into a String[] because Intent extras accept arrays, not the recipients
        // collection.
        String[] recipientsArray = new String[msg.recipients.size()];
        msg.recipients.toArray(recipientsArray);
        notificationIntent.putExtra("recipients", recipientsArray);
        long contactId = ContactUtils.getAvatarContactId(this, msg);
        notificationIntent.putExtra("contact_userpic", contactId);
        if (count == 1 || sameThread) {
            notificationIntent.putExtra("filter_type", ConversationFilterOption.ConversationFilterTypeAll.ordinal());
        } else {
            notificationIntent.putExtra("filter_type", conversationFilterValue);
        }
        notificationIntent.putExtra("notification_originator", true);
        // NEW_TASK is needed because the launch comes from a notification outside any activity.
        // SINGLE_TOP with CLEAR_TOP reuses an existing list screen instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return notificationIntent;
    }

    /**
     * The target activity class comes from EncoreApplication, so overriding this changes where a
     * tap lands.
     */
    protected Intent initNotificationIntent() {
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(this, EncoreApplication.getInstance().getListScreenClass());
        return notificationIntent;
    }
}
