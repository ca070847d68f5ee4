package com.att.ui.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
