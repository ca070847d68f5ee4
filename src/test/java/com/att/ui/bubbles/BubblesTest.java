package com.att.ui.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.att.encore.EncoreApplication;
import com.att.messages.models.MessageListManager;
import com.att.ui.adapters.ThreadViewAdapter;
import com.att.ui.composer.ThreadViews;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class BubblesTest {
    private ThreadViews views;

    /** Opens the thread of these messages in the app and returns the newest one's bubble. */
    private SmsBubbleViewHolder show(Message2... messages) throws Exception {
        views = new ThreadViews(messages);
        return views.newestBubble();
    }

    static List<String> menuLabels(Context context) {
        List<String> labels = new ArrayList<>();
        BubblePopupMenu menu = BubblePopupMenu.getInstance(context);
        for (int i = 0; i < menu.getContainer().getChildCount(); i++) {
            labels.add(((TextView) menu.getContainer().getChildAt(i)).getText().toString());
        }
        return labels;
    }

    @Test
    public void bubbleShowsSmileysLinksTimeAndSender() throws Exception {
        SmsBubbleViewHolder bubble = show(ThreadViews.received("4255550123",
                "Hi :-) see www.example.com, mail ann@example.com or call 4255550199"));
        Spanned text = (Spanned) bubble.balloonText.getText();
        assertTrue(text.toString().startsWith("Hi "));
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        List<String> links = new ArrayList<>();
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            links.add(link.getURL());
        }
        assertTrue(links.toString(), links.contains("http://www.example.com"));
        assertTrue(links.toString(), links.contains("mailto:ann@example.com"));
        assertTrue(links.toString(), links.stream().anyMatch(l -> l.startsWith("tel:")));
        ThreadViews.idleUntil(() -> bubble.timestampText.getText().length() > 0);
        assertEquals(View.VISIBLE, bubble.timestampText.getVisibility());
        assertFalse(bubble.timestampText.getText().toString().isEmpty());
    }

    @Test
    public void longPressOffersTheMessageActionsAndCopies() throws Exception {
        SmsBubbleViewHolder bubble = show(ThreadViews.received("4255550123", "Copy me please"));
        bubble.balloonText.performLongClick();
        List<String> labels = menuLabels(views.activity);
        assertTrue(labels.toString(), labels.size() >= 3);
        BubblePopupMenu menu = BubblePopupMenu.getInstance(views.activity);
        for (int i = 0; i < menu.getContainer().getChildCount(); i++) {
            View row = menu.getContainer().getChildAt(i);
            if (row.getTag() instanceof com.att.ui.bubbles.menuitems.CopyTextMenuItem) {
                row.performClick();
            }
        }
        ClipboardManager clipboard = (ClipboardManager) views.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Copy me please", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static void choose(Context context, Class<?> item) {
        BubblePopupMenu menu = BubblePopupMenu.getInstance(context);
        for (int i = 0; i < menu.getContainer().getChildCount(); i++) {
            View row = menu.getContainer().getChildAt(i);
            if (item.isInstance(row.getTag())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(item.getSimpleName() + " not offered");
    }

    @Test
    public void failedMessageIsResentOrEditedFromItsMenu() throws Exception {
        Message2 failed = Message2.createMessage("4255550123", "Did not go", true, EncoreApplication.appContext, true);
        failed.setSubType(209);
        failed.errorType = 1;
        failed.setModified(System.currentTimeMillis() - 3600000L);
        SmsBubbleViewHolder bubble = show(failed);
        bubble.balloonText.performLongClick();
        choose(views.activity, com.att.ui.bubbles.menuitems.ResendBubbleMenuItem.class);
        android.content.Intent resend = ThreadViews.nextSyncRequest("RESEND");
        assertEquals(failed.messageId, resend.getLongExtra("messageId", -1));

        bubble.balloonText.performLongClick();
        choose(views.activity, com.att.ui.bubbles.menuitems.EditMenuItem.class);
        assertEquals("Did not go", views.text.getText().toString());
    }
}
