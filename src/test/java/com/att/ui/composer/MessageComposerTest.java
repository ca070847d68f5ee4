/*
 * Tests sending from the thread screen's composer: the send button's state, the sync request a
 * send starts, replies in a new thread, blocked recipients, the text length limit, drafts kept per
 * thread and emoticon insertion. Each test builds a ThreadViews on a received message. Sends are
 * observed through nextSyncRequest, which reads the service intents the app started. dialogOnSend
 * reports which dialog a blocked send showed.
 */
package com.att.ui.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.att.android.tablet.attmessages.R;
import com.att.ui.bubbles.SmsBubbleViewHolder;
import com.att.ui.screen.AlertDialog2;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class MessageComposerTest {

    @Test
    public void replyIsSentToTheThreadsSender() throws Exception {
        ThreadViews views = new ThreadViews(ThreadViews.received("4255550101", "lunch?"));
        // Send stays disabled while the composer is empty, and is still disabled after the screen
        // is stopped and resumed.
        assertFalse(views.send.isEnabled());
        // The screen goes behind another (the sign-in gate on each resume) and comes back.
        views.controller.pause().stop().restart().resume();
        assertFalse(views.send.isEnabled());
        views.text.setText("Hello there");
        assertTrue(views.send.isEnabled());

        // Sending clears the composer and starts a SEND_DRAFT request whose messageId extra names
        // the stored message. That message must belong to the open thread and be addressed to the
        // sender. The recipients are compared on digits only, so formatting or a country prefix
        // does not matter.
        views.send.performClick();
        assertEquals(0, views.text.length());
        Intent sent = ThreadViews.nextSyncRequest("SEND_DRAFT");
        assertNotNull(sent);
        Message2 message = MessageStore.instance.getMessageById(sent.getLongExtra("messageId", -1));
        assertEquals("Hello there", message.text);
        assertEquals(views.thread.getConversationId(), message.threadId);
        assertTrue(message.strRecipients, message.strRecipients.replaceAll("\\D", "").endsWith("4255550101"));
    }

    @Test
    public void aNewMessageShowsAsASentBubbleInItsNewThread() throws Exception {
        ThreadViews views = new ThreadViews(ThreadViews.received("4255550101", "lunch?"));
        long first = views.thread.getConversationId();
        // The new-text menu item switches the thread fragment, and the test waits until its
        // conversation id is 1 before setting a recipient.
        shadowOf(views.activity).clickMenuItem(R.id.new_text_menu_item);
        ThreadViews.idleUntil(() -> views.thread.getConversationId() == 1L);
        views.composer.setRecipient("3125550188");
        views.text.setText("The plumber comes at 9");
        views.send.performClick();
        Intent sent = ThreadViews.nextSyncRequest("SEND_DRAFT");
        // The sent message's thread, chosen in the list after another.
        views.open(first);
        // Opening another thread first means the sent message's thread is opened afresh from the
        // list. Its newest bubble must show the text that was sent.
        views.open(MessageStore.instance.getMessageById(sent.getLongExtra("messageId", -1)).threadId);
        SmsBubbleViewHolder bubble = views.newestBubble();
        assertEquals("The plumber comes at 9", bubble.balloonText.getText().toString());
    }

    /** The title of the dialog the composer shows when sending to these recipients, 0 for none. */
    private static int dialogOnSend(ThreadViews views, String recipients, String text) throws Exception {
        // Resetting first makes getLatestDialog see only a dialog from this send. The text must
        // stay in the composer, so a blocked send never clears it. The method returns 0 when no
        // dialog is showing; otherwise it dismisses the dialog and returns its title resource.
        ShadowDialog.reset();
        views.composer.setRecipient(recipients);
        views.text.setText(text);
        views.send.performClick();
        assertEquals("the message stays in the composer", text, views.text.getText().toString());
        AlertDialog2 dialog = (AlertDialog2) ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return 0;
        }
        dialog.dismiss();
        return dialog.titleRes;
    }

    @Test
    public void emergencyShortCodeAndInternationalRecipientsStopTheSend() throws Exception {
        ThreadViews views = new ThreadViews(ThreadViews.received("4255550101", "lunch?"));
        // Each case starts from a plain recipient. Adding 911, an international number or a
        // five-digit short code each brings its own dialog. A lone short code with U+FFFD in the
        // text brings the error dialog. None of the four may start a SEND_DRAFT request.
        assertEquals(R.string.dlg_911_header, dialogOnSend(views, "4255550101,911", "help"));
        assertEquals(R.string.internationalTitle, dialogOnSend(views, "4255550101,+442071234567", "hi"));
        assertEquals(R.string.short_code_group_dlg_title, dialogOnSend(views, "4255550101,22333", "hi"));
        assertEquals(R.string.sms_error_title, dialogOnSend(views, "22333", "hi \ufffd"));
        assertEquals(null, ThreadViews.nextSyncRequest("SEND_DRAFT"));
    }

    @Test
    public void textIsCutAtTheLimitWithItsWarning() throws Exception {
        ThreadViews views = new ThreadViews(ThreadViews.received("4255550101", "lunch?"));
        StringBuilder longText = new StringBuilder();
        // 2100 characters are appended at once. After idle lets posted work run, the text must be
        // cut to 2048 characters with the size alert visible.
        for (int i = 0; i < 2100; i++) {
            longText.append('a');
        }
        views.text.append(longText);
        ThreadViews.idle();
        assertEquals(2048, views.text.length());
        assertEquals(android.view.View.VISIBLE, views.sizeAlert.getVisibility());
    }

    @Test
    public void draftIsKeptPerThreadAndRestored() throws Exception {
        Message2 other = ThreadViews.received("4255550102", "later");
        ThreadViews views = new ThreadViews(ThreadViews.received("4255550101", "lunch?"), other);
        long first = views.thread.getConversationId();
        // The unsent text becomes the first thread's draft. The other thread opens empty, and
        // going back restores the draft; the restore can come later, hence the wait.
        views.text.setText("half written");

        views.open(other.threadId);
        assertEquals(0, views.text.length());
        views.open(first);
        ThreadViews.idleUntil(() -> views.text.length() > 0);
        assertEquals("half written", views.text.getText().toString());
    }

    @Test
    public void emoticonFromThePopoverGoesIntoTheComposer() throws Exception {
        ThreadViews views = new ThreadViews(ThreadViews.received("4255550101", "lunch?"));
        views.root.findViewById(R.id.insertEmoticons).performClick();
        com.att.ui.views.EmoticonsPopoverWindow popover = com.att.ui.views.EmoticonsPopoverWindow.getInstance();
        assertTrue(popover.isShowing());
        android.view.ViewGroup grid = popover.popupWindow.getContentView().findViewById(R.id.emoticons_grid);
        ((android.view.ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        popover.dismiss();
        // Clicking the first emoticon must insert the first default smiley text followed by a
        // space, drawn by exactly one ImageSpan.
        String smiley = views.activity.getResources().getStringArray(R.array.default_smiley_texts)[0];
        assertEquals(smiley + " ", views.text.getText().toString());
        assertEquals(1, views.text.getText().getSpans(0, views.text.length(), android.text.style.ImageSpan.class).length);
    }
}
