package com.att.ui.filter;

import com.att.ui.utils.ConversationFilterOption;

public class ConversationFilter {

    /**
     * filter is an ordinal of ConversationFilterOption. An out-of-range value throws
     * ArrayIndexOutOfBoundsException before reaching default. ConversationFilterTypeUnread has no
     * case here and prints "Type Unknown".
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

    public static int toThreadFilterType(ConversationFilterOption conversationFilterOption) {
        // 1000 serves both ConversationFilterTypeAll and any unmatched option; the other options
        // map to 1001 through 1005.
        int threadFilterType = 1000;
        switch (conversationFilterOption) {
            case ConversationFilterTypeAll:
                break;
            case ConversationFilterTypeVoice:
                threadFilterType = 1001;
                break;
            case ConversationFilterTypeMessage:
                threadFilterType = 1002;
                break;
            case ConversationFilterTypeCall:
                threadFilterType = 1003;
                break;
            case ConversationFilterTypeSaved:
                threadFilterType = 1004;
                break;
            case ConversationFilterTypeUnread:
                threadFilterType = 1005;
                break;
            default:
                break;
        }
        return threadFilterType;
    }
}
