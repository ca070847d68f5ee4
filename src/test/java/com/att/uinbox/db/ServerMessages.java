package com.att.uinbox.db;

import android.content.Context;

import com.att.messages.models.ServerMessage;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

/**
 * Messages as the message store server sends them, stored the way the sync stores them
 * (ServerMessage.toMessage, then MessageStore.insertNewMessage).
 */
public final class ServerMessages {
    public static final String ME = "+12125550100";

    private ServerMessages() {
    }

    /**
     * The user's own number, as a sign-in leaves it, and the store on this test's database: the
     * application keeps the store of the first start, which outlives a Robolectric test.
     */
    public static MessageStore signedIn() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .edit().putString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", ME).commit();
        MessageStore.instance.dbHelper.close();
        MessageStore.instance = new MessageStore(app);
        MessageStore.INSTANCE = MessageStore.instance;
        return MessageStore.instance;
    }

    /** Stores one incoming message of the given context ("pager-message", "Voicemail", ...) and flags ("\\Seen", "\\Flagged"). */
    public static Message2 store(String context, String from, String text, String date, String... flags) throws Exception {
        String id = "obj" + Integer.toHexString((from + text + date).hashCode());
        String json = "{\"path\":\"/inbox/" + id + "\",\"resourceURL\":\"http://127.0.0.1/inbox/" + id + "\","
                + "\"flags\":{\"flag\":" + new Gson().toJson(flags) + "},"
                + "\"attributes\":{\"attribute\":["
                + "{\"name\":\"From\",\"value\":[\"" + from + "\"]},"
                + "{\"name\":\"To\",\"value\":[\"" + ME + "\"]},"
                + "{\"name\":\"Message-Context\",\"value\":[\"" + context + "\"]},"
                + "{\"name\":\"Direction\",\"value\":[\"IN\"]},"
                + "{\"name\":\"Date\",\"value\":[\"" + date + "\"]},"
                + "{\"name\":\"TextContent\",\"value\":[\"" + text + "\"]}]}}";
        Message2 message = ServerMessage.toMessage(new Gson().fromJson(json, ServerMessage.class));
        MessageStore.instance.insertNewMessage(message, true, true);
        return message;
    }

    public static Message2 sms(String from, String text, String date) throws Exception {
        return store("pager-message", from, text, date);
    }
}
