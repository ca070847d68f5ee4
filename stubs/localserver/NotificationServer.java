package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the notification server the push client talks to, which cannot be had: it runs on
 * the replacement message-store server (/pubsub/oma_b/...) and keeps notification channels
 * (POST, GET, DELETE .../notificationchannel/v1/acr:auth/channels[/{id}]) and the mailboxes'
 * subscriptions to them (POST, POST {id} to renew, DELETE .../nms/v1/{box}/subscriptions[/{id}]).
 * A channel lives for the lifetime asked (at most a day, or what limitChannelLifetime sets), a
 * subscription for its duration; renewing one starts its duration again; deleting a channel ends
 * the subscriptions to it. When a subscribed mailbox changes, the
 * change goes out as a push (an nmsEventList with the subscription's next index and restart
 * token) to the registration token of the subscription's channel: pending pushes are taken with
 * {@link #takePushes} by whoever plays the push service and delivered to the app's messaging
 * service as the data entry "message". Calls need "Authorization: Bearer <access token>".
 */
public final class NotificationServer {

    private static final String PREFIX = "/pubsub/oma_b/";
    private static final String CHANNELS = "notificationchannel/v1/acr:auth/channels";
    private static final AtomicLong NEXT_ID = new AtomicLong();

    /** One push on its way to a device: the channel's registration token and the data entry "message". */
    public static final class Push {
        public final String registrationToken;
        public final String message;

        Push(String registrationToken, String message) {
            this.registrationToken = registrationToken;
            this.message = message;
        }
    }

    /** A channel as the app created it; expiresAt in milliseconds. */
    public static final class Channel {
        public final String id;
        public final JsonObject request;
        public final String registrationToken;
        long expiresAt;

        Channel(String id, JsonObject request, String registrationToken) {
            this.id = id;
            this.request = request;
            this.registrationToken = registrationToken;
        }
    }

    /** A mailbox's subscription to a channel. */
    public static final class Subscription {
        public final String id;
        public final String box;
        public final String notifyUrl;
        public final String callbackData;
        String restartToken = UUID.randomUUID().toString();
        long index;
        long expiresAt;

        Subscription(String id, String box, String notifyUrl, String callbackData) {
            this.id = id;
            this.box = box;
            this.notifyUrl = notifyUrl;
            this.callbackData = callbackData;
        }
    }

    private final MessageStoreServer store;
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    private final List<Push> pushes = new ArrayList<>();
    private long maxChannelLifetimeSeconds = 86400;

    private NotificationServer(MessageStoreServer store) {
        this.store = store;
    }

    /** Adds the notification server to the running message-store server. */
    public static NotificationServer attach(MessageStoreServer store) {
        NotificationServer server = new NotificationServer(store);
        store.addContext(PREFIX, server::handle);
        store.addListener(server::onChange);
        return server;
    }

    public synchronized List<Channel> channels() {
        return new ArrayList<>(channels.values());
    }

    public synchronized List<Subscription> subscriptions() {
        return new ArrayList<>(subscriptions.values());
    }

    /** From now on no channel lives longer than this, those there already included. */
    public synchronized void limitChannelLifetime(long seconds) {
        maxChannelLifetimeSeconds = seconds;
        channels.values().forEach(channel -> channel.expiresAt = Math.min(channel.expiresAt, now() + seconds * 1000));
    }

    /** The pushes not yet delivered, oldest first; they are handed over once. */
    public synchronized List<Push> takePushes() {
        List<Push> taken = new ArrayList<>(pushes);
        pushes.clear();
        return taken;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Any bearer value with at least one character after "Bearer " is let through; unlike an
        // OAuth-protected server, which rejects tokens it did not issue or that have expired, this
        // stub never looks the token up.
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7) {
            reply(exchange, 401, error("missing access token"));
            return;
        }
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String method = exchange.getRequestMethod();
        synchronized (this) {
            if (path.equals(CHANNELS) && method.equals("POST")) {
                createChannel(exchange, JsonParser.parseString(read(exchange)).getAsJsonObject());
            } else if (path.startsWith(CHANNELS + "/")) {
                Channel channel = live(channels.get(path.substring(CHANNELS.length() + 1)));
                if (channel == null) {
                    reply(exchange, 404, error("no such channel"));
                } else if (method.equals("DELETE")) {
                    // Subscriptions that notified the channel have nowhere to go.
                    channels.remove(channel.id);
                    subscriptions.values().removeIf(subscription -> subscription.notifyUrl.endsWith("/" + channel.id));
                    reply(exchange, 204, null);
                } else {
                    reply(exchange, 200, channelJson(channel));
                }
            } else if (path.startsWith("nms/v1/") && path.contains("/subscriptions")) {
                String box = path.substring("nms/v1/".length(), path.indexOf("/subscriptions"));
                String rest = path.substring(path.indexOf("/subscriptions") + "/subscriptions".length());
                if (rest.isEmpty() && method.equals("POST")) {
                    createSubscription(exchange, box, JsonParser.parseString(read(exchange)).getAsJsonObject());
                    return;
                }
                Subscription subscription = subscriptions.get(rest.substring(1));
                if (subscription == null || !subscription.box.equals(box) || subscription.expiresAt < now()) {
                    reply(exchange, 404, error("no such subscription"));
                } else if (method.equals("DELETE")) {
                    subscriptions.remove(subscription.id);
                    reply(exchange, 204, null);
                } else {
                    JsonObject update = JsonParser.parseString(read(exchange)).getAsJsonObject()
                            .getAsJsonObject("nmsSubscriptionUpdate");
                    subscription.expiresAt = now() + seconds(update, "duration", 86400) * 1000;
                    reply(exchange, 200, subscriptionJson(subscription));
                }
            } else {
                reply(exchange, 404, error("no such resource"));
            }
        }
    }

    private void createChannel(HttpExchange exchange, JsonObject body) throws IOException {
        JsonObject request = body.getAsJsonObject("notificationChannel");
        JsonObject data = request == null ? null : request.getAsJsonObject("channelData");
        if (data == null || !data.has("registrationToken")) {
            reply(exchange, 400, error("channelData.registrationToken missing"));
            return;
        }
        Channel channel = new Channel("ch" + NEXT_ID.incrementAndGet(), request, data.get("registrationToken").getAsString());
        channel.expiresAt = now() + Math.min(seconds(request, "channelLifetime", maxChannelLifetimeSeconds),
                maxChannelLifetimeSeconds) * 1000;
        channels.put(channel.id, channel);
        reply(exchange, 201, channelJson(channel));
    }

    private void createSubscription(HttpExchange exchange, String box, JsonObject body) throws IOException {
        JsonObject request = body.getAsJsonObject("nmsSubscription");
        JsonObject callback = request == null ? null : request.getAsJsonObject("callbackReference");
        String notifyUrl = callback == null || !callback.has("notifyURL") ? null : callback.get("notifyURL").getAsString();
        if (notifyUrl == null || live(channels.get(notifyUrl.substring(notifyUrl.lastIndexOf('/') + 1))) == null) {
            reply(exchange, 400, error("notifyURL names no channel"));
            return;
        }
        Subscription subscription = new Subscription("sub" + NEXT_ID.incrementAndGet(), box, notifyUrl,
                callback.has("callbackData") ? callback.get("callbackData").getAsString() : null);
        subscription.expiresAt = now() + seconds(request, "duration", 86400) * 1000;
        subscriptions.put(subscription.id, subscription);
        reply(exchange, 201, subscriptionJson(subscription));
    }

    /** A mailbox changed: each live subscription of the box pushes it to its channel. */
    private synchronized void onChange(String box, MessageStoreServer.StoredObject object, String event) {
        for (Subscription subscription : subscriptions.values()) {
            Channel channel = live(channels.get(subscription.notifyUrl.substring(subscription.notifyUrl.lastIndexOf('/') + 1)));
            if (!subscription.box.equals(box) || subscription.expiresAt < now() || channel == null) {
                continue;
            }
            JsonObject changed = new JsonObject();
            changed.addProperty("resourceURL", store.baseUrl() + "nms/v1/base/" + box + "/objects/" + object.id);
            changed.addProperty("correlationTag", object.id);
            if (!event.equals("deleted")) {
                changed.addProperty("lastModSeq", object.lastModSeq);
                changed.addProperty("parentFolder", store.baseUrl() + "nms/v1/base/" + box + "/folders/main");
                JsonObject flags = new JsonObject();
                JsonArray list = new JsonArray();
                object.flags.forEach(list::add);
                flags.add("flag", list);
                changed.add("flags", flags);
            }
            JsonObject nmsEvent = new JsonObject();
            nmsEvent.add(event.equals("deleted") ? "deletedObject" : "changedObject", changed);
            subscription.index++;
            subscription.restartToken = UUID.randomUUID().toString();
            JsonObject events = new JsonObject();
            events.addProperty("index", subscription.index);
            events.addProperty("restartToken", subscription.restartToken);
            events.addProperty("callbackData", subscription.callbackData);
            JsonArray list = new JsonArray();
            list.add(nmsEvent);
            events.add("nmsEvent", list);
            JsonObject item = new JsonObject();
            item.add("nmsEventList", events);
            JsonArray items = new JsonArray();
            items.add(item);
            JsonObject message = new JsonObject();
            message.add("notificationList", items);
            pushes.add(new Push(channel.registrationToken, message.toString()));
        }
    }

    private Channel live(Channel channel) {
        return channel == null || channel.expiresAt < now() ? null : channel;
    }

    private JsonObject channelJson(Channel channel) {
        JsonObject json = channel.request.deepCopy();
        json.addProperty("channelLifetime", Math.max(0, (channel.expiresAt - now()) / 1000));
        json.addProperty("resourceURL", store.baseUrl() + PREFIX.substring(1) + CHANNELS + "/" + channel.id);
        json.addProperty("callbackURL", store.baseUrl() + PREFIX.substring(1) + "notifications/v1/acr:auth/callback/" + channel.id);
        JsonObject body = new JsonObject();
        body.add("notificationChannel", json);
        return body;
    }

    private JsonObject subscriptionJson(Subscription subscription) {
        JsonObject callback = new JsonObject();
        callback.addProperty("notifyURL", subscription.notifyUrl);
        callback.addProperty("callbackData", subscription.callbackData);
        JsonObject json = new JsonObject();
        json.add("callbackReference", callback);
        json.addProperty("duration", Math.max(0, (subscription.expiresAt - now()) / 1000));
        json.addProperty("index", subscription.index);
        json.addProperty("restartToken", subscription.restartToken);
        json.addProperty("resourceURL", store.baseUrl() + "pubsub/oma_b/nms/v1/" + subscription.box + "/subscriptions/"
                + subscription.id);
        JsonObject body = new JsonObject();
        body.add("nmsSubscription", json);
        return body;
    }

    private static long seconds(JsonObject json, String name, long fallback) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsLong();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static JsonObject error(String description) {
        JsonObject error = new JsonObject();
        error.addProperty("error_description", description);
        return error;
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
