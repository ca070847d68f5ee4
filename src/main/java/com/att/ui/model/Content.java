package com.att.ui.model;

import android.net.Uri;

import com.att.uinbox.db.ThreadFilterContentProvider;
import com.att.uinbox.db.ThreadsContentProvider;

public class Content {
	public static final String AUTHORITY_TEST = "com.att.uinboxtest";

	public static Uri getThreadFilterContentProvider(int filter) {
		Uri requestUri;
		switch (filter) {
		case 1000:
			requestUri = ThreadsContentProvider.CONTENT_URI;
			break;
		case 1001:
			requestUri = ThreadFilterContentProvider.CONTENT_URI_VOICE;
			break;
		case 1002:
			requestUri = ThreadFilterContentProvider.CONTENT_URI_MESSAGE;
			break;
		case 1003:
			requestUri = ThreadFilterContentProvider.CONTENT_URI_CALL;
			break;
		case 1004:
			requestUri = ThreadFilterContentProvider.CONTENT_URI_SAVED;
			break;
		default:
			// default is all
			requestUri = ThreadsContentProvider.CONTENT_URI;
		}
		return requestUri;
	}

	public static String getThreadFilterViewName(int filter) {
		String requestName;
		switch (filter) {
		case 1000:
			requestName = "messages";
			break;
		case 1001:
			requestName = "VW_Voices";
			break;
		case 1002:
			requestName = "VW_Msgs";
			break;
		case 1003:
			requestName = "VW_Calls";
			break;
		case 1004:
			requestName = "VW_Favorites";
			break;
		default:
			// default is all
			requestName = "messages";
		}
		return requestName;
	}
}
