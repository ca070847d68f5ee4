/*
 * Test harness that writes a signed-in state, starts ConversationSplitListScreen and opens a
 * conversation from its list. If the launch starts WelcomeActivity, that gate is run to completion
 * and its result handed back. The screen's fragments, composer and key views are then looked up
 * once for the tests to use. Static helpers run the main looper (idle, idleUntil), collect sync
 * service requests, build received messages and press dialog buttons by their label.
 */
package com.att.ui.composer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.icu.text.SimpleDateFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.ui.screen.ConversationListFragment;
import com.att.ui.screen.ConversationSplitListScreen;
import com.att.ui.screen.ConversationThreadFragment;
import com.att.ui.screen.WelcomeActivity;
import com.att.ui.views.ComposerEditText;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.ATTMessagesSettings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

/**
 * The app started from its launcher in the state a sign-in leaves, with a conversation opened from
 * the list: the thread screen's bubbles and composer.
 */
public final class ThreadViews {
    /**
     * Kept so tests can drive later lifecycle steps, such as stop and resume, or destroy before
     * starting the app again.
     */
    public final ActivityController<ConversationSplitListScreen> controller;
    public final ConversationSplitListScreen activity;
    public final ConversationListFragment conversations;
    public final ConversationThreadFragment thread;
    public final ViewGroup root;
    public final ComposerEditText text;
    public final View send;
    public final View sizeAlert;
    public final RecyclerView bubbles;
    public final MessageComposer composer;

    /** Stores the messages (those not yet stored), starts the app and opens the thread of the first. */
    public ThreadViews(Message2... messages) throws Exception {
        // The preferences and settings are written before setup, so the launched screen sees a
        // signed-in user from its first start.
        signedIn();
        for (Message2 message : messages) {
            // Only messages without an id (messageId of 0 or less) are inserted. Callers can
            // therefore pass messages they have already stored, as the attachment tests do.
            if (message.messageId <= 0) {
                MessageStore.instance.insertMessage(message, true, false);
            }
        }
        controller = Robolectric.buildActivity(ConversationSplitListScreen.class).setup();
        // When the gate is WelcomeActivity, it is set up and run until it finishes. Its result is
        // then delivered with the screen paused before and resumed after, as a result arrives
        // while the screen is behind another.
        Intent gate = shadowOf(controller.get()).getNextStartedActivity();
        if (gate != null && gate.getComponent().getClassName().equals(WelcomeActivity.class.getName())) {
            // The sign-in gate answers at once for a signed-in user; the system hands its result back.
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, gate).setup().get();
            idleUntil(welcome::isFinishing);
            controller.pause();
            shadowOf(controller.get()).receiveResult(gate, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
            controller.resume();
        }
        activity = controller.get();
        conversations = (ConversationListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.conversationListFragment);
        thread = (ConversationThreadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.thread_fragment);
        root = (ViewGroup) thread.getView();
        text = root.findViewById(R.id.insertTextButton);
        send = root.findViewById(R.id.sendButton);
        sizeAlert = root.findViewById(R.id.sizeLimitAlert);
        bubbles = root.findViewById(R.id.conversationList);
        // The composer is the MessageComposer singleton, fetched after setup so it belongs to this
        // launch.
        composer = MessageComposer.getInstance();
        // Only the first message's thread is opened; the others are just stored. An empty argument
        // list throws ArrayIndexOutOfBoundsException here.
        open(messages[0].threadId);
    }

    /** What a sign-in leaves: tokens, the user's number and the login status. */
    public static void signedIn() {
        Context app = EncoreApplication.appContext;
        // The PAT date is 86400000, a day in milliseconds, joined by "|" to the current time in
        // the given format. commit writes synchronously, so the values are in place before the app
        // reads them.
        app.getSharedPreferences("HALOC_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("HALOC_SDK_SHARED_PREFERENCES_ACCESS_TOKEN", "access")
                .putString("HALOC_SDK_SHARED_PREFERENCES_MY_SELF_PHONE_NUMBER", "+12125550100")
                .putString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN", "pat")
                .putString("HALOC_SDK_SHARED_PREFERENCES_PAT_TOKEN_DATE",
                        "86400000|" + new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a").format(new Date()))
                .commit();
        ATTMessagesSettings.getInstance().saveInSettings("loginStatus", 200L, true);
        // Grants the contacts and notification permissions on the application.
        shadowOf(EncoreApplication.instance).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Chooses the thread's row in the conversation list and waits for its bubbles and composer. */
    public void open(long threadId) throws InterruptedException {
        // The list fills asynchronously, so the test waits for the row before clicking it. It then
        // waits until the fragment shows that id, the composer is bound to this screen's text
        // field and at least one bubble exists. A thread with no bubbles is never confirmed, and
        // the wait just runs out.
        idleUntil(() -> row(threadId) != null);
        row(threadId).performClick();
        idleUntil(() -> thread.getConversationId() == threadId && composer.editText == text
                && bubbles.getChildCount() > 0);
    }

    /**
     * Only rows that are laid out now are scanned, so a thread scrolled out of view gives null.
     * Rows with position below 0 are skipped. A match compares the presenter's conversation size
     * field with threadId.
     */
    private View row(long threadId) {
        for (int i = 0; i < conversations.listView.getChildCount(); i++) {
            View row = conversations.listView.getChildAt(i);
            int position = conversations.listView.getChildAdapterPosition(row);
            if (position >= 0 && conversations.presenter.getConversation(position).size == threadId) {
                return row;
            }
        }
        return null;
    }

    /** The bubble of the newest message. */
    public <T extends RecyclerView.ViewHolder> T newestBubble() {
        // Adapter position 0 holds the newest message. The unchecked cast returns whatever holder
        // type the caller assigns it to, and it is null if position 0 is not laid out.
        return (T) bubbles.findViewHolderForAdapterPosition(0);
    }

    /** The next request of this action that the app starts on its sync service, or null. */
    public static Intent nextSyncRequest(String action) throws InterruptedException {
        // Each poll drains every started service intent and keeps the last one whose
        // synmanager-action matches. Intents that do not match are discarded, so a later call will
        // not see them. The result is null if none arrives within idleUntil's rounds.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            while ((next = shadowOf(EncoreApplication.instance).getNextStartedService()) != null) {
                if (action.equals(next.getStringExtra("synmanager-action"))) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A message received from this address, an hour ago. */
    public static Message2 received(String from, String text) {
        // The sender is set to the given address, and the modified time is set to 3600000 ms, one
        // hour, before now.
        Message2 message = Message2.createMessage(from, text, true, EncoreApplication.appContext, true);
        message.sender = from;
        message.setSubType(201);
        message.setModified(System.currentTimeMillis() - 3600000L);
        return message;
    }

    /** Presses the dialog's button with this label. */
    public static void press(android.app.Dialog dialog, String label) {
        // Clicks the first TextView in the dialog whose text equals the label, ignoring case. It
        // throws if there is none, then idles so the click's handlers run.
        if (!click(dialog.getWindow().getDecorView(), label)) {
            throw new AssertionError("no button " + label);
        }
        idle();
    }

    private static boolean click(View view, String label) {
        if (view instanceof android.widget.TextView && label.equalsIgnoreCase(((android.widget.TextView) view).getText().toString())) {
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, giving background tasks time to finish. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 200 rounds of idling plus a 10 ms sleep, about two seconds. It
        // never fails on its own, so callers assert afterwards. The final idle runs anything
        // posted by background work, even when the condition held at once.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
