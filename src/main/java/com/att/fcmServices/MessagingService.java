/*
 * Receives FCM data messages, parses their JSON into notification lists and brings the local
 * message database in line with the server. Each notification carries either NMS events, which
 * become new-message fetches, read or unread updates and deletions, or a channel pointer whose
 * content is downloaded over HTTP and fed back through the same handler. After applying events it
 * asks the UI to refresh the inbox and stores the notification index and restart token unless it
 * finds an index gap. Failed message fetches go to RetryManager as ReceiveMessageTask instances.
 */
package com.att.fcmServices;

import android.text.TextUtils;

import androidx.work.impl.constraints.trackers.CnsNotificationManager;

import com.att.bl.deserializer.FcmResponseDeserializer;
import com.att.bl.interfaces.NotificationService2;
import com.att.bl.managers.EncoreApiManager;
import com.att.bl.managers.RetryManager;
import com.att.bl.managers.syncmanager.SyncEvents;
import com.att.bl.models.fcmResponse.ChangedObject;
import com.att.bl.models.fcmResponse.ChannelInfo;
import com.att.bl.models.fcmResponse.DeletedObject;
import com.att.bl.models.fcmResponse.NmsEvent;
import com.att.bl.models.fcmResponse.NotificationData;
import com.att.bl.models.fcmResponse.NotificationItem;
import com.att.bl.models.fcmResponse.NotificationList;
import com.att.bl.models.fcmResponse.ResponseBase;
import com.att.billing.responses.ApiResponse;
import com.att.logger.Logger2;
import com.att.ui.UiException;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.UMessage;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.LoginController;
import com.att.uinbox.metaswitch.MetaSwitchController;
import com.att.uinbox.metaswitch.MetaswitchRetryException;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.AppUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * For a notification handle:
 * Manage request from server to know when we has been changes in the inbox. -  that contains
 * either the list of the changed or deleted messages or the notification of the message to retrive
 * content. Then it's update the local DB.
 */
public class MessagingService extends FirebaseMessagingService {

  /**
   * Used both as the first attempt number for receiveNewMessage and as the size threshold that
   * triggers deletions.
   */
  public static final int DEFAULT_FLAG = 0;
  /**
   * Rebuilt at the start of each parseNmsEvent call and filled by addMessageToDeleteMessagesArray;
   * its ids are what the delete step marks and removes.
   */
  public ArrayList<Long> deletedMessageIds;
  public MessageStore messageDatabase;
  public MetaswitchSettings settings = MetaswitchSettings.INSTANCE;
  public MetaSwitchController controller = MetaSwitchController.getInstance();

  /**
   * A fresh Gson is built for each parse, with FcmResponseDeserializer used for every
   * NotificationItem.
   */
  public static Gson buildGson() {
    // type adapters for composite and user-defined types
    return new GsonBuilder().registerTypeAdapter(NotificationItem.class, new FcmResponseDeserializer())
        .create();
  }

  @Override public final void onMessageReceived(RemoteMessage remoteMessage) {
    try {
      // Messages with an empty data map are ignored, and the payload is read only from the
      // "message" key. Any exception from parsing or handling is logged and swallowed, so one
      // failing item stops the rest of that message.
      if (remoteMessage.getData().size() > 0 ) {
        Logger2.debugTagged("MessagingService", "onMessageReceived:");
        Gson gsonForServer = buildGson();
        String notificationServerData = remoteMessage.getData().get("message");
        NotificationList notificationResponse =
            gsonForServer.fromJson(notificationServerData, NotificationList.class);
        handleNotificationResponse(notificationResponse);
      }

    } catch (Exception e) {
      Logger2.debugTagged("MessagingService", "onMessageReceived()"+e.getMessage());
    }
  }

  /**
   * Handles each notification by its response type: 1 carries NMS events, 2 points to content
   * that is fetched from the channel URL.
   */
  public final void handleNotificationResponse(NotificationList notificationList) {
    Logger2.debugTagged("MessagingService", "parseNotificationResponse: response = " + notificationList);
    // While logged out the notification is dropped without any change.
    if (!LoginController.isLoggedIn()) {
      return;
    }
    for (NotificationItem item : notificationList.getNotifications()) {
      ResponseBase response = item.response;
      // Types 1 and 2 cast the response to the matching subtype; any other type is logged and
      // skipped, and the loop goes on.
      switch (response.type) {
        case 1:
          parseNmsEvent((NotificationData) response);
          break;
        case 2:
          parseLargePollingEvent ((ChannelInfo) response);
          break;
        default:
          Logger2.debugTagged("MessagingService", "parseNotificationResponse() message not supported");
          break;
      }
    }
  }

