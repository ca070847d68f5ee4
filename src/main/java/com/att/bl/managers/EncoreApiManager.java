package com.att.bl.managers;

import com.att.billing.requests.gcm.NmsSubscriptionRequest;
import com.att.billing.requests.gcm.NmsSubscriptionUpdateRequest;
import com.att.bl.interfaces.NotificationService2;
import com.att.bl.requests.SendMmsMessageRequest;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.utils.StringPair;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for one server (notification server or send gateway). Every request carries the
 * given header pairs; redirects are handed back to the caller instead of being followed.
 */
public final class EncoreApiManager {

    /**
     * Default connect and read timeout in seconds, used when the constructor gets 0 or less.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 300;

    public final Retrofit retrofit;
    public final NotificationService2 service;

    /**
     * @param baseUrl        server address; a missing trailing '/' is added
     * @param headers        header pairs added to every request
     * @param timeoutSeconds connect and read timeout, 0 for the default of 300 seconds
     */
    public EncoreApiManager(String baseUrl, List<StringPair> headers, int timeoutSeconds) {
        if (baseUrl != null && !baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        int timeout = timeoutSeconds > 0 ? timeoutSeconds : DEFAULT_TIMEOUT_SECONDS;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor(headers))
                .followRedirects(false)
                .retryOnConnectionFailure(true)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        service = retrofit.create(NotificationService2.class);
    }

    /**
     * Creates the NMS subscription of the box {@code userId} that notifies {@code notifyUrl}.
     */
    public Response<JsonElement> sendGcmRegistration(String userId, String notifyUrl, String restartToken)
            throws IOException {
        return service.createSubscription(userId, new NmsSubscriptionRequest(notifyUrl, restartToken)).execute();
    }

    /**
     * Renews the subscription {@code subscriptionId} from its restart token.
     */
    public Response<JsonElement> sendGcmDeviceUpdate(String userId, String subscriptionId, String restartToken)
            throws IOException {
        return service.updateSubscription(userId, subscriptionId, new NmsSubscriptionUpdateRequest(restartToken))
                .execute();
    }

    /**
     * Sends an MMS as two multipart parts: "root-fields" holds the request as JSON and
     * "attachments" the files named in {@code attachments} (File objects or paths), one after the
     * other in a multipart/mixed body.
     */
    public Response<JsonElement> sendMms(List<?> attachments, SendMmsMessageRequest request) throws IOException {
        RequestBody rootFields = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"),
                new Gson().toJson(request));
        MultipartBody.Builder files = new MultipartBody.Builder().setType(MultipartBody.MIXED);
        int count = 0;
        for (Object item : attachments) {
            File file = item instanceof File ? (File) item : new File(String.valueOf(item));
            if (!file.exists()) {
                continue;
            }
            String type = java.net.URLConnection.guessContentTypeFromName(file.getName());
            files.addFormDataPart("attachment", file.getName(),
                    RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            count++;
        }
        RequestBody attachmentsBody = count > 0 ? files.build()
                : RequestBody.create(MediaType.parse("text/plain"), "");
        return service.sendMultipartMessage(rootFields, attachmentsBody).execute();
    }

    /**
     * Adds the given header pairs to each request.
     */
    public static class HeaderInterceptor implements Interceptor {
        private final List<StringPair> headers;

        public HeaderInterceptor(List<StringPair> headers) {
            this.headers = headers != null ? new ArrayList<>(headers) : new ArrayList<StringPair>();
        }

        Request.Builder withHeaders(Request request) {
            Request.Builder builder = request.newBuilder();
            for (StringPair header : headers) {
                if (header != null && header.getFirst() != null && header.getSecond() != null) {
                    builder.header(header.getFirst(), header.getSecond());
                }
            }
            return builder;
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            return chain.proceed(withHeaders(chain.request()).build());
        }
    }

    /**
     * Like HeaderInterceptor, and also sends the stored SERVERID cookie so that requests stay on
     * one server.
     */
    public static class CookieHeaderInterceptor extends HeaderInterceptor {

        public CookieHeaderInterceptor(List<StringPair> headers) {
            super(headers);
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request.Builder builder = withHeaders(chain.request());
            String serverId = MetaswitchSettings.INSTANCE.getString("ServerId", null);
            if (serverId != null && !serverId.isEmpty()) {
                builder.addHeader("Cookie", "SERVERID=" + serverId);
            }
            return chain.proceed(builder.build());
        }
    }
}
