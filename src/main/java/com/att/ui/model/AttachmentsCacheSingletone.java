/*
 * Message ids come from a cursor's "_id" column, and attachments for each id are fetched from
 * MessageStore, either on the calling thread (addToCache) or on an AsyncTask (addToCacheAsync).
 * Found arrays go into an LRU cache keyed by message id, while ids whose lookup returns null go
 * into the shared recentIds list that areAttachmentsEmpty checks. Every cursor scan ends by
 * rewinding the cursor, so callers can walk it again afterward.
 */
package com.att.ui.model;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.LruCache;

import com.att.ui.data.Attachment;
import com.att.uinbox.db.MessageStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * AttachmentsCacheSingletone
 * the class stores the attachments of the messages in the current view
 * and remembers which messages were scanned and have no attachments.
 */
public class AttachmentsCacheSingletone {
    public static final int CACHE_SIZE = 1000;
    /**
     * Default LruCache sizing counts entries, so at most 1000 message arrays are kept before the
     * least recently used one is evicted.
     */
    public final LruCache<Long, Attachment[]> cache = new LruCache<>(CACHE_SIZE);
     private AttachmentsLoader mAttachmentsLoader;
    public static final AttachmentsCacheSingletone instance = new AttachmentsCacheSingletone();
    private static final int UNKNOWN = -1;
    /**
     * Synchronized because the background loader adds and removes ids while the caller's thread
     * reads or clears the list.
     */
    public static final List<Long> recentIds = Collections.synchronizedList(new ArrayList<Long>());
    /**
     * Holds the thread id seen by the last addToCache call that changed it; starts at -1.
     */
    public static long emptyId = UNKNOWN;

    public Attachment[] getAttachments(long msgId) {
        return cache.get(msgId);
    }
    
    public boolean putAttachments(long key, Attachment[] value) {
        // LruCache.put throws on a null value, so null is refused and false is returned, letting
        // addToCache record the id as empty.
        if(value == null){
            return false;
        }
        cache.put(key, value);
        return true;
    }
    public static AttachmentsCacheSingletone getInstance() {
        return instance;
    }

    //loads the attachments of the cursor's messages in the background
    public void addToCacheAsync(Cursor cursor) {
        recentIds.clear();
        ArrayList<Long> messagesIds = getMessagesIdsFromCursor(cursor);
        resetCursor(cursor);
        if (mAttachmentsLoader != null) {
            // An unfinished earlier loader is cancelled so it does not keep filling recentIds for
            // the previous cursor.
            if (mAttachmentsLoader.getStatus() != AsyncTask.Status.FINISHED) {
                mAttachmentsLoader.cancel(true);
            }
        }
        mAttachmentsLoader = new AttachmentsLoader();
        mAttachmentsLoader.execute(messagesIds.toArray(new Long[messagesIds.size()]));
    }

    public static void setmLoadedThreadId(Long mLoadedThreadId) {
        AttachmentsCacheSingletone.emptyId = mLoadedThreadId;
    }

    public void addToCache(Cursor cursor) {
        long threadId = getThreadIdFromCursor(cursor);
        // Empty marks are dropped only when the cursor's thread differs from the last one, so
        // repeated loads of one thread keep its marks.
        if(threadId != emptyId){
            setmLoadedThreadId(threadId);
            recentIds.clear();
        }
        ArrayList<Long> messagesIds = getMessagesIdsFromCursor(cursor);
        for (Long msgId : messagesIds) {
            Attachment[] attachments = MessageStore.instance.getAttachments(msgId);
            if(attachments == null){
                recentIds.add(msgId);
                continue;
            }
            boolean success = putAttachments(msgId, attachments);
            if(!success){
                recentIds.add(msgId);
            }
        }
    }
    private ArrayList<Long> getMessagesIdsFromCursor(Cursor cursor) {
        ArrayList<Long> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            int idColumn = cursor.getColumnIndex("_id");
            long msgId = cursor.getInt(idColumn);
            // Inserting at index 0 reverses the cursor order: rows with ids 5, 6, 7 give [7, 6,
            // 5].
            result.add(0, msgId);
        }
        resetCursor(cursor);
        return result;
    }

    private long getThreadIdFromCursor(Cursor cursor) {
        int threadIdColumn = UNKNOWN;
        long selectedThreadId = UNKNOWN;
        // Only the first row's thread_id is read; an empty cursor yields -1.
        if (cursor.moveToNext()) {
            threadIdColumn = cursor.getColumnIndex("thread_id");
            selectedThreadId = cursor.getInt(threadIdColumn);
        }
        resetCursor(cursor);
        return selectedThreadId;
    }
    private void resetCursor(Cursor cursor) {
        // Leaves the cursor before its first row, so a later moveToNext loop starts at row 0.
        cursor.moveToFirst();
        cursor.moveToPrevious();
    }

    public boolean areAttachmentsEmpty(long id) {
        // False for ids not scanned yet, not only for ids that have attachments.
        return recentIds.contains(id);
    }

    private class AttachmentsLoader extends AsyncTask<Long, Void, Void>{
        @Override
        protected Void doInBackground(Long... params) {
            for (Long msgId : params) {
                Attachment[] attachments = MessageStore.instance.getAttachments(msgId);
                if(attachments == null){
                    recentIds.add(msgId);
                }
                else{
                    // msgId is a Long, so this removes by value, not by index, clearing an earlier
                    // empty mark.
                    recentIds.remove(msgId);
                    putAttachments(msgId, attachments);
                }
            }
            return null;
        }
    }
}
