/*
 * Draws an attachment chip for a message span by inflating a row with an icon and text. The row is
 * measured no wider than textMaxWidth and turned into a bitmap drawable. Subclasses change only
 * the text and the icon.
 */
package com.att.ui.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public class InsertAudioSpan extends MediaSpan {

	/**
	 * Upper bound in pixels for the row, applied both to the text view and to the width measure
	 * spec.
	 */
	private int textMaxWidth;

	public InsertAudioSpan(Context context, Uri uri, String fileName, int textMaxWidth, String type) {
		super(context, uri, 0, fileName, null, type);

		this.textMaxWidth = textMaxWidth;
	}

	@Override
	protected String getMapKey() {
		return fileName;
	}

	protected String getSpanText() {
		return fileName;
	}

	protected int getSpanImageRes() {
		return R.drawable.bubble_attachment_audio_sel;
	}

	@Override
	protected Drawable createDrawable() {
		LayoutInflater layoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = layoutInflator.inflate(R.layout.audio_span_row, null);
		TextView textItem = (TextView) view.findViewById(com.att.android.tablet.attmessages.R.id.textItem);
		textItem.setTypeface(FontBindingAdapter.loadTypeface(13));
		textItem.setMaxWidth(textMaxWidth);
		textItem.setText(getSpanText());
		textItem.setCompoundDrawablesWithIntrinsicBounds(getSpanImageRes(), 0, 0, 0);
		
		view.setDrawingCacheEnabled(true);

		// Width is capped at textMaxWidth and height left free, so the bitmap takes the measured
		// size of the text within that cap.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(textMaxWidth, View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalW, totalH;
		view.measure(widthSpec, heightSpec); 
		totalW = view.getMeasuredWidth();
		totalH = view.getMeasuredHeight();
		view.layout(0, 0, totalW, totalH);

		// The drawing-cache bitmap becomes the returned drawable, with bounds equal to the
		// measured size.
		view.buildDrawingCache();
		Bitmap drawingCache = view.getDrawingCache();

		Drawable framedPicture = new BitmapDrawable(null, drawingCache);
		framedPicture.setBounds(0, 0, totalW, totalH);
		return framedPicture;
	}
}
