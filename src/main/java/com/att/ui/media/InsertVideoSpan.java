/*
 * Builds the inline preview for a video attachment as a three-layer drawable: the video's first
 * frame, scaled to fit and given rounded corners, or the play icon when no frame is returned; the
 * play icon centred over it; and the frame drawable drawn last, on top. The sizes and margins come
 * from MediaSpan, and the result is positioned inside the bounds that MediaSpan.draw aligns to the
 * text bottom.
 */
package com.att.ui.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;

import com.att.android.tablet.attmessages.R;
import com.att.platform.encore.PlatformUtils;

public class InsertVideoSpan extends MediaSpan {
	public final String TAG = "InsertVideoSpan";

	public InsertVideoSpan(Activity context, Uri mediaUri, String fname, Paint paint, String mime) {
		super(context, mediaUri, PICTURE_MARGIN_TOP, PICTURE_MARGIN_SIDES, fname, paint, mime);
	}

	@Override
	protected String getMapKey() {
		// The full URI string is the key, so two spans on the same URI share one key.
		return mediaUri.toString();
	}

	@Override
	protected Drawable createDrawable() {		
		Drawable []layers = new Drawable[3];
		int bmpHeight;
		int bmpWidth;		

		Bitmap firstFrame = PlatformUtils.getFirstFrame(mediaUri, 1000L);
		Drawable backImage = context.getResources().getDrawable(BACK_IMAGE_ID);
		Drawable playImage = context.getResources().getDrawable(R.drawable.play);

		// With no frame, the play icon fills both layer 0 and layer 1; it is one Drawable
		// instance, so the later layer 1 setBounds decides where it is drawn.
		if (firstFrame == null) {
			layers[0] = playImage;
			bmpHeight = layers[0].getIntrinsicHeight();
			bmpWidth = layers[0].getIntrinsicWidth();			
		} else {
			Point sz = new Point(0, 0);
			// calculateSize fits the frame inside the maximum picture size minus the margins,
			// keeping the aspect ratio.
			calculateSize(sz, firstFrame.getWidth(), firstFrame.getHeight());
			bmpWidth = sz.x;
			bmpHeight = sz.y;
			Bitmap roundedBmp = getRoundedCornerBitmap(firstFrame, bmpWidth, bmpHeight);
			layers[0] = new BitmapDrawable(null, roundedBmp);
			// getRoundedCornerBitmap drew into a new bitmap, so the source can be recycled here;
			// it must not be used after this line.
			firstFrame.recycle();
		}
		layers[1] = playImage;
		layers[2] = backImage;

		LayerDrawable ld = new LayerDrawable(layers);

		// The icon is centred in the background: for a background 100 wide and an icon 40 wide, it
		// spans x 30 to 70.
		int iconWidth = playImage.getIntrinsicWidth();
		int iconHeight = playImage.getIntrinsicHeight();

		// The background is the greatest of the image or the icon
		if (bmpWidth < iconWidth || bmpHeight < iconHeight) {
			// If either side is smaller than the icon, both sides take the icon's size: a 200x40
			// frame under a 64x64 icon gives a 64x64 image area, and the frame is stretched into
			// it.
			bmpWidth = iconWidth;
			bmpHeight = iconHeight;
		}

		// The background includes the margins
		int backgroundWidth = bmpWidth + (frameMarginSides * 2);
		int backgroundHeight = frameMarginTop + bmpHeight + frameMarginBottom;

		// The paint's descent, paddingTop, is added above and below, so the frame sits paddingTop
		// below the top of the bounds.
		ld.setBounds(0, 0, backgroundWidth, (paddingTop * 2) + backgroundHeight);
		// layer 2: the background frame
		layers[2].setBounds(0, paddingTop, backgroundWidth, paddingTop + backgroundHeight);
		// layer 0: the image frame
		layers[0].setBounds(frameMarginSides, frameMarginTop + paddingTop, frameMarginSides + bmpWidth,
				frameMarginTop + bmpHeight + paddingTop);
		// layer 1: the play icon
		layers[1].setBounds(
		   (backgroundWidth - iconWidth) / 2, 
		   ((backgroundHeight - iconHeight) / 2) + paddingTop, 
		   (backgroundWidth + iconWidth) / 2, 
		   ((backgroundHeight + iconHeight) / 2) + paddingTop);

		return ld;							
	}
}
