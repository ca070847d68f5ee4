package com.att.fcmServices;

import android.text.TextUtils;

import androidx.work.impl.constraints.trackers.g;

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
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.LoginController;
import com.att.uinbox.metaswitch.MetaSwitchController;
import com.att.uinbox.metaswitch.MetaswitchRetryException;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.AppUtils;
import com.google.android.play.core.assetpacks.x0;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.i;
import com.google.gson.internal.bind.m;
import com.google.gson.internal.bind.p;
import com.google.gson.j;
import com.google.gson.s;
import com.google.gson.u;
import com.google.gson.w;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.b0;
import retrofit2.z;

/**
 * For a notification handle:
 * Manage request from server to know when we has been changes in the inbox. -  that contains
 * either the list of the changed or deleted messages or the notification of the message to retrive
 * content. Then it's update the local DB.
 */
public class MessagingService extends FirebaseMessagingService {

  public static final int DEFAULT_FLAG = 0;
  public ArrayList<Long> deletedMessageIds;
  public MessageStore messageDatabase;
  public MetaswitchSettings metaswitchClient = MetaswitchSettings.INSTANCE;
  public MetaSwitchController uinboxRegistry = MetaSwitchController.getInstance();

  public static i buildGson() {
    com.google.gson.internal.i excluder =
        com.google.gson.internal.i.k;
    u fieldNamingPolicy = u.DEFAULT;
    com.google.gson.b fieldNamingStrategy = com.google.gson.b.IDENTITY;
    HashMap instanceCreators = new HashMap<>();
    ArrayList factories = new ArrayList<>();
    ArrayList hierarchyFactories = new ArrayList<>();
    Object typeAdapter = new FcmResponseDeserializer();
    // type adapters for composite and user-defined types
    boolean isTypeVal = typeAdapter instanceof s;
    if (typeAdapter instanceof j) {
      instanceCreators.put(NotificationItem.class, (j) typeAdapter);
    }
    com.google.gson.reflect.a<NotificationItem> typeToken =
        new com.google.gson.reflect.a<NotificationItem>(NotificationItem.class);
    factories.add(new m.b(typeAdapter, typeToken, typeToken.b == typeToken.a_4));
    if (typeAdapter instanceof w)
      factories.add(new p(new com.google.gson.reflect.a<NotificationItem>(
          NotificationItem.class), (w) typeAdapter));

    int reverseIndex = factories.size() + hierarchyFactories.size();
    ArrayList chainFactories = new ArrayList<>(reverseIndex + 3);
    chainFactories.addAll(factories);
    Collections.reverse(chainFactories);
    ArrayList hierarchyFactories1 = new ArrayList<>(hierarchyFactories);
    Collections.reverse(hierarchyFactories1);
    chainFactories.addAll(hierarchyFactories1);
    return new i(excluder, fieldNamingStrategy, instanceCreators,
        true, fieldNamingPolicy, factories, hierarchyFactories, chainFactories);
  }

  @Override public final void onMessageReceived(com.google.firebase.messaging.b remoteMessage) {
    try {
      if (remoteMessage.a().size() > 0 ) {
        Logger2.debugTagged("MessagingService", "onMessageReceived:");
        i gsonForServer = buildGson();
        String notificationServerData = remoteMessage.a().get("message");
        Object notificationResponse = x0.N(NotificationList.class).
            cast(gsonForServer.d(notificationServerData, NotificationList.class));
        handleNotificationResponse((NotificationList) notificationResponse);
      }

    } catch (Exception e) {
      Logger2.debugTagged("MessagingService", "onMessageReceived()"+e.getMessage());
    }
  }