  private void parseLargePollingEvent(ChannelInfo response) {
    Logger2.debugTagged("MessagingService", "parseLargePollingEvent()");

    String channelUrl = response.getChannelUrl();
    if (channelUrl == null) {
      Logger2.debugTagged("MessagingService", "parseLargePollingEvent() channelUrl == null");
      return;
    }

    // The content id is the last path segment of the channel URL and is what fetchContent
    // receives.
    String contentId = AppUtils.getLastPathSegment(channelUrl);
    Logger2.debugTagged("MessagingService", "parseLargePollingEvent() contentId = " + contentId + " channelUrl = "+channelUrl);

    CnsNotificationManager cnsNotificationManager = new CnsNotificationManager(MessagingService.this);
    Logger2.debugTagged((String) cnsNotificationManager.TAG,
        "requestPushContent channelUrl = " + channelUrl + " userId = " + (String) cnsNotificationManager.mMyUserId);
    ApiResponse apiResponse;
    try {
      // With no user id no request is made and apiResponse stays null, which ends handling below.
      if (!TextUtils.isEmpty((String) cnsNotificationManager.mMyUserId)) {
        ArrayList headerList = cnsNotificationManager.buildHeaders();
        // Retrofit requires a base URL ending in /, and the path-segment check below throws
        // otherwise; for example .../channels/abc becomes .../channels/abc/, whose last segment is
        // empty.
        if (!TextUtils.isEmpty(channelUrl) && channelUrl.charAt(channelUrl.length() - 1) != '/') {
          channelUrl = channelUrl + "/";
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new EncoreApiManager.HeaderInterceptor(headerList));
        // Redirects are not followed, and OkHttp retries connection failures, with 300-second
        // connect and read timeouts.
        builder.followRedirects(false);
        if (channelUrl == null) {
          throw new NullPointerException("baseUrl == null");
        }
        HttpUrl baseUrl = HttpUrl.get(channelUrl);
        List<String> pathSegments = baseUrl.pathSegments();
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
          throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(300L, TimeUnit.SECONDS);
        builder.readTimeout(300L, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addConverterFactory(GsonConverterFactory.create(new Gson())).build();
        Response<JsonElement> pushResponse =
            retrofit.create(NotificationService2.class).fetchContent(contentId).execute();
        AppUtils.prepareRequest(pushResponse);
        // A failed response is reported but still wrapped; the status-code check below stops it.
        if (!pushResponse.isSuccessful()) {
          cnsNotificationManager.reportApiError(pushResponse, "RequestPushContent");
        }
        apiResponse = new ApiResponse(pushResponse.headers(), pushResponse.code(), pushResponse.body());
      } else {
        apiResponse = null;
      }
    } catch (Exception e) {
      Logger2.errorTagged((String) cnsNotificationManager.TAG, "requestPushContent() ", e);
      apiResponse = null;
    }

    if (apiResponse == null) {
      Logger2.debugTagged("MessagingService", "parseLargePollingEvent() response == null");
      return;
    }

    int responseCode = apiResponse.statusCode;
    Logger2.debugTagged("MessagingService", "parseLargePollingEvent() response code : " + responseCode);

    // Only HTTP 200 continues; for example 204 passes isSuccessful above but still ends here
    // without parsing.
    if (responseCode != HttpURLConnection.HTTP_OK) {
      return;
    }

    Gson gson = buildGson();
    // The downloaded body is parsed as a full notification list and handled recursively, so it may
    // hold further channel pointers that trigger more downloads.
    NotificationList notificationForContent = gson.fromJson(apiResponse.body, NotificationList.class);
    handleNotificationResponse(notificationForContent);
  }

  private void parseNmsEvent(NotificationData notificationData) {
    Logger2.debugTagged("MessagingService", "parseNmsEvent: nmsEvent = " + notificationData);

    List<NmsEvent> events = notificationData.getNmsEvents();
    Logger2.debugTagged("MessagingService", "updateMessagesList:");
    // Both fields are reset per call, so deletions from earlier notifications are not carried
    // over.
    deletedMessageIds = new ArrayList<>();
    messageDatabase = MessageStore.INSTANCE;
    for (NmsEvent event : events) {
      ChangedObject changedObject = event.getChangedObject();
      if (changedObject != null) {
        Logger2.debugTagged("MessagingService", "parseChangedObject()");
        String resourceUrl = changedObject.getResourceUrl();
        Logger2.debugTagged("MessagingService", "parseChangedObject() resourceUrl =  " + (resourceUrl == null ? "is null" : resourceUrl));
        Message2 currentMessage = AppUtils.getCurrentMessageByResourceUrl(resourceUrl);
        // A resource URL with no local message is treated as new and fetched from the server with
        // attempt 0.
        if (currentMessage == null) {
          receiveNewMessage(DEFAULT_FLAG, resourceUrl);
        } else {
          // update message read status of fetched message in DB
          int status;
          List<String> flags = changedObject.getFlags().getFlags();
          // The literal is backslash-Seen, the IMAP seen flag; a flag set without it marks the
          // message unread.
          if (flags.contains("\\Seen")) {
            status = UMessage.Status.READ;
          } else {
            status = UMessage.Status.UNREAD;
          }
          messageDatabase.updateMessageStatus(status, currentMessage.messageId);
        }
      } else {
        DeletedObject rawDeletedObject = event.getDeletedObject();
        if (rawDeletedObject != null) {
          addMessageToDeleteMessagesArray(rawDeletedObject);
        }
      }
      // Runs after every event once any id has been collected, each time with the whole list
      // gathered so far.
      if (deletedMessageIds.size() > DEFAULT_FLAG) {
        markMarkedTodeleteAsDeletedMessages();
      }
    }
    Logger2.debugTagged("MessagingService", "updateMessagesList() update UI");
    // The UI refresh and the index save happen once per NMS notification, after all its events,
    // even when fetches were queued for retry.
    SyncEvents.sendInboxUpdate();
    saveIndexAndRestartToken(notificationData);
  }

  private void markMarkedTodeleteAsDeletedMessages() {
    Logger2.debugTagged("MessagingService", "deleteMessagesFromDb()");
    try {
      // Rows are first flagged as deleted, then deleteMarkedAsDeletedMessages runs on the same
      // ids; a UiException from either step is only logged.
      int numberUpdatedRows = messageDatabase.messagesDao.markMessagesAsDeleted(deletedMessageIds, true);
      int numberDeletedRows = messageDatabase.deleteMarkedAsDeletedMessages(deletedMessageIds);
      Logger2.debugTagged("MessagingService", "deleteMessagesFromDb() messagesToDeleteArray = " + deletedMessageIds
              .toString() + " updatedRows = "
              + numberUpdatedRows + " deletedRows = " + numberDeletedRows);
    } catch (UiException e) {
      Logger2.debugTagged("MessagingService", "deleteMessagesFromDb() "+e.getMessage());
    }
  }

  private void addMessageToDeleteMessagesArray(DeletedObject rawDeletedObject) {
    String resourceUrl = rawDeletedObject.getResourceUrl();
    Logger2.debugTagged("MessagingService", "addMessageToDeleteMessagesArray: resourceUrl = " + resourceUrl);
    Message2 deletedMessage = AppUtils.getCurrentMessageByResourceUrl(resourceUrl);
    // A deletion for a message not found locally is ignored.
    if (deletedMessage != null) {
      long deletedMessageId = deletedMessage.messageId;
      Logger2.debugTagged("MessagingService", "addMessageToDeleteMessagesArray() add message id to deleteMessagesArray, messageId = " + deletedMessageId);
      deletedMessageIds.add(deletedMessageId);
    }
  }

  private void saveIndexAndRestartToken(NotificationData notificationData) {
    long currentIndex = notificationData.getIndex();
    String restartToken = notificationData.getRestartToken();
    // The stored index defaults to 1. Example: stored 5 and incoming 6 differ by 1, so the token
    // and index 6 are saved; incoming 8 differs by 3, a gap, and both stored values stay as they
    // were.
    long lastIndex = settings.getLongPreference(1L, "index");
    Logger2.debugTagged("MessagingService", "shouldSubscriptionGetUpdated() lastIndex = " + lastIndex + ", currentIndex = " + currentIndex);
    boolean isIndexGap = currentIndex - lastIndex > 1L;
    Logger2.debugTagged("MessagingService", "updateCurrentSubscription() detect an index gap = " + isIndexGap);
    if (isIndexGap) {
      Logger2.debugTagged("MessagingService", "updateCurrentSubscription: ");
    } else {
      settings.putValue(restartToken, "restartToken");
      settings.putValue(currentIndex, "index");
    }
  }

  /**
   * Returns false only when the fetch throws MetaswitchRetryException; the retry task keeps this
   * attempt count and adds one when it runs. A null message still returns true.
   */
  public final boolean receiveNewMessage(int attemptCount, String messageUrl) {
    Message2 fullMessage;
    try {
      String domain = AppUtils.getRedirectDomainUrl();
      fullMessage = controller.getSingleObjectFromServer2(this, domain, messageUrl, attemptCount);
    } catch (MetaswitchRetryException e) {
      RetryManager retryManager = RetryManager.getInstance();
      ReceiveMessageTask retryTask = new ReceiveMessageTask(this, messageUrl, attemptCount);
      retryManager.retryWithResponse(e, retryTask);
      return false;
    }
    Logger2.debugTagged("MessagingService", "receivedNewMessage() Received New Message From Server " + (fullMessage == null ? "is null" : fullMessage.backendIdPrefix));
    return true;
  }
}
