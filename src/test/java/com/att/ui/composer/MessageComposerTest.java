package com.att.ui.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.att.android.tablet.attmessages.R;
import com.att.ui.screen.AlertDialog2;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageComposerTest {

    @Test
    public void sendsTextToSeveralRecipients() throws Exception {
        ThreadViews views = new ThreadViews();
        views.composer.loadThread(1L);
        views.composer.setRecipient("4255550101,4255550102");
        assertFalse(views.send.isEnabled());
        views.text.setText("Hello both");
        assertTrue(views.send.isEnabled());

        views.send.performClick();
        assertEquals(0, views.text.length());
        Intent sent = ThreadViews.nextSyncRequest("SEND_DRAFT");
        assertNotNull(sent);
        Message2 message = MessageStore.instance.getMessageById(sent.getLongExtra("messageId", -1));
        assertEquals("Hello both", message.text);
        assertEquals("4255550101,4255550102", message.strRecipients);
    }

    /** The title of the dialog the composer shows when sending to these recipients, 0 for none. */
    private static int dialogOnSend(ThreadViews views, String recipients, String text) throws Exception {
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
        ThreadViews views = new ThreadViews();
        views.composer.loadThread(1L);
        assertEquals(R.string.dlg_911_header, dialogOnSend(views, "4255550101,911", "help"));
        assertEquals(R.string.internationalTitle, dialogOnSend(views, "4255550101,+442071234567", "hi"));
        assertEquals(R.string.short_code_group_dlg_title, dialogOnSend(views, "4255550101,22333", "hi"));
        assertEquals(R.string.sms_error_title, dialogOnSend(views, "22333", "hi \ufffd"));
        assertEquals(null, ThreadViews.nextSyncRequest("SEND_DRAFT"));
    }

    @Test
    public void textIsCutAtTheLimitWithItsWarning() {
        ThreadViews views = new ThreadViews();
        views.composer.loadThread(1L);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 2100; i++) {
            longText.append('a');
        }
        views.text.setText("");
        views.text.append(longText);
        ThreadViews.idle();
        assertEquals(2048, views.text.length());
        assertEquals(android.view.View.VISIBLE, views.sizeAlert.getVisibility());
    }

    @Test
    public void draftIsKeptPerThreadAndRestored() throws Exception {
        ThreadViews views = new ThreadViews();
        long thread = ThreadViews.threadWith("4255550101", "earlier");
        views.composer.loadThread(thread);
        views.composer.setRecipient("4255550101");
        views.text.setText("half written");
        views.composer.exitCompositionMode();
        assertEquals(0, views.text.length());

        views.composer.loadThread(1L);
        assertEquals(0, views.text.length());
        views.composer.loadThread(thread);
        assertEquals("half written", views.text.getText().toString());
    }

    @Test
    public void emoticonFromThePopoverGoesIntoTheComposer() {
        ThreadViews views = new ThreadViews();
        views.composer.loadThread(1L);
        views.root.findViewById(R.id.insertEmoticons).performClick();
        com.att.ui.views.EmoticonsPopoverWindow popover = com.att.ui.views.EmoticonsPopoverWindow.getInstance();
        assertTrue(popover.isShowing());
        android.view.ViewGroup grid = popover.popupWindow.getContentView().findViewById(R.id.emoticons_grid);
        ((android.view.ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        popover.dismiss();
        String smiley = views.activity.getResources().getStringArray(R.array.default_smiley_texts)[0];
        assertEquals(smiley + " ", views.text.getText().toString());
        assertEquals(1, views.text.getText().getSpans(0, views.text.length(), android.text.style.ImageSpan.class).length);
    }
}
