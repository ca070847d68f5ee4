/*
 * Builds and runs queries for the messages of a single conversation. The constructor fixes
 * baseSelection for one thread id, excluding message statuses 402 and 403, message _id 1 and
 * subtype 210. buildFilterSelection extends that base with a message-type or favourite condition
 * for a filter code and returns it as a string. queryMessages runs a full-text search limited to
 * the thread through FreeTextContentProvider, newest first.
 */
package com.att.messages.models;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.att.logger.Logger2;
import com.att.uinbox.db.FreeTextContentProvider;

public final class MessageListManager extends MessageCursorMapper {

    public String sortOrder = "modified ASC";
    public String baseSelection;
    /**
     * The aggregate columns MAX(modified) and SUM(aggregation_counter) depend on the GROUP BY that
     * queryMessages splices into its selection. That grouping yields one row per message _id.
     */
    public static final String[] MESSAGE_PROJECTION = new String[] {
            "messages._id", //0
            "messages.native_id", //1
            "messages.backend_id_prefix", //2
            "messages.backend_id_index", //3
            "messages.sender", //4
            "messages.sendername", //5
            "messages.recipients",
            "messages.messagetype", //7
            "messages.message_send_type", //8
            "messages.message_deposit_type", //9
            "messages.subtype", //10
            "messages.messagestatus", //11
            "messages.syncstatus", //12
            "messages.favourite", //13
            "messages.text", //14
            "messages.replyToAll", //15
            "messages.thumbnail", //16
            "messages.attchmentcount", //17
            "MAX(messages.modified) AS modified", //18
            "messages.callduration", //19
            "messages.errortype", //20
            "messages.updatedlastsync", //21
            "messages.thread_id",
            "messages.location_name",
            "messages.related_msg_id",
            "messages.retry_index",
            "messages.due_time",
            "messages.last_try",
            "messages.url_mms_location",
            "messages.aggregation_id", //29
            "messages.subject", //30
            "SUM(messages.aggregation_counter) AS aggregation_counter", //31
            "messages.is_spam" //32
    };

    @NonNull
    public static String[] ID_COLUMNS = { "_id" };

    /**
     * The thread id is written into baseSelection as a literal, so each instance serves only the
     * thread it was built for. Status 402 is the value ThreadDeleter writes when it marks messages
     * deleted, so marked messages drop out of this selection.
     */
    public MessageListManager(@NonNull FragmentActivity activity, long threadId) {
        super(activity);
        StringBuilder constantQuery = new StringBuilder();

        // ex. thread_id=123 AND messagestatus <> 402 AND messagestatus <> 403 AND _id <> 1 AND subtype <> 210
        constantQuery.append("thread_id").append("=").append(threadId).append(" AND ");
        constantQuery.append("messagestatus").append(" <> ").append(402).append(" AND ");
        constantQuery.append("messagestatus").append(" <> ").append(403).append(" AND ");
        constantQuery.append("_id").append(" <> ").append(1).append(" AND ");
        baseSelection = constantQuery.append("subtype").append(" <> ").append(210).toString();
    }

    /**
     * The selection closes a parenthesis and opens another around messages._id. It therefore forms
     * a GROUP BY messages._id clause only when the receiving query wraps the selection in
     * parentheses. For example, thread 9 adds "AND (messages.thread_id=9)) GROUP BY (messages._id"
     * after the search condition.
     */
    public final Cursor queryMessages(long threadId, @NonNull String messagesFilterText) {
        String selection = buildSearchQuery(messagesFilterText);
        selection = selection + " AND (messages.thread_id=" + threadId + ")";
        selection = selection + ") GROUP BY (messages._id";
        Logger2.verbose("Messages Selection", selection);

        return contentResolver.query(FreeTextContentProvider.CONTENT_URI,
                                     MESSAGE_PROJECTION,
                                     selection,
                                     null,
                                     "messages.modified DESC");
    }

    /**
     * Creates a sql query string with conversation filter
     * @param filterType Type of the filter to apply
     * @return Corresponding filter query string
     */
    public final String buildFilterSelection(int filterType) {
        StringBuilder sb;

        // Filter codes map as follows: 1001 to message types 100 or 105; 1002 to types 101, 102,
        // 106, 107, 111 or 112; 1003 to type 104; 1004 to favourite = 1. Any other code is logged
        // and returns null, which callers must handle before using the result as a selection.
        switch (filterType) {
            case 1001: {
                sb = new StringBuilder(baseSelection);
                sb.append(" AND (").append("messagetype").append(" = ").append(100);
                sb.append(" OR ").append("messagetype").append(" = ").append(105);
                sb.append(" AND ").append("subtype").append(" <> ").append(210);
                sb.append(")");
                break;
            }
            case 1003: {
                sb = new StringBuilder(baseSelection);
                sb.append(" AND ").append("messagetype").append(" = ").append(104);
                break;
            }
            case 1004: {
                sb = new StringBuilder(baseSelection);
                sb.append(" AND ").append("favourite").append(" = 1");
                break;
            }
            case 1002: {
                sb = new StringBuilder(baseSelection);
                sb.append(" AND (").append("messagetype").append(" = ").append(102);
                sb.append(" OR ").append("messagetype").append(" = ").append(101);
                sb.append(" OR ").append("messagetype").append(" = ").append(106);
                sb.append(" OR ").append("messagetype").append(" = ").append(107);
                sb.append(" OR ").append("messagetype").append(" = ").append(112);
                sb.append(" OR ").append("messagetype").append(" = ").append(111);
                sb.append(" AND ").append("subtype").append(" <> ").append(210);
                sb.append(")");
                break;
            }
            default: {
                Logger2.errorTagged("ConversationManager", "invalid filter type: " + filterType);
                return null;
            }
        }

        return sb.toString();
    }
}
