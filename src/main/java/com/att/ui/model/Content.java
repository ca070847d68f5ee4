/*
 * Translates a thread filter constant from ThreadFilterTable into the place where threads are read
 * from. getThreadFilterContentProvider picks a content provider URI, and getThreadFilterViewName
 * picks a table or view name. Both switches cover the same five filter constants and send any
 * other value to the all-threads choice, so a new filter needs a matching case in each method.
 */
package com.att.ui.model;

import android.net.Uri;

import com.att.uinbox.db.ThreadFilterContentProvider;
import com.att.uinbox.db.ThreadFilterTable;
import com.att.uinbox.db.ThreadsContentProvider;

public class Content {
	public static final String AUTHORITY_TEST = "com.att.uinboxtest";

	/**
	 * Returns the all-threads URI both for THREAD_FILTER_ALL and for any value not listed, so the
	 * result is never null.
	 */
	public static Uri getThreadFilterContentProvider(int filter) {
		Uri requestUri;
		switch (filter) {
		case ThreadFilterTable.THREAD_FILTER_ALL:
			requestUri = ThreadsContentProvider.CONTENT_URI;
			break;
		case ThreadFilterTable.THREAD_FILTER_ONLY_VOICE:
			requestUri = ThreadFilterContentProvider.CONTENT_URI_VOICE;
			break;
		case ThreadFilterTable.THREAD_FILTER_ONLY_MESSAGES:
			requestUri = ThreadFilterContentProvider.CONTENT_URI_MESSAGE;
			break;
		case ThreadFilterTable.THREAD_FILTER_ONLY_CALLS:
			requestUri = ThreadFilterContentProvider.CONTENT_URI_CALL;
			break;
		case ThreadFilterTable.THREAD_FILTER_ONLY_SAVED:
			requestUri = ThreadFilterContentProvider.CONTENT_URI_SAVED;
			break;
		default:
			// default is all
			requestUri = ThreadsContentProvider.CONTENT_URI;
		}
		return requestUri;
	}

	/**
	 * Only the all filter, and the default, name the plain messages table; each single-kind filter
	 * names its own view.
	 */
	public static String getThreadFilterViewName(int filter) {
		String requestName;
		switch (filter) {
		case ThreadFilterTable.THREAD_FILTER_ALL:
			requestName = "messages";
			break;
		case ThreadFilterTable.THREAD_FILTER_ONLY_VOICE:
			requestName = "VW_Voices";
			break;
		case ThreadFilterTable.THREAD_FILTER_ONLY_MESSAGES:
			requestName = "VW_Msgs";
			break;
		case ThreadFilterTable.THREAD_FILTER_ONLY_CALLS:
			requestName = "VW_Calls";
			break;
		case ThreadFilterTable.THREAD_FILTER_ONLY_SAVED:
			requestName = "VW_Favorites";
			break;
		default:
			// default is all
			requestName = "messages";
		}
		return requestName;
	}
}
