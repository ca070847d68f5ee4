package com.att.ui.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ScaledImageSpan extends ImageSpan {
	private int width;
	private int height;
	private int imageResId;
	private Drawable image;
	private Context myContext;

	/**	
	 * @param context the current context 
	 * @param imageResId the resource id of the image
	 * @param verticalAlignment the vertical alignment of the image: 
	 * ALIGN_BOTTOM or ALIGN_BASELINE
	 * @param width the desired width of the image after it is scaled
	 * @param height the desired height of the image after it is scaled
	 */
	public ScaledImageSpan(Context context, int imageResId, int verticalAlignment, 
			int width, int height) {
		super(context, imageResId, verticalAlignment);
		this.width = width;
		this.height = height;
		this.imageResId = imageResId;
		this.myContext = context;
		image = null;
	}

	/** Returns the scaled image */
	@Override
    public Drawable getDrawable() {                 
		// Loaded once and reused. The bounds are forced to width by height, so the resource's
		// aspect ratio is not kept.
		if (image == null) {
			image = myContext.getResources().getDrawable(imageResId);
			image.setBounds(0, 0, width, height);
		}
		return image;
    }
}
