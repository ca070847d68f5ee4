/*
 * Deletes conversation threads from the shared MessageStore database, with three static methods
 * that each take a list of thread ids. One removes rows from threadsfilter, one deletes threads or
 * marks them with status 402, and one marks their messages with status 402. When
 * deleteProtectedThread is false, each method spares favourite content: filter rows of messages
 * filed under code 1004, threads with a non-zero favourite count, and messages with favourite set.
 * An empty id list adds no id condition, so the other conditions then apply to every row. The enum
 * singleton holds no state.
 */
package com.att.messages.models;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.att.logger.Logger2;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.db.MessagesTable;
import com.att.uinbox.db.ThreadsTable;

import java.util.ArrayList;

public enum ThreadDeleter {
    INSTANCE;

    /**
     * For ids [5,7] with deleteProtectedThread false, the clause is "thread_id IN (5,7) AND
     * thread_filter <> 1004 AND message_id NOT IN ( SELECT message_id FROM threadsfilter WHERE
     * thread_id IN (5,7) AND thread_filter=1004)". That keeps every row of a message that is also
     * filed under 1004. With an empty list and true, the clause is empty, which
     * SQLiteDatabase.delete treats as all rows.
     */
    public static void deleteThreadFilters(ArrayList<Long> threadIdsToDelete, boolean deleteProtectedThread) {
        StringBuilder whereClause = new StringBuilder();
        StringBuilder threadIdsClause = new StringBuilder();
        boolean hasIds = false;
        if (threadIdsToDelete.size() > 0) {
            if (Logger2.verboseEnabled) {
                Logger2.verbose(null, "activity.markedToDelete != null");
            }
            threadIdsClause.append("thread_id");
            threadIdsClause.append(" IN ");
            threadIdsClause.append("(");
            // hasIds becomes true only inside the loop, so it is true only for a non-empty list.
            for (Long threadId : threadIdsToDelete) {
                threadIdsClause.append(threadId.longValue());
                threadIdsClause.append(",");
                hasIds = true;
            }
            // replace the trailing comma
            threadIdsClause.setCharAt(threadIdsClause.length() - 1, ')');
        }
        if (hasIds) {
            whereClause.append(threadIdsClause);
        }
        // 1004 is also the favourites code in MessageListManager.buildFilterSelection.
        if (!deleteProtectedThread) {
            if (hasIds) {
                whereClause.append(" AND ");
            }
            whereClause.append("thread_filter").append(" <> ").append(1004).append(" AND ");
            whereClause.append("message_id").append(" NOT IN (").append(" SELECT ").append("message_id");
            whereClause.append(" FROM ");
            whereClause.append("threadsfilter");
            whereClause.append(" WHERE ");
            if (hasIds) {
                whereClause.append(threadIdsClause).append(" AND ");
            }
            whereClause.append("thread_filter").append("=").append(1004);
            whereClause.append(")");
        }
        Logger2.info("ThreadsFilterTable",
                new StringBuilder("deleteThreadsFromThreadFilterTable whereClause=").append(whereClause.toString()).toString());
        // The delete count is only logged; the method returns nothing.
        String deletedMessage = "deleteThreadsFromThreadFilterTable deleted count="
                + MessageStore.instance.db.delete("threadsfilter", whereClause.toString(), null);
        if (Logger2.verboseEnabled) {
            Logger2.verbose(null, deletedMessage);
        }
    }

    /**
     * Returns the number of threads affected. With deleteProtectedThread true, matching threads
     * are deleted outright. Otherwise, only threads with favoritemessagescount 0 get messagestatus
     * 402. Thread _id 1 is excluded in both cases. For example, ids [3] with false gives "_id <> 1
     * AND favoritemessagescount = 0 AND _id IN (3)".
     */
    public static int markThreadsDeleted(ArrayList<Long> threadIdsToDelete, boolean deleteProtectedThread) {
        ThreadsTable threadsTable = MessageStore.instance.threadsTable;
        StringBuilder idsClause = new StringBuilder();
        ContentValues values = new ContentValues();
        // values is used only by the update branch; the delete branch ignores it.
        values.put("messagestatus", Integer.valueOf(402));
        int count;
        if (deleteProtectedThread) {
            StringBuilder whereClause = new StringBuilder("_id");
            whereClause.append(" <> ");
            whereClause.append(1);
            boolean hasIds = false;
            if (!threadIdsToDelete.isEmpty()) {
                idsClause.append(" AND ").append("_id").append(" IN ").append("(");
                for (Long threadId : threadIdsToDelete) {
                    idsClause.append(threadId.longValue());
                    idsClause.append(",");
                    hasIds = true;
                }
                idsClause.setCharAt(idsClause.length() - 1, ')');
            }
            if (hasIds) {
                whereClause.append(idsClause);
            }
            count = threadsTable.database.delete("threads", whereClause.toString(), null);
        } else {
            idsClause.delete(0, idsClause.length());
            StringBuilder whereClause = new StringBuilder("_id");
            whereClause.append(" <> ");
            whereClause.append(1);
            whereClause.append(" AND ").append("favoritemessagescount").append(" = ").append(0);
            boolean hasIds = false;
            if (!threadIdsToDelete.isEmpty()) {
                idsClause.append(" AND ").append("_id").append(" IN ").append("(");
                for (Long threadId : threadIdsToDelete) {
                    idsClause.append(threadId.longValue());
                    idsClause.append(",");
                    hasIds = true;
                }
                idsClause.setCharAt(idsClause.length() - 1, ')');
            }
            if (hasIds) {
                whereClause.append(idsClause);
            }
            count = threadsTable.database.update("threads", values, whereClause.toString(), null);
        }
        return count;
    }

    /**
     * Messages are never removed here, only set to messagestatus 402, selected by thread_id and
     * excluding message _id 1. With deleteProtectedThread false, favourite messages are kept. For
     * example, ids [3] with false gives "_id <> 1 AND thread_id IN (3) AND favourite = 0". Returns
     * the number of rows updated.
     */
    public static int markMessagesDeleted(ArrayList<Long> threadIdsToDelete, boolean deleteProtectedThread) {
        MessagesTable messagesTable = MessageStore.instance.messagesTable;
        StringBuilder idsClause = new StringBuilder();
        ContentValues values = new ContentValues();
        values.put("messagestatus", Integer.valueOf(402));
        StringBuilder whereClause = new StringBuilder("_id");
        whereClause.append(" <> ");
        whereClause.append(1);
        boolean hasIds = false;
        if (threadIdsToDelete.size() > 0) {
            idsClause.append(" AND ").append("thread_id").append(" IN ").append("(");
            for (Long threadId : threadIdsToDelete) {
                idsClause.append(threadId.longValue());
                idsClause.append(",");
                hasIds = true;
            }
            idsClause.setCharAt(idsClause.length() - 1, ')');
        }
        if (hasIds) {
            whereClause.append(idsClause);
        }
        if (!deleteProtectedThread) {
            whereClause.append(" AND ").append("favourite").append(" = 0");
        }
        return messagesTable.database.update("messages", values, whereClause.toString(), null);
    }
}