  /**
   * Handles each notification by its response type: 1 carries NMS events, 2 points to content
   * that is fetched from the channel URL.
   */
  public final void handleNotificationResponse(NotificationList mNotificationList) {
    Logger2.debugTagged("MessagingService", "parseNotificationResponse: response = " + mNotificationList);
    if (!LoginController.isLoggedIn()) {
      return;
    }
    for (NotificationItem item : mNotificationList.getNotifications()) {
      ResponseBase response = item.response;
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

    String contentId = AppUtils.getLastPathSegment(channelUrl);
    Logger2.debugTagged("MessagingService", "parseLargePollingEvent() contentId = " + contentId + " channelUrl = "+channelUrl);

    g cnsNotificationManager = new g(MessagingService.this);
    Logger2.debugTagged((String) cnsNotificationManager.a_4,
        "requestPushContent channelUrl = " + channelUrl + " userId = " + (String) cnsNotificationManager.c_3);
    ApiResponse apiResponse;
    try {
      if (!TextUtils.isEmpty((String) cnsNotificationManager.c_3)) {
        ArrayList headerList = cnsNotificationManager.b();
        if (!TextUtils.isEmpty(channelUrl) && channelUrl.charAt(channelUrl.length() - 1) != '/') {
          channelUrl = channelUrl + "/";
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new EncoreApiManager.HeaderInterceptor(headerList));
        builder.followRedirects(false);
        retrofit2.w platform = retrofit2.w.a;
        ArrayList converterFactories = new ArrayList<>();
        ArrayList callAdapterFactories = new ArrayList<>();
        if (channelUrl == null) {
          throw new NullPointerException("baseUrl == null");
        }
        HttpUrl baseUrl = HttpUrl.get(channelUrl);
        if (baseUrl == null) {
          throw new NullPointerException("baseUrl == null");
        }
        List<String> pathSegments = baseUrl.pathSegments();
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
          throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        builder.retryOnConnectionFailure(true);
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(300L, unit);
        builder.readTimeout(300L, unit);
        OkHttpClient client = builder.build();
        if (client == null) {
          throw new NullPointerException("client == null");
        }
        i converterGson = new i();
        converterFactories.add(new retrofit2.converter.gson.a(converterGson));
        Executor executor = platform.b();
        ArrayList allCallAdapterFactories = new ArrayList<>(callAdapterFactories);
        allCallAdapterFactories.addAll(platform.a(executor));
        int converterCount = converterFactories.size() + 1;
        ArrayList allConverterFactories = new ArrayList<>(platform.d() + converterCount);
        allConverterFactories.add(new retrofit2.a());
        allConverterFactories.addAll(converterFactories);
        allConverterFactories.addAll(platform.c());
        List unmodifiableConverterFactories = Collections.unmodifiableList(allConverterFactories);
        List unmodifiableCallAdapterFactories = Collections.unmodifiableList(allCallAdapterFactories);
        z pushResponse = ((NotificationService2) new b0(client, baseUrl, unmodifiableConverterFactories,
            unmodifiableCallAdapterFactories).b()).getPushContent(contentId).execute();
        AppUtils.processResponse(pushResponse);
        if (!pushResponse.d()) {
          cnsNotificationManager.g(pushResponse, "RequestPushContent");
        }
        Headers headers = pushResponse.c();
        int code = pushResponse.a();
        com.google.gson.m body = (com.google.gson.m) pushResponse.b;
        apiResponse = new ApiResponse(headers, code, body);
      } else {
        apiResponse = null;
      }
    } catch (Exception e) {
      Logger2.errorTagged((String) cnsNotificationManager.a_4, "requestPushContent() ", e);
      apiResponse = null;
    }

    if (apiResponse == null) {
      Logger2.debugTagged("MessagingService", "parseLargePollingEvent() response == null");
      return;
    }

    int responseCode = apiResponse.statusCode;
    Logger2.debugTagged("MessagingService", "parseLargePollingEvent() response code : " + responseCode);

    if (responseCode != HttpURLConnection.HTTP_OK) {
      return;
    }

    i gson = buildGson();
    Object response2 = gson.b((com.google.gson.m) apiResponse.body, NotificationList.class);
    NotificationList notificationForContent = (NotificationList) response2;
    handleNotificationResponse(notificationForContent);
  }

  private void parseNmsEvent(NotificationData nmsEvent) {
    Logger2.debugTagged("MessagingService", "parseNmsEvent: nmsEvent = " + nmsEvent);

    List<NmsEvent> events = nmsEvent.getNmsEvents();
    Logger2.debugTagged("MessagingService", "updateMessagesList:");
    deletedMessageIds = new ArrayList<>();
    messageDatabase = MessageStore.INSTANCE;
    for (NmsEvent event : events) {
      ChangedObject changedObject = event.getChangedObject();
      if (changedObject != null) {
        Logger2.debugTagged("MessagingService", "parseChangedObject()");
        String resourceUrl = changedObject.getResourceUrl();
        Logger2.debugTagged("MessagingService", "parseChangedObject() resourceUrl =  " + (resourceUrl == null ? "is null" : resourceUrl));
        Message2 currentMessage = AppUtils.getCurrentMessageByResourceUrl(resourceUrl);
        if (currentMessage == null) {
          receiveNewMessage(DEFAULT_FLAG, resourceUrl);
        } else {
          // update message read status of fetched message in DB
          int status;
          List<String> flags = changedObject.getFlags().getValues();
          if (flags.contains("\\Seen")) {
            status = 400;
          } else {
            status = 401;
          }
          messageDatabase.updateMessageStatus(status, currentMessage.messageId);
        }
      } else {
        DeletedObject rawDeletedObject = event.getDeletedObject();
        if (rawDeletedObject != null) {
          addMessageToDeleteMessagesArray(rawDeletedObject);
        }
      }
      if (deletedMessageIds.size() > DEFAULT_FLAG) {
        markMarkedTodeleteAsDeletedMessages();
      }
    }
    Logger2.debugTagged("MessagingService", "updateMessagesList() update UI");
    SyncEvents.sendInboxUpdate();
    handlingEachNotifications(nmsEvent);
  }

  private void markMarkedTodeleteAsDeletedMessages() {
    Logger2.debugTagged("MessagingService", "deleteMessagesFromDb()");
    try {
      int numberUpdatedRows = messageDatabase.messagesDao.markMessagesAsDeleted(deletedMessageIds, true);
      int numberDeletedRows = messageDatabase.deleteMarkedAsDeletedMessages();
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
    if (deletedMessage != null) {
      long deletedMessageId = deletedMessage.messageId;
      Logger2.debugTagged("MessagingService", "addMessageToDeleteMessagesArray() add message id to deleteMessagesArray, messageId = " + deletedMessageId);
      deletedMessageIds.add(deletedMessageId);
    }
  }

  private void handlingEachNotifications(NotificationData nmsEvent) {
    long currentIndex = nmsEvent.getIndex();
    String restartToken = nmsEvent.getRestartToken();
    long lastIndex = metaswitchClient.getLongValue(1L, "index");
    Logger2.debugTagged("MessagingService", "shouldSubscriptionGetUpdated() lastIndex = " + lastIndex + ", currentIndex = " + currentIndex);
    boolean isIndexGap = currentIndex - lastIndex > 1L;
    Logger2.debugTagged("MessagingService", "updateCurrentSubscription() detect an index gap = " + isIndexGap);
    if (isIndexGap) {
      Logger2.debugTagged("MessagingService", "updateCurrentSubscription: ");
    } else {
      metaswitchClient.putValue(restartToken, "restartToken");
      metaswitchClient.putValue(currentIndex, "index");
    }
  }

  public final boolean receiveNewMessage(int attemptCount, String messageUrl) {
    Message2 fullMessage;
    try {
      String domain = AppUtils.getRedirectDomain();
      fullMessage = uinboxRegistry.getSingleObjectFromServer2(this, domain, messageUrl, attemptCount);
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
