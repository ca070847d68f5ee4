package com.att.ui.screen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.att.messages.models.ServerMessage;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The state a sign-in and a sync leave, and the steps the system takes between screens. */
final class Screens {
    static final String ME = "+12125550100";

    private Screens() {
    }

    /** What a sign-in leaves: the access token, the user's number and a PAT valid for a day. */
    static void signedIn() {
        // The store and the settings are process-wide and outlive each test's application.
        MessageStore.instance.clearDatabase();
        com.att.uinbox.metaswitch.MetaswitchSettings.INSTANCE.clearPreferences();
        RuntimeEnvironment.getApplication().getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", "access")
                .putString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", ME)
                .putString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", "pat")
                .putString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN_DATE",
                        "86400000|" + new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a").format(new Date()))
                .commit();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Stores an incoming message as the sync stores what the message store server sends. */
    static Message2 received(String context, String from, String text, String date, String... flags) {
        String id = "obj" + Integer.toHexString((from + text + date).hashCode());
        String json = "{\"path\":\"/inbox/" + id + "\",\"resourceURL\":\"http://127.0.0.1/inbox/" + id + "\","
                + "\"flags\":{\"flag\":" + new Gson().toJson(flags) + "},\"attributes\":{\"attribute\":["
                + "{\"name\":\"From\",\"value\":[\"" + from + "\"]},{\"name\":\"To\",\"value\":[\"" + ME + "\"]},"
                + "{\"name\":\"Message-Context\",\"value\":[\"" + context + "\"]},{\"name\":\"Direction\",\"value\":[\"IN\"]},"
                + "{\"name\":\"Date\",\"value\":[\"" + date + "\"]},{\"name\":\"TextContent\",\"value\":[\"" + text + "\"]}]}}";
        Message2 message = ServerMessage.toMessage(new Gson().fromJson(json, ServerMessage.class));
        MessageStore.instance.insertNewMessage(message, true, true);
        return message;
    }

    /** A dialog's button, found by its text. */
    static void press(android.app.Dialog dialog, String label) {
        if (!click(dialog.getWindow().getDecorView(), label)) {
            throw new AssertionError("no button " + label + " in " + texts(dialog.getWindow().getDecorView()));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean click(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && label.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds; the screens load on worker threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        do {
            // Long enough for a frame, so that lists lay out what their adapters hold.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.yield();
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** Starts the launcher and lets the sign-in gate answer, as the system hands its result back. */
    static ActivityController<ConversationSplitListScreen> launch() {
        ActivityController<ConversationSplitListScreen> controller =
                Robolectric.buildActivity(ConversationSplitListScreen.class).setup();
        Intent gate = shadowOf(controller.get()).getNextStartedActivity();
        if (gate != null) {
            ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, gate).setup();
            waitFor(() -> welcome.get().isFinishing());
            controller.pause();
            shadowOf(controller.get()).receiveResult(gate, shadowOf(welcome.get()).getResultCode(), shadowOf(welcome.get()).getResultIntent());
            controller.resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    /** The visible texts under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
