/*
 * Robolectric tests that read back three stored SMS: two from one number and one from another.
 * They go through the conversation list, a single thread, a filtered thread and text search. setUp
 * signs in and stores the messages before each test. The tests then build a
 * ConversationListManager, a MessagesRepository or a MessageListManager over that store. The
 * repository's suspend calls are driven from Java with runBlocking on the unconfined dispatcher,
 * which passes in the continuation. The texts helper turns each returned cursor into message
 * bodies.
 */
package com.att.messages.models;

import static com.att.uinbox.db.ServerMessages.sms;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.att.ui.data.AttachmentMeta;
import com.att.ui.utils.ConversationFilterOption;
import com.att.uinbox.db.Message2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.ServerMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * The reads the conversation list and thread screens make return what was stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationReadsTest {
    /**
     * Both first and second are sent from this number, so they share one thread, which the later
     * thread-id assertions rely on.
     */
    private static final String ANN = "+13105550111";

    private MessageStore store;
    private Message2 first;
    private Message2 second;
    private Message2 other;

    @Before
    public void setUp() throws Exception {
        store = ServerMessages.signedIn();
        // The timestamps set the order every assertion expects: first, then second an hour later,
        // then other on the next day.
        first = sms(ANN, "hello there", "2024-05-01T10:00:00Z");
        second = sms(ANN, "see you at noon", "2024-05-01T11:00:00Z");
        other = sms("+14155550122", "lunch tomorrow", "2024-05-02T09:00:00Z");
    }

    @Test
    public void screensReadTheStoredThreadsAndMessages() throws Exception {
        ConversationListManager conversations = new ConversationListManager(RuntimeEnvironment.getApplication());
        // An empty query with zero arguments returns every thread, newest first, so other's thread
        // comes before ANN's.
        List<AttachmentMeta> list = conversations.searchThreads("", 0, 0);
        assertEquals(2, list.size());
        // Each row's size field carries the thread id in these reads.
        assertEquals(other.threadId, list.get(0).size);
        assertEquals(first.threadId, list.get(1).size);
        // ANN's row holds its newest body in path and its message count, two, in kind.
        assertEquals("see you at noon", list.get(1).path);
        assertEquals(2, list.get(1).kind);
        assertEquals("lunch tomorrow", conversations.loadThread(other.threadId).path);

        MessagesRepository repository = new MessagesRepository(store.messagesTable, UInboxManager.getInstance(), store, conversations);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        MessageListManager thread = new MessageListManager(activity, first.threadId);
        // Filter 0 returns the whole thread, newest message first.
        Cursor cursor = BuildersKt.runBlocking(Dispatchers.getUnconfined(), (scope, continuation) ->
                repository.getMessagesForThread(first.threadId, 0, thread, 0, false, continuation));
        assertEquals(List.of("see you at noon", "hello there"), texts(thread, cursor));
        AttachmentMeta conversation = BuildersKt.runBlocking(Dispatchers.getUnconfined(), (scope, continuation) ->
                repository.getConversationByThread(first.threadId, continuation));
        // The conversation's timestamp field holds the id of the thread's latest message, which is
        // second.
        assertEquals(second.messageId, conversation.timestamp);
    }

    @Test
    public void aFilteredThreadShowsOnlyItsKindOfMessages() throws Exception {
        // The voicemail uses ANN's number, so it lands in first's thread next to the two SMS.
        ServerMessages.store("Voicemail", ANN, "call me back", "2024-05-01T12:00:00Z");
        MessagesRepository repository = new MessagesRepository(store.messagesTable, UInboxManager.getInstance(), store,
                new ConversationListManager(RuntimeEnvironment.getApplication()));
        MessageListManager thread = new MessageListManager(Robolectric.buildActivity(FragmentActivity.class).create().get(),
                first.threadId);
        // The filter is passed as the enum's ordinal; 0 in the other test means unfiltered.
        int voice = ConversationFilterOption.ConversationFilterTypeVoice.ordinal();
        Cursor cursor = BuildersKt.runBlocking(Dispatchers.getUnconfined(), (scope, continuation) ->
                repository.getMessagesForThread(first.threadId, voice, thread, 0, false, continuation));
        assertEquals(List.of("call me back"), texts(thread, cursor));
    }

    @Test
    public void searchFindsMessagesByWordPrefixAndNumber() throws Exception {
        ConversationListManager conversations = new ConversationListManager(RuntimeEnvironment.getApplication());
        // "noo" is only a prefix of "noon", so matching is by word prefix and finds only ANN's
        // thread.
        List<AttachmentMeta> found = conversations.searchThreads("noo", 0, 0);
        assertEquals(1, found.size());
        assertEquals(first.threadId, found.get(0).size);
        // "55501" occurs in both +13105550111 and +14155550122, so a digit search matches both
        // threads.
        assertEquals(2, conversations.searchThreads("55501", 0, 0).size());
        assertEquals(1, conversations.searchThreads("see you", 0, 0).size());

        MessageListManager thread = new MessageListManager(Robolectric.buildActivity(FragmentActivity.class).create().get(),
                first.threadId);
        // queryMessages searches only inside the given thread.
        assertEquals(List.of("hello there"), texts(thread, thread.queryMessages(first.threadId, "hello")));
        assertEquals(0, thread.queryMessages(other.threadId, "hello").getCount());
    }

    /**
     * Reads from the cursor's current position to its end, maps each row through fromCursor, and
     * closes the cursor, so a cursor passed in can't be reused afterwards.
     */
    private static List<String> texts(MessageListManager mapper, Cursor cursor) {
        List<String> texts = new ArrayList<>();
        while (cursor.moveToNext()) {
            texts.add(mapper.fromCursor(cursor).text);
        }
        cursor.close();
        return texts;
    }
}
