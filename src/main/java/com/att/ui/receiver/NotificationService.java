package com.att.ui.receiver;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.core.app.NotificationCompat;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.login.NotificationDelayTask;
import com.att.astb.lib.login.SavedPasswordSignInTask;
import com.att.bl.managers.syncmanager.ContactHelper;
import com.att.ui.model.ContactsManager;
import com.att.messages.models.MessageCursorMapper;
import com.att.encore.EncoreApplication;
import com.att.encore.platform.EncorePlatformActivity;
import com.att.logger.Logger2;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.ui.data.Attachment;
import com.att.ui.data.ContactEntry;
import com.att.utils.AppUtils;
import com.att.utils.ContactUtils;
import com.att.ui.utils.MutableInteger;
import com.att.utils.PermissionUtils;
import com.att.widget.WidgetUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NotificationService extends Service {

	private static final String TAG = "NotificationService";
	public static final int DEFAULT_VALUE = 0;
	public NotificationManager notificationManager = null;
	public MetaswitchSettings metaswitchSettings;
	public NotificationChannel notificationChannel;
	public String channelId;

	public int filterType = 1;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			Notification notification = new Notification();
			startForeground(1, notification);
		} else {
			String NOTIFICATION_CHANNEL_ID = "com.example.simpleapp";
			String channelName = getString(R.string.background_service_name);
			// IMPORTANCE_NONE keeps the mandatory foreground notification from alerting; tapping
			// it opens this app's system details screen.
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					channelName, NotificationManager.IMPORTANCE_NONE);
			NotificationManager service = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);
			service.createNotificationChannel(notificationChannel);
			Notification.Builder notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
							.setData(Uri.parse("package:" + getPackageName())),
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setOngoing(true).setContentIntent(pendingIntent)
					.setContentTitle(getString(R.string.app_running_services_title, getString(R.string.appName)))
					.setContentText(getString(R.string.app_running_services_desc))
					.setSmallIcon(R.drawable.notification_icon);
			Notification mNotification = notification.build();
			// On O and later the foreground notification uses id 2, separate from id 1 used by
			// notify() for messages; below O both use 1.
			startForeground(2, mNotification);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		metaswitchSettings = MetaswitchSettings.INSTANCE;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		String action = intent.getAction();
		Logger2.verbose(TAG, "Notification action: " + action);

		if (action.equals("com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED")) {
			Thread thread = new Thread(new SavedPasswordSignInTask(2,
					this, intent));
			thread.start();
		} else if (action.equals("com.attmessages.tablet.action.INTENT_MESSAGE_UPDATED")) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					WidgetUpdater.updateWidget();
				}
			});
			thread.start();
		} else if (action.equals("com.att.android.tablet.attmessages.CLEAR_NOTIFICATION")) {
			// Sent by EncoreActivity.clearNotification when the user opens the conversations.
			clearTabletNotifications();
		}

		// The system does not recreate the service with a null intent after killing it.
		return START_NOT_STICKY;
	}

	public static void showTabletNotification(NotificationService service, Intent intent) {
		String action = intent.getAction();
		if (!MetaswitchSettings.INSTANCE.getBooleanPreference("Notifications", true)) {
			WidgetUpdater.updateWidget();
			return;
		}
		boolean forceNotification = intent.getBooleanExtra("FORCE_NOTIFICATION", false);
		long messageId = intent.getLongExtra("messageId", -1);
		int numOfUnreadMessages = MessageStore.instance.messageCounters.getUnreadCount();
		// FORCE_NOTIFICATION overrides an unread count of zero; without it all notifications are
		// cleared and only the widget is refreshed.
		if (numOfUnreadMessages == 0 && !forceNotification) {
			Logger2.info(TAG, "number of unread message is 0");
			service.clearTabletNotifications();
			WidgetUpdater.updateWidget();
			return;
		}

		Message2 lastMessage = null;
		// A specific message is used only when the notification is forced and carries an id;
		// otherwise the latest message still pending download is shown.
		if (messageId != -1 && forceNotification) {
			lastMessage = MessageStore.instance.getMessageById(messageId);
		} else {
			lastMessage = MessageStore.instance.getLatestPendingDownloadMessage();
		}
		Logger2.info(TAG, "showTabletNotification: forceNotification = " + forceNotification
				+ " numOfUnreadMessages = " + numOfUnreadMessages + " lastMessage = " + lastMessage);
		if (lastMessage == null) {
			Logger2.d(TAG, "lastMessage == null");
			service.clearTabletNotifications();
			WidgetUpdater.updateWidget();
			return;
		}

		// Messages of type 104 get no notification, except subtype 204, which is drawn as a missed
		// call below.
		if (lastMessage.messageType == UMessage.MESSAGE_TYPE_CALL_LOG && lastMessage.subType != UMessage.MESSAGE_SUBTYPE_CALL_MISSED) {
			WidgetUpdater.updateWidget();
			return;
		}

		// Re-notifies unless the same message id was already shown for a NEW_MESSAGE_RECEIVED; any
		// other action re-posts even for the same id. The id is stored only after posting, further
		// down.
		if (service.metaswitchSettings.getLongPreference(-1L, "LastTabletNotificationMessageId") != lastMessage.messageId
				|| (!action.equals("com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED"))) {
			boolean isAppForeGround = EncoreApplication.isAppInForeground();
			Logger2.d(TAG, " showTabletNotification: isAppForeGround = "+isAppForeGround);
            // No notification is posted while the app is in the foreground; the widget is still
            // refreshed at the end.
            if(!isAppForeGround){
            	long when = System.currentTimeMillis();
            	// Set up an intent with the conversation details that is forwarded
    			// to the landing activity.

    			Intent launchIntent = new Intent();
    			launchIntent.setClass(service, EncoreApplication.instance.getReceiverClass());

    			Logger2.verbose(TAG, "Creating notification for MSG id=" + lastMessage.messageId + " TEXT = " + lastMessage.text);

                launchIntent.putExtra("thread_id", lastMessage.conversationId);
                launchIntent.putExtra("message_id", lastMessage.messageId);
                String number = "";
                // Subtypes listed first take the first recipient as the number, 201, 204 and 207
                // take the sender, and any other subtype leaves it empty.
                switch (lastMessage.subType)
                {
                    case UMessage.MESSAGE_SUBTYPE_SEND:
                    case UMessage.MESSAGE_SUBTYPE_DRAFT:
                    case UMessage.MESSAGE_SUBTYPE_SEND_IN_PROGRESS:
                    case UMessage.MESSAGE_SUBTYPE_CALL_COMPLETED:
                    case UMessage.MESSAGE_SUBTYPE_CALL_UNCOMPLETED:
                    case UMessage.MESSAGE_SUBTYPE_RETRIEVE_SENT_MESSAGE_IN_PROGRESS:
                        if (lastMessage.recipients != null && lastMessage.recipients.size() > 0) {
                            number = lastMessage.recipients.get(0);
                            if (number == null)
                                number = "";
                        }
                        break;
                    case UMessage.MESSAGE_SUBTYPE_RECEIVED:
                    case UMessage.MESSAGE_SUBTYPE_CALL_MISSED:
					case UMessage.MESSAGE_SUBTYPE_RETRIEVE_IN_PROGRESS:
						number = lastMessage.sender;
					 break;
                  
                }
                launchIntent.putExtra("phone_number", number);	
            	launchIntent.putExtra("sender", lastMessage.sender);
                launchIntent.putExtra("sender_name", lastMessage.senderName);
                launchIntent.putExtra("message_subtype", lastMessage.subType);
                String[] recipientArray = new String[lastMessage.recipients.size()];
                lastMessage.recipients.toArray(recipientArray);
                launchIntent.putExtra("recipients", recipientArray);
                launchIntent.putExtra("contact_userpic", ContactUtils.contactIdFromMessage(lastMessage));
                switch (service.filterType)
                {
                    case 1:
                        launchIntent.putExtra("filter_type", 0);
                        break;
                    default:
                        launchIntent.putExtra("filter_type", 0);
                }

                launchIntent.putExtra("notification_originator", true);

            	launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
            	       | Intent.FLAG_ACTIVITY_NEW_TASK
            	       | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                // Request code 0 with FLAG_UPDATE_CURRENT makes every message notification share
                // one PendingIntent, so its extras are replaced by the latest message's details
                // each time.
                PendingIntent appIntent = PendingIntent.getActivity(service, 0, launchIntent, flags);

                NotificationCompat.Builder notification = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					service.channelId = "notification_channel";
					// Re-creating a channel that already exists does not change the importance the
					// user sees; only the name and description are updated.
					service.notificationChannel = new NotificationChannel(service.channelId, "notification", NotificationManager.IMPORTANCE_HIGH);
					service.notificationChannel.setShowBadge(true);
					service.notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

					notification = new NotificationCompat.Builder(EncoreApplication.appContext, service.channelId);
				} else {
					notification = new NotificationCompat.Builder(EncoreApplication.appContext, null);
				}
            	
            	if (action.equals("com.attmessages.tablet.action.NEW_MESSAGE_RECEIVED")) {
					Logger2.info(TAG, "new message notification arrived for message Id: "+lastMessage.messageId);
					// DEFAULT_ALL holds DEFAULT_LIGHTS, so this also sets FLAG_SHOW_LIGHTS.
					notification.setDefaults(Notification.DEFAULT_ALL);
            	}
            	else{
            		Logger2.info(TAG, "update message notification arrived for message Id: "+lastMessage.messageId);
            		// Update events are dropped while any app activity is active; only the widget
            		// is refreshed, and the last-notified id is not stored.
            		if (EncorePlatformActivity.getActiveCounter() > 0) {
    					WidgetUpdater.updateWidget();
    					return;
    				}
    			
            	}

				android.widget.RemoteViews contentView = new android.widget.RemoteViews(service.getPackageName(), R.layout.ticker_layout);
				android.widget.RemoteViews contentViewForexpandedLayout = new android.widget.RemoteViews(service.getPackageName(), R.layout.ticker_layout);

				Context appContext = EncoreApplication.appContext;
				long threadId = lastMessage.conversationId;
				long msgId = lastMessage.messageId;
				Vector<String> recipients = lastMessage.recipients;
				String senderNumber = lastMessage.sender;
				int subType = lastMessage.subType;
				String sender;
				ContactUtils.NameCacheEntry cachedEntry;
				int cachedCount;
				// Reuse the cached conversation title when one exists for this thread
				if (threadId >= 0 && (cachedEntry = ContactUtils.summaryCache.get(threadId)) != null && (cachedCount = cachedEntry.count) > 0) {
					sender = cachedEntry.names;
					String cachedSender = cachedEntry.senderName;
					if (TextUtils.isEmpty(cachedSender)) {
						ContactEntry contact = ContactsManager.instance.findContact(appContext, senderNumber);
						ContactUtils.NameCacheEntry entry = new ContactUtils.NameCacheEntry(sender, cachedCount, contact != null ? contact.displayName : senderNumber);
						ContactUtils.summaryCache.put(threadId, entry);
					} else {
						senderNumber = cachedSender;
					}
					ContactHelper.normalizeAddress(senderNumber);
				} else {
					Vector<String> numbers = new Vector<String>(recipients);
					Vector<ContactEntry> contacts = new Vector<ContactEntry>();
					MutableInteger senderIndex = new MutableInteger(-1);
					sender = ContactUtils.getConversationTitle(appContext, numbers, senderNumber, subType);
					if (!TextUtils.isEmpty(sender)) {
						if (threadId >= 0) {
							ContactEntry contact = ContactsManager.instance.findContact(appContext, senderNumber);
							ContactUtils.NameCacheEntry entry = new ContactUtils.NameCacheEntry(sender, 1, contact != null ? contact.displayName : senderNumber);
							ContactUtils.summaryCache.put(threadId, entry);
						}
					} else {
						// For group threads (more than one recipient), the sender is added to the
						// numbers so it gets resolved with the others; it is never added twice.
						if (recipients.size() > 1 && !TextUtils.isEmpty(senderNumber) && !numbers.contains(senderNumber)) {
							numbers.add(senderNumber);
						}
						ContactUtils.cleanNumbers(numbers);
						ContactUtils.resolveContacts(appContext, numbers, senderNumber, contacts, senderIndex);
						int contactsCount = contacts.size();
						if (contacts.size() > 1 && (subType == UMessage.MESSAGE_SUBTYPE_RECEIVED || subType == UMessage.MESSAGE_SUBTYPE_CALL_MISSED)) {
							ContactUtils.orderBySender(contacts, senderIndex);
						}
						Vector<ContactUtils.RecipientName> names = new Vector<ContactUtils.RecipientName>();
						ContactUtils.buildRecipientNames(contacts, names, senderIndex);
						String senderName;
						if (msgId > 0) {
							senderName = ContactUtils.getMessageSenderName(appContext, null, msgId).toString();
						} else if (contactsCount > 1 && (subType == UMessage.MESSAGE_SUBTYPE_RECEIVED || subType == UMessage.MESSAGE_SUBTYPE_CALL_MISSED)) {
							int index = senderIndex.value;
							if (index >= 0) {
								senderName = names.get(index).name;
								// matches() needs the whole name to be digits, spaces, '-', '(',
								// ')' or '+', so only names that are really numbers get formatted.
								// An empty name also matches.
								if (senderName.matches("([0-9\\s\\-()+]*)$")) {
									senderName = ContactHelper.formatPhoneNumber(senderName).trim();
								}
							} else {
								senderName = null;
							}
						} else {
							senderName = null;
						}
						sender = ContactUtils.joinNames(names);
						if (threadId >= 0) {
							// The cache count is the number of resolved contacts, which the reuse
							// check above requires to be positive.
							ContactUtils.NameCacheEntry entry = new ContactUtils.NameCacheEntry(sender, contactsCount, senderName);
							ContactUtils.summaryCache.put(threadId, entry);
						}
					}
				}

				SpannableStringBuilder senderLayout = new SpannableStringBuilder(sender);
				SpannableStringBuilder senderExpandedLayout = new SpannableStringBuilder(sender);
				contentView.setTextViewText(R.id.senderName, senderLayout);

				// Both builders hold the same text, so the collapsed length is also the expanded
				// one; the flag true makes 14 a dip size. The message uses 12.
				senderExpandedLayout.setSpan(new AbsoluteSizeSpan(14, true), 0, senderLayout.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentViewForexpandedLayout.setTextViewText(R.id.senderName, senderExpandedLayout);

				Attachment[] attachments = MessageStore.instance.getAttachmentsByMessageId(lastMessage.messageId );
				CharSequence messageText = lastMessage.text;

				// Only runs when the body is empty. The loop does not break, so the last text/
				// attachment that is neither a calendar nor a vCard supplies the text; with two
				// such parts, the second one is used.
				if (TextUtils.isEmpty(messageText) && attachments != null) {
					for (int i = 0; i < attachments.length; i++) {
						if (attachments[i].mimeType.startsWith("text/") && !AppUtils.isCalendarFile(attachments[i].mediaId, attachments[i].fileName) && !AppUtils.isVCardFile(attachments[i].mediaId, attachments[i].fileName)) {
							messageText = MessageCursorMapper.readMessageText(attachments[i].mediaId);
						}
					}
				}

				if (!TextUtils.isEmpty(messageText)) {
					SpannableStringBuilder messageTextLayout = new SpannableStringBuilder(messageText);
					SpannableStringBuilder messageTextExpandedLayout = new SpannableStringBuilder(messageText);
					contentView.setTextViewText(R.id.messageText, messageTextLayout);

					messageTextExpandedLayout.setSpan(new AbsoluteSizeSpan(12, true), 0, messageTextLayout.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentViewForexpandedLayout.setTextViewText(R.id.messageText, messageTextExpandedLayout);
				} else {
					// The view hides the text line, but messageText is still rebuilt below because
					// it becomes the content text when there is exactly one unread message.
					contentView.setViewVisibility(R.id.messageText, android.view.View.INVISIBLE);
					contentViewForexpandedLayout.setViewVisibility(R.id.messageText, android.view.View.INVISIBLE);
					Logger2.verbose(TAG, "buildTextFromAttachmentsForLollipop");
					StringBuilder ret = new StringBuilder();
					Resources res = EncoreApplication.appContext.getResources();
					List<Attachment> temp = new ArrayList<Attachment>();
					boolean mimesEquals = true;

					if (attachments != null && attachments.length > 0) {
						for (int i = 0; i < attachments.length; i++) {
							if (attachments[i].mimeType.equals("application/smil")) continue;
							temp.add(attachments[i]);
						}
						Attachment[] filteredAttachments = temp.toArray(new Attachment[temp.size()]);
						int attachmentsLength = filteredAttachments.length;

						Logger2.verbose(TAG, "buildTextFromAttachmentsForLollipop - attachmentsLength: "
								+ attachmentsLength);

						// Summary text once SMIL parts are dropped: one part gives "1 " plus the
						// singular label. Parts sharing the major type before "/" give the count
						// plus the plural label, e.g. image/jpeg and image/png give "2 " and the
						// images text. Mixed types give the count plus the generic multiple text.
						// A type buildAttachmentText does not know leaves just the count and a
						// space.
						if (attachmentsLength == 1) {
							ret.append("1 ").append(buildAttachmentText(res, filteredAttachments[0].fileName, filteredAttachments[0].mimeType, true));
						} else if (attachmentsLength > 0) {

							String firstMimeType = filteredAttachments[0].mimeType;
							firstMimeType = firstMimeType.split("/")[0];

							Logger2.verbose(TAG, "buildTextFromAttachmentsForLollipop - firstMimeType: "
									+ firstMimeType);

							for (int i = 1; i < attachmentsLength; i++) {
								String mime = filteredAttachments[i].mimeType;
								mime = mime.split("/")[0];

								Logger2.verbose(TAG, "buildTextFromAttachmentsForLollipop - other mimeType: "
										+ mime);

								if (!mime.equals(firstMimeType)) {
									mimesEquals = false;
									break;
								}
							}

							if (!mimesEquals) {
								ret.append(attachmentsLength).append(" ").append(res.getString(R.string.lollipop_multiple_attachments_text));
								Logger2.verbose(TAG, "buildTextFromAttachmentsForLollipop - mimes not equal. ret: " + ret.toString());
							} else {
								Logger2.verbose(TAG, "buildTextFromAttachmentsForLollipop - mimes are the same");
								ret.append(attachmentsLength).append(" ").append(buildAttachmentText(res, filteredAttachments[0].fileName, filteredAttachments[0].mimeType, false));
							}
						}
					}

					if (mimesEquals) {
						Logger2.verbose(TAG, "buildTextFromAttachmentsForLollipop - ret: " + ret.toString());
					}
					messageText = ret.toString();
				}

				// The counter stays blank for a single unread message and shows the number from 2
				// up.
				if (numOfUnreadMessages == 1) {
					contentView.setTextViewText(R.id.unreadMessageCounter, "");
					contentViewForexpandedLayout.setTextViewText(R.id.unreadMessageCounter, "");
				} else {
					contentView.setTextViewText(R.id.unreadMessageCounter, String.valueOf(numOfUnreadMessages));
					contentViewForexpandedLayout.setTextViewText(R.id.unreadMessageCounter, String.valueOf(numOfUnreadMessages));
				}

				Bitmap contactPhoto = null;
				long contact_id = ContactUtils.parseContactId(lastMessage.sender, lastMessage.recipients, true);
				try {
					contactPhoto = ContactsManager.instance.loadPhoto(EncoreApplication.instance.getContentResolver(), (int) contact_id);
				} catch (NumberFormatException e) {
					Logger2.e(TAG, e);
				}
				if (contactPhoto != null) {
					notification.setLargeIcon(contactPhoto);
				} else {
					Bitmap defaultPic;
					defaultPic = BitmapFactory.decodeResource(service.getResources(), R.drawable.avatar_default);
					notification.setLargeIcon(defaultPic);
				}

				// Runs after the message text is set because it may replace messageText with the
				// vCard or vCalendar label; the missed-call block below runs last so its icon and
				// text win over both.
				setAttachmentIcon(attachments, contentView);
				setAttachmentIcon(attachments, contentViewForexpandedLayout);

				if (lastMessage.messageType == UMessage.MESSAGE_TYPE_CALL_LOG && lastMessage.subType == UMessage.MESSAGE_SUBTYPE_CALL_MISSED) {
					contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.missed_call_icon);
					contentView.setViewVisibility(R.id.attachmentIcon, android.view.View.VISIBLE);
					contentView.setTextViewText(R.id.messageText, EncoreApplication.appContext.getString(R.string.missedCall));
					contentViewForexpandedLayout.setImageViewResource(R.id.attachmentIcon, R.drawable.missed_call_icon);
					contentViewForexpandedLayout.setViewVisibility(R.id.attachmentIcon, android.view.View.VISIBLE);
					contentViewForexpandedLayout.setTextViewText(R.id.messageText, EncoreApplication.appContext.getString(R.string.missedCall));
				}

				notification.setSmallIcon(R.drawable.notification_icon);
				notification.setWhen(when);
				notification.setContentIntent(appIntent);

				// From 2 unread messages the title and body become a summary instead of the sender
				// and text.
				if (numOfUnreadMessages > 1) {
					Resources res = EncoreApplication.appContext.getResources();
					String header = res.getString(R.string.lollipop_notification_multiple_messages_hedaer, numOfUnreadMessages);
					String body = res.getString(R.string.lollipop_notification_multiple_messages_body);
					notification.setContentTitle(header);
					notification.setContentText(body);
				} else {
					notification.setContentTitle(sender);
					notification.setContentText(messageText);
				}

				notification.setPriority(NotificationCompat.PRIORITY_MAX);
				notification.setCategory(NotificationCompat.CATEGORY_MESSAGE);

				Notification sysNotification = null;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// The unread count is read again here rather than reusing the value captured
					// at the start.
					int totalNotifications = MessageStore.instance.messageCounters.getUnreadCount();
					notification.setChannelId(service.channelId);
					notification.setNumber(totalNotifications);
					sysNotification = notification.build();
				} else {
					sysNotification = notification.build();
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					service.notificationManager.createNotificationChannel(service.notificationChannel);
				}
				// On Android 13 and later nothing is posted without POST_NOTIFICATIONS, yet the
				// accessibility announcement and the last-notified id below still happen.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					boolean isPostNotificationGranted = PermissionUtils.hasPermission(Manifest.permission.POST_NOTIFICATIONS);
					if (isPostNotificationGranted) {
						service.notificationManager.notify(1, sysNotification);
					}
				} else {
					service.notificationManager.notify(1, sysNotification);
				}

				Context context = EncoreApplication.appContext;
				String information = context.getResources().getString(R.string.new_message_recieved);

				final AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
				if (manager.isEnabled()) {
					final AccessibilityEvent event = AccessibilityEvent.obtain();
					event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
					event.setPackageName(context.getPackageName());
					event.getText().add(information);
					manager.sendAccessibilityEvent(event);
				}

                Logger2.verbose(TAG, "Show Notification for message id -->" + lastMessage.messageId + " , backend id -->" + lastMessage.getBackendId()
                        + ", sender -->" + lastMessage.sender + ", message type -->" + lastMessage.messageType + ", Num of attachments-->" + lastMessage.attachmentCount + ", message text -->" + lastMessage.text);

                // Storing the id makes a repeated NEW_MESSAGE_RECEIVED for this message skip the
                // notification.
                service.metaswitchSettings.putValue(lastMessage.messageId, "LastTabletNotificationMessageId");
                if (EncorePlatformActivity.getActiveCounter() > 0 || isAppForeGround) {
                    Thread thread = new Thread(new NotificationDelayTask(1, service));
                    thread.start();
                }
            }
        }
        WidgetUpdater.updateWidget();
    }

	/**
	 * Image, video and audio are checked before calendar and vCard; any other type returns an
	 * empty string. singular picks the one-item label.
	 */
	public static String buildAttachmentText(Resources res, String name, String mimeType, boolean singular) {
		String suffix = "";

		if (mimeType.startsWith("image")) {
			suffix = singular ? suffix = res.getString(R.string.lollipop_image_attachment_text) : res.getString(R.string.lollipop_images_attachment_text);
		} else if (mimeType.startsWith("video")) {
			suffix = singular ? suffix = res.getString(R.string.lollipop_video_attachment_text) : res.getString(R.string.lollipop_videos_attachment_text);
		} else if (mimeType.startsWith("audio")) {
			suffix = singular ? suffix = res.getString(R.string.lollipop_audio_attachment_text) : res.getString(R.string.lollipop_audios_attachment_text);
		} else if (AppUtils.isCalendarFile(mimeType, name)) {
			suffix = singular ? suffix = res.getString(R.string.lollipop_vcal_attachment_text) : res.getString(R.string.lollipop_vcals_attachment_text);
		} else if (AppUtils.isVCardFile(mimeType, name)) {
			suffix = singular ? suffix = res.getString(R.string.lollipop_vcard_attachment_text) : res.getString(R.string.lollipop_vcards_attachment_text);
		}

		return suffix;
	}

	public static void setAttachmentIcon(Attachment attachments[], android.widget.RemoteViews contentView) {
		if (attachments != null) {
			int attachmentTypeForIcon = 0;
			int icon = 0;

			for (int i = 0, len = attachments.length; i < len; i++) {
				String mimeType = attachments[i].mimeType;

				if (mimeType.startsWith("text") || mimeType.startsWith("application/smil")) {
					if (mimeType.startsWith("text/x-vcard")) {
						String vcard = EncoreApplication.appContext.getString(R.string.vcard);
						contentView.setTextViewText(R.id.messageText, vcard);
						attachmentTypeForIcon = 6;
						break;
					} else if (mimeType.startsWith("text/x-vcalendar")) {
						String vcal = EncoreApplication.appContext.getString(R.string.vcal);
						contentView.setTextViewText(R.id.messageText, vcal);
						attachmentTypeForIcon = 7;
						break;
					}
				} else {
					if (mimeType.startsWith("image")) {
						icon = 1;
					} else if (mimeType.startsWith("audio")) {
						icon = 3;
					} else if (mimeType.startsWith("video")) {
						icon = 4;
					} else if (mimeType.startsWith("application/vnd.ms-powerpoint") || mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.slideshow")) {
						icon = 5;
					} else if (mimeType.startsWith("text/x-vcard")) {
						icon = 6;
					} else if (mimeType.startsWith("text/x-vcalendar")) {
						icon = 7;
					} else {
						icon = 0;
					}

					// The first counted type is kept; any later different type, including an
					// unknown one (0), turns it into 9, which the switch's default maps to the
					// multiple-attachments icon. An unknown type first stays 0 and is replaced by
					// the next known type: pdf then image gives the photo icon, image then audio
					// gives the multiple icon.
					if (attachmentTypeForIcon == 0) {
						attachmentTypeForIcon = icon;
					} else if (attachmentTypeForIcon != icon) {
						attachmentTypeForIcon = 9;
					}
				}
			}

			if (attachmentTypeForIcon != 0) {
				switch (attachmentTypeForIcon) {
					case 3: {
						contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.audio_icon);
						break;
					}
					case 1: {
						contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.photo_icon);
						break;
					}
					case 4: {
						contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.movie_icon);
						break;
					}
					case 5: {
						contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.slide_show_icon);
						break;
					}
					case 6: {
						contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.contact_icon);
						break;
					}
					case 7: {
						contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.calendar_event_icon);
						break;
					}
					default: {
						contentView.setImageViewResource(R.id.attachmentIcon, R.drawable.multiple_attachments_icon);
						break;
					}
				}
				contentView.setViewVisibility(R.id.attachmentIcon, android.view.View.VISIBLE);
			} else {
				// The icon is hidden when there are no attachments or only text and SMIL parts.
				contentView.setViewVisibility(R.id.attachmentIcon, android.view.View.GONE);
			}
		} else {
			contentView.setViewVisibility(R.id.attachmentIcon, android.view.View.GONE);
		}
	}

	/**
	 * notificationManager is only set in onStartCommand; any failure, including it being null, is
	 * logged and not thrown.
	 */
	public void clearTabletNotifications() {
		try {
			notificationManager.cancelAll();
		} catch (Exception e) {
			Logger2.e(TAG, "clearTabletNotifications", e);
		}
	}
}
