/*
 * Turns a ConversationFilterOption into short text for display or logs, and into the matching
 * ThreadFilterTable constant. print takes the option's ordinal as an int, while toThreadFilterType
 * takes the enum value itself.
 */
package com.att.ui.filter;

import com.att.ui.utils.ConversationFilterOption;
import com.att.uinbox.db.ThreadFilterTable;

public class ConversationFilter {

    /**
     * filter must be a valid ordinal of ConversationFilterOption, or indexing values() throws
     * ArrayIndexOutOfBoundsException. Options without a case here, ConversationFilterTypeUnread
     * among them, give "Type Unknown".
     */
    public static String print(int filter) {
        String filterString = "Type Unknown";
        switch (ConversationFilterOption.values()[filter]) {
            case ConversationFilterTypeAll:
                filterString = "All";
                break;
            case ConversationFilterTypeVoice:
                filterString = "Voice";
                break;
            case ConversationFilterTypeMessage:
                filterString = "Message";
                break;
            case ConversationFilterTypeCall:
                filterString = "Call";
                break;
            case ConversationFilterTypeSaved:
                filterString = "Saved";
                break;
            default:
                filterString = "Type Unknown";
                break;
        }
        return filterString;
    }

    /**
     * THREAD_FILTER_ALL is the fallback: ConversationFilterTypeAll and any option without a case
     * keep it. A null argument throws NullPointerException at the switch.
     */
    public static int toThreadFilterType(ConversationFilterOption conversationFilterOption) {
        int threadFilterType = ThreadFilterTable.THREAD_FILTER_ALL;
        switch (conversationFilterOption) {
            case ConversationFilterTypeAll:
                break;
            case ConversationFilterTypeVoice:
                threadFilterType = ThreadFilterTable.THREAD_FILTER_ONLY_VOICE;
                break;
            case ConversationFilterTypeMessage:
                threadFilterType = ThreadFilterTable.THREAD_FILTER_ONLY_MESSAGES;
                break;
            case ConversationFilterTypeCall:
                threadFilterType = ThreadFilterTable.THREAD_FILTER_ONLY_CALLS;
                break;
            case ConversationFilterTypeSaved:
                threadFilterType = ThreadFilterTable.THREAD_FILTER_ONLY_SAVED;
                break;
            case ConversationFilterTypeUnread:
                threadFilterType = ThreadFilterTable.THREAD_FILTER_ONLY_UNREAD;
                break;
            default:
                break;
        }
        return threadFilterType;
    }
}
