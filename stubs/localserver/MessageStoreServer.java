package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the servers the message store client talks to, which cannot be had: a small working
 * replacement on 127.0.0.1 (JDK com.sun.net.httpserver) of the PAT token service
 * (/pat/v1/getToken), the message store (/nms/v1/base/{box}/...: object search and fetch, payload
 * parts, bulk update and delete, single delete, flags, error reports) and the send gateway
 * (/messaging/v1/outbound/acr:auth/requests, SMS as JSON, MMS as multipart). It keeps each
 * mailbox's objects, flags and payloads in memory and answers only from what it holds: a message
 * sent through the gateway is stored in the sender's box (outgoing, read) and in each recipient's
 * box (incoming, unread), so a later sync returns it.
 *
 * Tokens: the token service issues a PAT for any bearer access token that was not refused; the
 * store takes only "Bearer PAT_<issued, unexpired pat>" and answers anything else with 401
 * {"error_description":"902"}. The gateway takes any bearer access token that was not refused.
 *
 * Further handlers (the notification server) are added with {@link #addContext}; they may use
 * {@link #mailbox}, {@link #isValidPat} and {@link #addListener} (told of every stored change).
 */
public final class MessageStoreServer {

    /** Told of each change of a mailbox: event is "new", "changed" or "deleted". */
    public interface Listener {
        void onChange(String box, StoredObject object, String event);
    }

    /** One payload part of a stored object. */
    public static final class Part {
        public final String contentType;
        public final String fileName;
        public final byte[] data;

        public Part(String contentType, String fileName, byte[] data) {
            this.contentType = contentType;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** One stored message object with its attributes, flags and payload parts. */
    public static final class StoredObject {
        public final String id;
        public final Map<String, List<String>> attributes = new LinkedHashMap<>();
        public final Set<String> flags = new LinkedHashSet<>();
        public final List<Part> parts = new ArrayList<>();
        public long lastModSeq;

        StoredObject(String id) {
            this.id = id;
        }

        public String attribute(String name) {
            List<String> values = attributes.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    /** The objects of one box, in the order they were stored. */
    public final class Mailbox {
        public final String box;
        final Map<String, StoredObject> objects = new LinkedHashMap<>();

        Mailbox(String box) {
            this.box = box;
        }

        public synchronized List<StoredObject> objects() {
            return new ArrayList<>(objects.values());
        }

        public synchronized StoredObject get(String id) {
            return objects.get(id);
        }

        /** Stores a message as the store keeps it; text goes to TextContent, parts to payload. */
        public StoredObject deposit(String from, List<String> to, String direction, String text, List<Part> parts,
                                    boolean seen) {
            StoredObject object = new StoredObject("obj" + NEXT_ID.incrementAndGet());
            object.attributes.put("From", list(from));
            object.attributes.put("To", new ArrayList<>(to));
            object.attributes.put("Date", list(date(System.currentTimeMillis())));
            object.attributes.put("Direction", list(direction));
            object.attributes.put("Message-Context", list(parts.isEmpty() ? "pager-message" : "multimedia-message"));
            if (text != null && parts.isEmpty()) {
                object.attributes.put("TextContent", list(text));
            }
            object.parts.addAll(parts);
            if (seen) {
                object.flags.add(SEEN);
            }
            synchronized (this) {
                object.lastModSeq = modSeq.incrementAndGet();
                objects.put(object.id, object);
            }
            fire(box, object, "new");
            return object;
        }

        public void setFlag(String id, String flag, boolean on) {
            StoredObject object;
            synchronized (this) {
                object = objects.get(id);
                if (object == null || (on ? !object.flags.add(flag) : !object.flags.remove(flag))) {
                    return;
                }
                object.lastModSeq = modSeq.incrementAndGet();
            }
            fire(box, object, "changed");
        }

        public boolean delete(String id) {
            StoredObject object;
            synchronized (this) {
                object = objects.remove(id);
            }
            if (object != null) {
                fire(box, object, "deleted");
            }
            return object != null;
        }
    }

    public static final String SEEN = "\\Seen";
    private static final AtomicLong NEXT_ID = new AtomicLong();
    private static final String NMS = "/nms/v1/base/";

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final AtomicLong modSeq = new AtomicLong();
    private final Map<String, Mailbox> mailboxes = new HashMap<>();
    private final Map<String, Long> patExpiry = new HashMap<>();
    private final Set<String> refusedAccessTokens = new LinkedHashSet<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** Every request as "METHOD path", and the error reports the client sent. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> errorReports = new CopyOnWriteArrayList<>();
    public volatile long patValidForMillis = 604800000L;
    public volatile int pageSize = 20;

    private MessageStoreServer(HttpServer server) {
        this.server = server;
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static MessageStoreServer start() throws IOException {
        MessageStoreServer store = new MessageStoreServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        store.addContext("/pat/v1/getToken", store::token);
        store.addContext(NMS, store::nms);
        store.addContext("/messaging/v1/outbound/", store::send);
        store.server.start();
        return store;
    }

    /** Registers a further handler (e.g. the notification server's) under the path prefix. */
    public void addContext(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, error(String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/", the redirect domain the token reply names. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Mailbox mailbox(String box) {
        return mailboxes.computeIfAbsent(box, Mailbox::new);
    }

    /** From now on every issued PAT counts as expired. */
    public synchronized void expirePatTokens() {
        patExpiry.replaceAll((pat, expiry) -> 0L);
    }

    /** The token service and the gateway refuse this access token from now on. */
    public synchronized void refuseAccessToken(String accessToken) {
        refusedAccessTokens.add(accessToken);
    }

    /** Whether the Authorization header carries an issued, unexpired PAT. */
    public synchronized boolean isValidPat(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer PAT_")) {
            return false;
        }
        Long expiry = patExpiry.get(authorization.substring("Bearer PAT_".length()));
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private synchronized boolean isValidAccessToken(String authorization) {
        return authorization != null && authorization.startsWith("Bearer ") && authorization.length() > 7
                && !authorization.startsWith("Bearer PAT_") && !refusedAccessTokens.contains(authorization.substring(7));
    }

    private void fire(String box, StoredObject object, String event) {
        for (Listener listener : listeners) {
            listener.onChange(box, object, event);
        }
    }

    // ---- token service ----

    private void token(HttpExchange exchange) throws IOException {
        if (!isValidAccessToken(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, error("invalid access token"));
            return;
        }
        String pat = UUID.randomUUID().toString();
        synchronized (this) {
            patExpiry.put(pat, System.currentTimeMillis() + patValidForMillis);
        }
        JsonObject token = new JsonObject();
        token.addProperty("Encrypted", pat);
        token.addProperty("ValidForMillis", String.valueOf(patValidForMillis));
        JsonObject body = new JsonObject();
        body.add("token", token);
        body.addProperty("redirectDomain", baseUrl());
        reply(exchange, 200, body);
    }

    // ---- message store ----

    private void nms(HttpExchange exchange) throws IOException {
        // /nms/v1/base/{box}/objects/... or /nms/v1/base/{box}/error/...
        String[] path = exchange.getRequestURI().getPath().substring(NMS.length()).split("/");
        String method = exchange.getRequestMethod();
        if (path.length > 1 && "error".equals(path[1])) {
            errorReports.add(String.join("/", Arrays.copyOfRange(path, 2, path.length)));
            reply(exchange, 200, null);
            return;
        }
        if (!isValidPat(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, error("902"));
            return;
        }
        if (path.length < 3 || !"objects".equals(path[1])) {
            reply(exchange, 404, error("no such resource"));
            return;
        }
        Mailbox mailbox = mailbox(path[0]);
        String objectUrl = baseUrl() + "nms/v1/base/" + path[0] + "/objects/";
        if ("operations".equals(path[2]) && path.length == 4 && "POST".equals(method)) {
            JsonObject body = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
            switch (path[3]) {
                case "search":
                    reply(exchange, 200, search(mailbox, objectUrl, body.getAsJsonObject("selectionCriteria")));
                    return;
                case "bulkDelete":
                    reply(exchange, 200, bulk(mailbox, body.getAsJsonObject("bulkDelete"), null, false));
                    return;
                case "bulkUpdate": {
                    JsonObject update = body.getAsJsonObject("bulkUpdate");
                    boolean add = "AddFlag".equals(update.get("operation").getAsString());
                    reply(exchange, 200, bulk(mailbox, update, update.getAsJsonObject("flags").getAsJsonArray("flag"), add));
                    return;
                }
                default:
                    break;
            }
        }
        StoredObject object = mailbox.get(path[2]);
        if (object == null) {
            reply(exchange, 404, error("no such object"));
        } else if (path.length == 3 && "GET".equals(method)) {
            JsonObject body = new JsonObject();
            body.add("object", toJson(object, objectUrl));
            reply(exchange, 200, body);
        } else if (path.length == 3 && "DELETE".equals(method)) {
            mailbox.delete(object.id);
            reply(exchange, 204, null);
        } else if (path.length == 5 && "payloadParts".equals(path[3]) && "GET".equals(method)) {
            int index = Integer.parseInt(path[4]) - 1;
            if (index < 0 || index >= object.parts.size()) {
                reply(exchange, 404, error("no such part"));
                return;
            }
            Part part = object.parts.get(index);
            exchange.getResponseHeaders().set("Content-Type", part.contentType);
            exchange.sendResponseHeaders(200, part.data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(part.data);
            }
        } else if (path.length == 5 && "flags".equals(path[3]) && ("PUT".equals(method) || "DELETE".equals(method))) {
            mailbox.setFlag(object.id, path[4], "PUT".equals(method));
            reply(exchange, 204, null);
        } else {
            reply(exchange, 405, error("unsupported"));
        }
    }

    /** One page of the box from the cursor (an index), with the next cursor while more remain. */
    private JsonObject search(Mailbox mailbox, String objectUrl, JsonObject criteria) {
        List<StoredObject> all = mailbox.objects();
        JsonElement cursor = criteria == null ? null : criteria.get("fromCursor");
        int from = cursor == null || cursor.isJsonNull() ? 0 : Integer.parseInt(cursor.getAsString());
        int to = Math.min(all.size(), from + pageSize);
        JsonArray objects = new JsonArray();
        for (StoredObject object : all.subList(Math.min(from, to), to)) {
            objects.add(toJson(object, objectUrl));
        }
        JsonObject list = new JsonObject();
        list.add("object", objects);
        if (to < all.size()) {
            list.addProperty("cursor", String.valueOf(to));
        }
        JsonObject body = new JsonObject();
        body.add("objectList", list);
        return body;
    }

    /** Deletes the referenced objects (flags null) or adds/removes the flags; one result each. */
    private JsonObject bulk(Mailbox mailbox, JsonObject request, JsonArray flags, boolean add) {
        JsonArray results = new JsonArray();
        for (JsonElement reference : request.getAsJsonObject("objects").getAsJsonArray("objectReference")) {
            String url = reference.getAsJsonObject().get("resourceURL").getAsString();
            String id = url.substring(url.lastIndexOf('/') + 1);
            boolean found = mailbox.get(id) != null;
            if (found && flags == null) {
                mailbox.delete(id);
            } else if (found) {
                for (JsonElement flag : flags) {
                    mailbox.setFlag(id, flag.getAsString(), add);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("code", found ? 200 : 404);
            result.addProperty("resourceURL", url);
            results.add(result);
        }
        JsonObject list = new JsonObject();
        list.add("response", results);
        JsonObject body = new JsonObject();
        body.add("bulkResponseList", list);
        return body;
    }

    private JsonObject toJson(StoredObject object, String objectUrl) {
        JsonObject json = new JsonObject();
        String url = objectUrl + object.id;
        json.addProperty("resourceURL", url);
        json.addProperty("parentFolder", objectUrl.replace("/objects/", "/folders/") + "main");
        json.addProperty("path", "/main/" + object.id);
        json.addProperty("lastModSeq", object.lastModSeq);
        json.addProperty("correlationId", object.id);
        JsonObject flags = new JsonObject();
        flags.add("flag", gson.toJsonTree(new ArrayList<>(object.flags)));
        json.add("flags", flags);
        JsonArray attributes = new JsonArray();
        for (Map.Entry<String, List<String>> entry : object.attributes.entrySet()) {
            JsonObject attribute = new JsonObject();
            attribute.addProperty("name", entry.getKey());
            attribute.add("value", gson.toJsonTree(entry.getValue()));
            attributes.add(attribute);
        }
        JsonObject attributeList = new JsonObject();
        attributeList.add("attribute", attributes);
        json.add("attributes", attributeList);
        JsonArray parts = new JsonArray();
        for (int i = 0; i < object.parts.size(); i++) {
            Part part = object.parts.get(i);
            JsonObject info = new JsonObject();
            info.addProperty("contentType", part.contentType);
            info.addProperty("contentDisposition", "attachment; filename=\"" + part.fileName + "\"");
            info.addProperty("size", part.data.length);
            info.addProperty("href", url + "/payloadParts/" + (i + 1));
            parts.add(info);
        }
        json.add("payloadPart", parts);
        return json;
    }

    // ---- send gateway ----

    private void send(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, error("unsupported"));
            return;
        }
        if (!isValidAccessToken(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, error("902"));
            return;
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readBytes(exchange.getRequestBody());
        JsonObject request;
        String text;
        List<Part> parts = new ArrayList<>();
        if (contentType.startsWith("multipart/")) {
            JsonObject root = null;
            for (Part part : Multipart.parse(contentType, body)) {
                if ("root-fields".equals(part.fileName)) {
                    root = JsonParser.parseString(new String(part.data, StandardCharsets.UTF_8)).getAsJsonObject();
                } else if (part.contentType.startsWith("multipart/")) {
                    parts.addAll(Multipart.parse(part.contentType, part.data));
                }
            }
            if (root == null) {
                reply(exchange, 400, error("no root-fields"));
                return;
            }
            request = root.getAsJsonObject("outboundMMSMessageRequest");
            JsonObject mms = request.getAsJsonObject("outboundMMSMessage");
            text = mms == null || !mms.has("subject") ? null : mms.get("subject").getAsString();
        } else {
            request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("outboundSMSMessageRequest");
            text = request.getAsJsonObject("outboundSMSTextMessage").get("message").getAsString();
        }
        String sender = request.get("senderAddress").getAsString();
        List<String> to = new ArrayList<>();
        for (JsonElement address : request.getAsJsonArray("address")) {
            to.add(address.getAsString());
        }
        if (to.isEmpty()) {
            reply(exchange, 400, error("no address"));
            return;
        }
        StoredObject sent = mailbox(sender).deposit(sender, to, "OUT", text, parts, true);
        for (String recipient : new LinkedHashSet<>(to)) {
            if (!recipient.equals(sender)) {
                mailbox(recipient).deposit(sender, to, "IN", text, parts, false);
            }
        }
        JsonObject reference = new JsonObject();
        reference.addProperty("resourceURL", baseUrl() + "nms/v1/base/" + sender + "/objects/" + sent.id);
        JsonObject reply = new JsonObject();
        reply.add("resourceReference", reference);
        reply(exchange, 201, reply);
    }

    // ---- helpers ----

    private static List<String> list(String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        return values;
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static JsonObject error(String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error_description", description);
        return body;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(readBytes(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Splits a multipart body into its parts; a part's fileName is its filename or form name. */
    static final class Multipart {
        static List<Part> parse(String contentType, byte[] body) {
            String boundary = null;
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.startsWith("boundary=")) {
                    boundary = param.substring(9).replace("\"", "");
                }
            }
            List<Part> parts = new ArrayList<>();
            if (boundary == null) {
                return parts;
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headersStart);
                if (next < 0 || headersStart > body.length) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
                String type = "application/octet-stream";
                String name = null;
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.US);
                    if (lower.startsWith("content-type:")) {
                        type = line.substring(13).trim();
                    } else if (lower.startsWith("content-disposition:")) {
                        name = value(line, "filename=");
                        if (name == null) {
                            name = value(line, "name=");
                        }
                    }
                }
                parts.add(new Part(type, name, Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
                start = next;
            }
            return parts;
        }

        private static String value(String header, String key) {
            int at = header.indexOf(" " + key);
            if (at < 0) {
                at = header.indexOf(";" + key);
            }
            if (at < 0) {
                return null;
            }
            String rest = header.substring(at + 1 + key.length());
            int end = rest.indexOf(';');
            return (end < 0 ? rest : rest.substring(0, end)).replace("\"", "").trim();
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
