/*
 * Reuses the audio chip layout with the file name as its text and the vcard attachment icon in
 * place of the audio icon.
 */
package com.att.ui.media;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;

import com.att.android.tablet.attmessages.R;

public class InsertVCardSpan extends InsertAudioSpan {

	public InsertVCardSpan(Activity context, Uri uri, String url, Paint paint, int w, String type) {
		super(context, uri, url, w, type);
	}

	@Override
	protected String getMapKey() {
		return fileName;
	}

	@Override
	protected String getSpanText() {
		return fileName;
	}

	@Override
	protected int getSpanImageRes() {
		return R.drawable.bubble_attachment_vcard_sel;
	}
}
