/*
 * Renders an attachment as a bitmap snapshot of an inflated row that shows an icon and a title,
 * with its width capped at maxWidth. VcalAttachmentSpan and VcardAttachmentSpan reuse it by
 * overriding getTitle and getIconResId. Padding is zero and no Paint is passed, so baselineOffset
 * and extraHeight are both 0.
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

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;

public class AudioAttachmentSpan extends AttachmentSpan {
	public int maxWidth;
    public AudioAttachmentSpan(Context context, Uri uri,
    		String title, int maxImageWidth, String attType) {
        super(context, uri, 0, 0, title, null, attType);
        maxWidth = maxImageWidth;

	}
	@Override
	public final Drawable createDrawable() {
		LayoutInflater  inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewDataBinding audioSpanRowBinding = DataBindingUtil.inflate(inflater, R.layout.audio_span_row, null, false);
		View attachView = audioSpanRowBinding.getRoot();
		TextView textItem = (TextView)attachView.findViewById(R.id.textItem);
		textItem.setMaxWidth(maxWidth);
		textItem.setText(getTitle());
		textItem.setCompoundDrawablesWithIntrinsicBounds(getIconResId(), 0, 0, 0);
		
		attachView.setDrawingCacheEnabled(true);
		// Width is measured AT_MOST maxWidth, and height uses spec 0, which is UNSPECIFIED, so the
		// row takes its natural height. Layout must follow measure before the drawing cache can be
		// built.
		attachView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), 0);
		int width = attachView.getMeasuredWidth();
		int height = attachView.getMeasuredHeight();
		attachView.layout(0, 0, width, height);
		attachView.buildDrawingCache();
		Bitmap bitmap = attachView.getDrawingCache();
		Drawable result = new BitmapDrawable(null, bitmap);
		// Bounds are set to the measured size; otherwise a new Drawable has empty bounds.
		result.setBounds(0, 0, width, height);
		return result;
	}
	
	@Override
	public String getCacheKey() {
		return title;
	}
	
	public String getTitle() {
		return title;
	}
	public int getIconResId() {
		return R.drawable.bubble_attachment_audio_sel;
	}
}
