/*
 * Audio-style row that shows the passed title; its key and title overrides return that same title,
 * so it differs from AudioAttachmentSpan only in its icon.
 */
package com.att.ui.media;

import android.app.Activity;
import android.net.Uri;

import com.att.android.tablet.attmessages.R;

public final class VcardAttachmentSpan extends AudioAttachmentSpan {

	public VcardAttachmentSpan(Activity context, Uri uri, 
			 String title, int maxImageWidth, String attType) {
		super(context, uri, title, maxImageWidth, attType);
	}

	@Override
	public final String getCacheKey() {
		return title;
	}

	@Override
	public final String getTitle() {
		return title;
	}

	@Override
	public final int getIconResId() {
		return R.drawable.bubble_attachment_vcard_sel;
	}

}
