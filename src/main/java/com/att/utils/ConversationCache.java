package com.att.utils;

import java.util.Calendar;
import java.util.HashMap;

/**
 * What the conversation list keeps per thread between draws (such as its friendly date text).
 * The entries are dropped when the minute changes, or one by one when a thread changes.
 */
public final class ConversationCache {

    public static final HashMap<Long, Object> cachedThreads = new HashMap<>();

    private ConversationCache() {
    }

    /** The minute of the hour now, so that the cache can be dropped once a minute. */
    public static int getCurrentMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }
}
