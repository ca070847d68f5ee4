/*
 * Stores messages as the sync would, through ServerMessages.sms and store, then reads them back
 * through the app's content providers and query helpers. setUp signs in, giving a fresh
 * MessageStore and database, and keeps the content resolver. Tests cover thread paging and
 * summaries, message and full-text queries, read state and unread counts, deletion marking and
 * purging, thread filters by message kind and favourite flag, and drafts, attachments and
 * segments. The count and unread helpers close every cursor they read; ConversationCursor reads
 * one thread's row the way the conversation list does.
 */
package com.att.uinbox.db;

import static com.att.uinbox.db.ServerMessages.sms;
import static com.att.uinbox.db.ServerMessages.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.att.messages.models.MessagesRepository;
import com.att.messages.models.UInboxManager;
import com.att.messages.models.ConversationListManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Messages stored as the sync stores them, read back through the app's content providers.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {
    private static final String ANN = "+13105550111";
    private static final String BOB = "+14155550122";

    private ContentResolver resolver;
    private MessageStore store;

    @Before
    public void setUp() {
        store = ServerMessages.signedIn();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void storedMessagesAreReadBackThroughTheProviders() throws Exception {
        Message2 first = sms(ANN, "hello there", "2024-05-01T10:00:00Z");
        Message2 second = sms(ANN, "see you at noon", "2024-05-01T11:00:00Z");
        Message2 other = sms(BOB, "lunch tomorrow", "2024-05-02T09:00:00Z");
        // Messages from the same number share a thread; a different number gets its own.
        assertEquals(first.threadId, second.threadId);
        assertNotEquals(first.threadId, other.threadId);

        // Threads newest first, one a page: the second page is Ann's, summarised by her last message.
        Cursor threads = resolver.query(ThreadsContentProvider.CONTENT_URI.buildUpon()
                .appendQueryParameter("limit", "1").appendQueryParameter("offset", "1").build(),
                null, null, null, "threads.modified DESC");
        assertEquals(1, threads.getCount());
        threads.moveToFirst();
        // The second page is ANN's thread because BOB's single message is newer; the summary and
        // modified time come from her latest message.
        assertEquals(first.threadId, threads.getLong(threads.getColumnIndex("thread_id")));
        assertEquals("see you at noon", threads.getString(threads.getColumnIndex("text")));
        assertEquals(second.modified.getTime(), threads.getLong(threads.getColumnIndex("modified")));
        // Both of ANN's messages are unread as stored.
        assertEquals(2, threads.getInt(threads.getColumnIndex("unreadmessagecount")));
        threads.close();

        // Three rows for three stored messages, so the placeholder draft row is not listed by this
        // provider.
        assertEquals(3, count(resolver.query(MessagesContentProvider.CONTENT_URI, null, null, null, null)));
        Cursor byId = resolver.query(ContentUris.withAppendedId(MessagesContentProvider.CONTENT_URI, second.messageId),
                null, null, null, null);
        byId.moveToFirst();
        assertEquals("see you at noon", byId.getString(byId.getColumnIndex("text")));
        byId.close();
        // The aggregation path takes the thread id as its only selection argument and returns that
        // thread's two messages.
        assertEquals(2, count(resolver.query(Uri.withAppendedPath(MessagesContentProvider.CONTENT_URI, "aggregation"),
                null, null, new String[]{String.valueOf(first.threadId)}, null)));

        // A full-text MATCH on one word finds only the message containing it.
        Cursor found = resolver.query(FreeTextContentProvider.CONTENT_URI, null, "freetext MATCH ?", new String[]{"noon"}, null);
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals(second.messageId, found.getLong(found.getColumnIndex("message_id")));
        found.close();

        // The message filter lists both threads, since each holds a pager message.
        assertEquals(2, count(resolver.query(ThreadFilterContentProvider.CONTENT_URI_MESSAGE, null, null, null, null)));
    }

    @Test
    public void readMarksFollowInTheThreadsUnreadCount() throws Exception {
        Message2 first = sms(ANN, "hello there", "2024-05-01T10:00:00Z");
        sms(ANN, "see you at noon", "2024-05-01T11:00:00Z");

        // Marking one message read drops the thread's unread count from 2 to 1; marking it unread
        // again restores 2.
        store.setMessageReadState(first.messageId, true);
        assertEquals(1, unread(first.threadId));
        store.setMessageReadState(first.messageId, false);
        assertEquals(2, unread(first.threadId));

        // Marking the thread read clears every message's unread state, so the count reaches 0.
        store.markThreadAsRead(first.threadId);
        assertEquals(0, unread(first.threadId));
        // The placeholder row, _id 1, is left out of this status check.
        assertEquals(0, count(store.db.rawQuery("SELECT _id FROM messages WHERE messagestatus = 401 AND _id <> 1", null)));
    }

    @Test
    public void deletedMessagesLeaveTheThreadAndEmptyThreadsGo() throws Exception {
        Message2 first = sms(ANN, "hello there", "2024-05-01T10:00:00Z");
        Message2 second = sms(ANN, "see you at noon", "2024-05-01T11:00:00Z");

        // With the newer message marked deleted, the thread is summarised by the older one and
        // counts one unread message.
        store.markMessageAsDeleted(second.messageId, true);
        Cursor thread = ConversationCursor.of(first.threadId);
        assertEquals("hello there", thread.getString(thread.getColumnIndex("text")));
        assertEquals(1, thread.getInt(thread.getColumnIndex("unreadmessagecount")));
        thread.close();

        store.markMessageAsDeleted(first.messageId, true);
        // Once every message in it is marked deleted, the thread no longer appears through the
        // provider.
        assertEquals(0, count(resolver.query(ThreadsContentProvider.CONTENT_URI, null, null, null, null)));
        // The purge returns 2, one per marked message, and also removes the now empty thread row.
        assertEquals(2, store.deleteMarkedAsDeletedMessages());
        assertEquals(0, count(store.db.rawQuery("SELECT _id FROM threads WHERE _id = " + first.threadId, null)));
    }

    @Test
    public void threadFiltersSortThreadsByKind() throws Exception {
        store("Voicemail", ANN, "call me back", "2024-05-01T10:00:00Z");
        // A call-list entry is stored with empty text, yet still yields a thread for the call
        // filter.
        store("call-list-message", BOB, "", "2024-05-01T11:00:00Z");
        // The Java literal is the flag string \Flagged; this is what puts the thread in the saved
        // filter.
        Message2 saved = store("pager-message", "+16175550133", "keep this", "2024-05-01T12:00:00Z", "\\Flagged");

        assertEquals(1, count(resolver.query(ThreadFilterContentProvider.CONTENT_URI_VOICE, null, null, null, null)));
        assertEquals(1, count(resolver.query(ThreadFilterContentProvider.CONTENT_URI_CALL, null, null, null, null)));
        assertEquals(1, count(resolver.query(ThreadFilterContentProvider.CONTENT_URI_MESSAGE, null, null, null, null)));
        Cursor favourites = resolver.query(ThreadFilterContentProvider.CONTENT_URI_SAVED, null, null, null, null);
        assertEquals(1, favourites.getCount());
        favourites.moveToFirst();
        assertEquals(saved.threadId, favourites.getLong(favourites.getColumnIndex("thread_id")));
        // favoritemessagescount counts the flagged messages in the thread, one here.
        assertEquals(1, favourites.getInt(favourites.getColumnIndex("favoritemessagescount")));
        favourites.close();
    }

    @Test
    public void draftsAttachmentsAndSegmentsAreKept() throws Exception {
        Message2 received = sms(ANN, "hello there", "2024-05-01T10:00:00Z");
        MessagesRepository repository = new MessagesRepository(store.messagesTable, UInboxManager.getInstance(), store,
                new ConversationListManager(RuntimeEnvironment.getApplication()));
        // retrieveMessageOrDefault is a Kotlin suspend function, so runBlocking on the Unconfined
        // dispatcher calls it from the test thread and supplies the continuation.
        Message2 draft = BuildersKt.runBlocking(Dispatchers.getUnconfined(),
                (scope, continuation) -> repository.retrieveMessageOrDefault(ANN, "on my way", false, false, continuation));

        // The draft joins the sender's existing thread instead of opening a new one.
        assertEquals(received.threadId, draft.threadId);
        assertEquals("on my way", store.messagesTable.getDraftMessage((int) draft.threadId).text);
        Cursor thread = ConversationCursor.of(received.threadId);
        // The thread's draft key is set, while its summary text stays that of the received
        // message.
        assertEquals(1, thread.getInt(thread.getColumnIndex("draft_new_message_key")));
        assertEquals("hello there", thread.getString(thread.getColumnIndex("text")));
        thread.close();

        long attachmentId = UInboxManager.getInstance().storeAttachment(received.messageId,
                new ByteArrayInputStream(new byte[]{1, 2, 3}), "photo.jpg", "image/jpeg");
        Cursor attachments = resolver.query(ContentUris.withAppendedId(Uri.parse("content://com.att.uinbox.attachments"),
                received.messageId), null, null, null, null);
        assertEquals(1, attachments.getCount());
        attachments.moveToFirst();
        assertEquals(attachmentId, attachments.getLong(attachments.getColumnIndex("_id")));
        assertEquals("image/jpeg", attachments.getString(attachments.getColumnIndex("mimetype")));
        attachments.close();
        // Storing the attachment raises the message's attachment count to 1.
        assertEquals(1, store.getMessageById(received.messageId).attachmentCount);

        Segment segment = new Segment();
        segment.setBackendIDPrefix("seg");
        segment.setBackendIDIndex(7);
        segment.setMessageId(received.messageId);
        segment.setSegmentNumber(1);
        // Segment 1 of 2; the lookup below expects exactly this one row for the message.
        segment.setTotalNumOfSegments(2);
        store.createSegment(segment);
        assertEquals(1, count(store.getSegmentByMessageId(received.messageId)));
    }

    private int unread(long threadId) {
        Cursor thread = ConversationCursor.of(threadId);
        try {
            return thread.getInt(thread.getColumnIndex("unreadmessagecount"));
        } finally {
            thread.close();
        }
    }

    /**
     * Closes the cursor even when getCount throws; package-private so other tests in the package
     * can reuse it.
     */
    static int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** The thread's row as the conversation list reads it. */
    static final class ConversationCursor {
        static Cursor of(long threadId) {
            // Callers read columns without moving the cursor first, so the returned cursor is
            // expected to sit on the thread's row already.
            return ConversationListManager.queryThreadCursor(threadId);
        }
    }
}
