/*
 * Recipient-sized variant of AvatarView that inflates its own layout and sizes the avatar image
 * from the recipient dimensions, while keeping the parent's rounding in setAvatarImage.
 */
package com.att.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.att.android.tablet.attmessages.R;

/**
 * Avatar view shown for a recipient.
 */
public class RecipientAvatar extends AvatarView {

	/*** CONSTRUCTORS ***/
	public RecipientAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Replaces the parent's setup entirely, so groupBackground and frame are not looked up here.
	 */
	@Override
	public final void initViews() {
		Resources r = getContext().getResources();
		inflate(getContext(), R.layout.recipient_avatar, this);
			/* Avatar Image */
		avatarImage = (ImageView) this.findViewById(R.id.avatar_image);
		LayoutParams params = new LayoutParams((int)r.getDimension(R.dimen.recipient_avatar_width),
				(int)r.getDimension(R.dimen.recipient_avatar_height));
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.setMargins(0, (int)r.getDimension(R.dimen.recipient_avatar_image_margin_top),
				(int)r.getDimension(R.dimen.recipient_avatar_image_margin_right), 0);
		avatarImage.setLayoutParams(params);
		avatarImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// defaultAvatar is a static shared with AvatarView, so whichever class runs this check
		// first supplies the rounded default image that both classes then use.
		if (getDefaultAvatar() == null){
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.recipient_default_avatar);
			bitmap = roundCorners(bitmap);
			BitmapDrawable drawable = new BitmapDrawable(r, bitmap);
			setDefaultAvatar(drawable);
		}
	}


}
