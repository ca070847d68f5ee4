/*
 * Shows a recipient's avatar image. Each constructor calls the overridden inflate() after the
 * superclass constructor. inflate() adds a layout into this view and pins the avatar image to the
 * top-right corner, with its size and margins read from resource dimensions. It then installs a
 * rounded default bitmap when no default avatar has been set yet.
 */
package com.att.encore.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.cts.stub.R;

public class RecipientAvatar extends Avatar {

	public RecipientAvatar(Context context) {
		super(context);
		inflate();
	}


	public RecipientAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate();
	}


	public RecipientAvatar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate();
	}
	
	@Override
	protected void inflate() {
		Resources res = getContext().getResources();

		// Passing this as the root attaches the inflated children directly to the avatar, which is
		// why the findViewById on the next line can find the image.
		inflate(getContext(), R.layout.windowstub_addlayout, this);
		avatarImage = (ImageView) findViewById(com.att.android.tablet.attmessages.R.id.avatar_image);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				(int) res.getDimension(com.android.contacts.R.string.exporting_contact_failed_message ), // width
				(int) res.getDimension(com.android.contacts.R.string.confirm_export_title )); // height
		// setMargins takes (left, top, right, bottom), so only the top and right margins are set,
		// offsetting the image from the top-right corner.
		lp.gravity = Gravity.RIGHT | Gravity.TOP;
		lp.setMargins(0, (int)res.getDimension(com.android.contacts.R.string.exporting_contact_failed_title), (int)res.getDimension(com.android.contacts.R.string.confirm_export_message), 0);
		avatarImage.setLayoutParams(lp);
		// FIT_CENTER keeps the bitmap's aspect ratio inside the fixed width and height box.
		avatarImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Fall back to a rounded default avatar when none is set
		if(getDefaultAvatar() == null) {
			// Because of the null check, a default avatar assigned earlier is kept rather than
			// replaced.
			setDefaultAvatar(new BitmapDrawable(getRoundedCornerBitmap(BitmapFactory.decodeResource (getResources(), com.att.android.tablet.attmessages.R.drawable.recipient_default_avatar), 7, 7)));
		}
	}
}
