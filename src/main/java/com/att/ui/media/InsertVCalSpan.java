/*
 * Reuses the audio chip layout, but shows the bubble_vcal_text string resource instead of the file
 * name, with the vcal attachment icon.
 */
package com.att.ui.media;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;

import com.att.android.tablet.attmessages.R;

public class InsertVCalSpan extends InsertAudioSpan {

	public InsertVCalSpan(Activity context, Uri uri, String url, Paint paint, int w, String type) {
		super(context, uri, url, w, type);
	}

	@Override
	protected String getMapKey() {
		return fileName;
	}

	@Override
	protected String getSpanText() {
		return context.getResources().getString(R.string.bubble_vcal_text);
	}

	@Override
	protected int getSpanImageRes() {
		return R.drawable.bubble_attachment_vcal_sel;
	}
}
