/*
 * Declares the Retrofit HTTP endpoints for a message store and its push plumbing: searching,
 * fetching, flagging and deleting stored objects under a box id, sending outbound messages,
 * managing subscriptions and notification channels, and reporting client errors. Retrofit
 * generates the implementation, and nothing is sent until the returned Call is executed or
 * enqueued. Most methods return raw JsonElement so callers choose how to parse; the other three
 * return ResponseBody.
 */
package com.att.bl.interfaces;

import com.att.bl.requests.BulkDeleteRequest;
import com.att.bl.requests.BulkUpdateRequest;
import com.att.bl.requests.SelectionCriteriaRequest;
import com.att.bl.requests.SendSmsMessageRequest;
import com.att.billing.requests.gcm.NmsSubscriptionRequest;
import com.att.billing.requests.gcm.NmsSubscriptionUpdateRequest;
import com.att.billing.requests.gcm.NotificationChannelRequest;
import com.google.gson.JsonElement;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * NMS Service
 *
 * A service to connect to NMS
 *
 */
public interface NotificationService2 {

    /**
     * Paths without a leading slash are appended to the base URL's path. The leading-slash paths
     * further down resolve from the host root instead, dropping that base path.
     */
    @POST("nms/v1/base/{boxId}/objects/operations/search")
    Call<JsonElement> searchObjects(
            @Path("boxId") String boxId,
            @Body SelectionCriteriaRequest selectionCriteria
    );

    /**
     * With encoded = true the objectId goes into the URL as given, so an id that is already
     * percent-encoded or holds slashes is not escaped again. getPayloadPart and the flag calls
     * escape their ids normally.
     */
    @GET("nms/v1/base/{boxId}/objects/{objectId}")
    Call<JsonElement> getObject(
            @Path("boxId") String boxId,
            @Path(value = "objectId", encoded = true) String objectId
    );

    /**
     * The full request URL comes from the caller at call time in place of a declared path, and the
     * body is returned unparsed.
     */
    @HTTP(method = "GET")
    Call<ResponseBody> fetchUrl(@Url String url);

    @GET("nms/v1/base/{boxId}/objects/{objectId}/payloadParts/{payloadPartId}")
    Call<ResponseBody> getPayloadPart(
            @Path("boxId") String boxId,
            @Path("objectId") String objectId,
            @Path("payloadPartId") String payloadPartId
    );

    @POST("nms/v1/base/{boxId}/objects/operations/bulkDelete")
    Call<JsonElement> bulkDelete(
            @Path("boxId") String boxId,
            @Body BulkDeleteRequest selectionCriteria
    );

    @POST("nms/v1/base/{boxId}/objects/operations/bulkUpdate")
    Call<JsonElement> bulkUpdate(
            @Path("boxId") String boxId,
            @Body BulkUpdateRequest selectionCriteria
    );

    @DELETE("nms/v1/base/{boxId}/objects/{objectId}")
    Call<JsonElement> deleteObject(
            @Path("boxId") String boxId,
            @Path(value = "objectId", encoded = true) String objectId
    );

    /**
     * Two form parts named root-fields and attachments; each part's media type comes from the
     * RequestBody the caller builds. sendMessage posts to the same endpoint with a single
     * converted body instead.
     */
    @POST("/messaging/v1/outbound/acr:auth/requests")
    @Multipart
    Call<JsonElement> sendMultipartMessage(
        @Part("root-fields") RequestBody rootFields,
        @Part("attachments") RequestBody attachments
    );

    @POST("/messaging/v1/outbound/acr:auth/requests")
    Call<JsonElement> sendMessage(
            @Body SendSmsMessageRequest smsRequest
    );

    /**
     * DELETE removes the named flag and updateFlags PUTs it back; in both, the flag is escaped as
     * one path segment.
     */
    @DELETE("nms/v1/base/{boxId}/objects/{objectId}/flags/{flag}")
    Call<JsonElement> deleteFlag(
            @Path("boxId") String boxId,
            @Path("objectId") String objectId,
            @Path("flag") String flag
    );

    @PUT("nms/v1/base/{boxId}/objects/{objectId}/flags/{flag}")
    Call<JsonElement> updateFlags(
            @Path("boxId") String boxId,
            @Path("objectId") String objectId,
            @Path("flag") String flag
    );

    @POST("/pubsub/oma_b/nms/v1/{userId}/subscriptions")
    Call<JsonElement> createSubscription(
            @Path("userId") String userId,
            @Body NmsSubscriptionRequest nmsSubscriptionRequest
    );

    @POST("/pubsub/oma_b/nms/v1/{userId}/subscriptions/{subscriptionId}")
    Call<JsonElement> updateSubscription(
            @Path("userId") String userId,
            @Path("subscriptionId") String subscriptionId,
            @Body NmsSubscriptionUpdateRequest requestUpdate
    );

    @DELETE("/pubsub/oma_b/nms/v1/{userId}/subscriptions/{subscriptionId}")
    Call<JsonElement> deleteSubscription(
            @Path("userId") String userId,
            @Path("subscriptionId") String subscriptionId
    );

    @POST("/pubsub/oma_b/notificationchannel/v1/acr:auth/channels")
    Call<JsonElement> createChannel(@Body NotificationChannelRequest channelRequest);

    @DELETE("/pubsub/oma_b/notificationchannel/v1/acr:auth/channels/{channelId}")
    Call<JsonElement> deleteChannel(@Path("channelId") String channelId);

    @GET("/pubsub/oma_b/notificationchannel/v1/acr:auth/channels/{channelId}")
    Call<JsonElement> getChannel(@Path("channelId") String channelId);

    @POST("/pubsub/oma_b/notifications/v1/acr:auth/content/{contentId}")
    Call<JsonElement> fetchContent(@Path("contentId") String contentId);

    /**
     * Every error detail travels in the path. The boolean is written as true or false after
     * Steadystate=, and each string is escaped as a single segment, so slashes or spaces in a
     * description do not split the path.
     */
    @POST("/nms/v1/base/{userId}/error/Steadystate={state}/{apiName}/{responseCode}/{errorDesc}/{errorScreen}")
    Call<ResponseBody> reportError(@Path("userId") String userId, @Path("state") boolean isAuthenticated, @Path("apiName") String api,  @Path("responseCode") String response, @Path("errorDesc") String error, @Path("errorScreen") String screen);
}
