/*
 * Audio-style row that always shows the bubble_vcal_text string with the vcal icon, while its
 * cache key stays the title passed to the constructor.
 */
package com.att.ui.media;

import android.app.Activity;
import android.net.Uri;

import com.att.android.tablet.attmessages.R;

public final class VcalAttachmentSpan extends AudioAttachmentSpan {


	public VcalAttachmentSpan(Activity context, Uri uri, 
			String title, int maxImageWidth, String attType) {
		super(context, uri, title, maxImageWidth, attType);
	}

	@Override
	public final String getCacheKey() {
		return title;
	}
	@Override
	public final String getTitle() {
		return context.getResources().getString(R.string.bubble_vcal_text);
	}
	@Override
	public final int getIconResId() {
		return R.drawable.bubble_attachment_vcal_sel;
	}
}
