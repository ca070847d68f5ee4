package com.att.ui.composer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.ui.views.ComposerEditText;
import com.att.ui.views.NonFocusingScrollView;

import org.robolectric.Robolectric;

/**
 * The thread screen's reply bar and recipient box in an activity, with the composer bound to them
 * the way ConversationThreadFragment.updateComposer binds it.
 */
public final class ThreadViews {
    public final Activity activity;
    public final ViewGroup root;
    public final ComposerEditText text;
    public final View send;
    public final View sizeAlert;
    public final MessageComposer composer;

    public ThreadViews() {
        MessageComposer.instance = null;
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        EncoreApplication.instance.currentActivity = activity;
        root = new LinearLayout(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.recipient_box_layout, root, true);
        inflater.inflate(R.layout.reply_bar, root, true);
        activity.setContentView(root);
        text = root.findViewById(R.id.insertTextButton);
        send = root.findViewById(R.id.sendButton);
        sizeAlert = root.findViewById(R.id.sizeLimitAlert);
        composer = MessageComposer.getInstance();
        composer.bindViews(activity, text, root.findViewById(R.id.scroll_view), send, sizeAlert,
                root.findViewById(R.id.insertEmoticons), root.findViewById(R.id.insertAttachment),
                root.findViewById(R.id.composer_view));
    }

    /** The next request of this action that the app starts on its sync service, or null. */
    public static android.content.Intent nextSyncRequest(String action) throws InterruptedException {
        android.content.Intent[] found = new android.content.Intent[1];
        idleUntil(() -> {
            android.content.Intent next;
            while ((next = shadowOf(EncoreApplication.instance).getNextStartedService()) != null) {
                if (action.equals(next.getStringExtra("synmanager-action"))) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Stores a message of a conversation with this address and returns its thread. */
    public static long threadWith(String address, String text) throws Exception {
        com.att.uinbox.db.Message2 message = com.att.uinbox.db.Message2.createMessage(address, text, true,
                EncoreApplication.appContext, true);
        com.att.uinbox.db.MessageStore.instance.insertMessage(message, true, false);
        return message.threadId;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, giving background tasks time to finish. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
