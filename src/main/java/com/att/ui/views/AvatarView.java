package com.att.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.att.android.tablet.attmessages.R;

/**
 * This is a view representing a user avatar.
 */
public class AvatarView extends FrameLayout {

	/*** MEMBER VARIABLES ***/
	/** Views **/
	public ImageView groupBackground = null;
	public ImageView avatarImage = null;
	public ImageView frame = null;
	/** Bitmap **/
	public static Drawable defaultAvatar;

	/*** CONSTRUCTORS ***/
	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Called from the constructor, so an override runs before the subclass's own constructor
		// body and field initializers.
		initViews();
	}

	/**
	 * Converts a rectangular bitmap into a bitmap with rounded corners, then returns.
	 * @param bitmap Bitmap to apply rounded corners to
	 * @return Bitmap with rounded corners
	 */
	static public Bitmap roundCorners(Bitmap bitmap) {
		// Returns a new bitmap and leaves the input unchanged. ARGB_8888 keeps the corners
		// transparent. A null bitmap throws at getWidth.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);
		// Corner radius of 7 px, not scaled by density.
		final float roundPx = 7;

		paint.setAntiAlias(true);
		// Clears to transparent so pixels outside the mask stay transparent after SRC_IN.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		canvas.drawRoundRect(new RectF(0, 0, width, height / 2f), roundPx, roundPx, paint); //mask the top
		canvas.drawRoundRect(new RectF(0, height / 2f, width, height), roundPx, roundPx, paint); //mask bottom

		// SRC_IN draws the source only where the mask is opaque. Only the mask's alpha matters,
		// not its grey colour.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Returns the default avatar image.
	 * @return Default avatar drawable.
	 */
	public static Drawable getDefaultAvatar() {
		// Shared by all avatar views. The first initViews call that finds it null decides which
		// image it holds.
		return defaultAvatar;
	}

	/**
	 * Sets the default avatar image.
	 * @param drawable Default avatar drawable.
	 */
	public static void setDefaultAvatar(Drawable drawable) {
		defaultAvatar = drawable;
	}

	/**
	 * Initializes the Views.
	 */
	public void initViews() {
		Resources r = getContext().getResources();
		// The layout must contain avatar_image and avatar_frame, since both are dereferenced
		// below.
		inflate(getContext(), R.layout.avatar, this);
		/* Group background */
		groupBackground = (ImageView) this.findViewById(R.id.avatar_group_bg);
		/* Avatar Image */
		avatarImage = (ImageView) this.findViewById(R.id.avatar_image);
		LayoutParams avatarImgParam = new LayoutParams((int)r.getDimension(R.dimen.avatar_width),
				(int)r.getDimension(R.dimen.avatar_height));
		avatarImgParam.gravity = Gravity.TOP | Gravity.RIGHT;
		avatarImgParam.setMargins(0, (int)r.getDimension(R.dimen.avatar_image_margin_top),
				(int)r.getDimension(R.dimen.avatar_image_margin_right), 0);
		avatarImage.setLayoutParams(avatarImgParam);
		avatarImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		/* Avatar Frame */
		frame = (ImageView) this.findViewById(R.id.avatar_frame);
		LayoutParams frameParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		frameParam.gravity = Gravity.TOP | Gravity.RIGHT;
		frame.setLayoutParams(frameParam);
		frame.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Draws the image above the frame and group background.
		avatarImage.bringToFront();
		if (getDefaultAvatar() == null){
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.avatar_default);
			bitmap = roundCorners(bitmap);
			BitmapDrawable drawable = new BitmapDrawable(r, bitmap);
			setDefaultAvatar(drawable);
		}
	}

	/**
	 * Sets the avatar for the bitmap.
	 * @param bitmap Bitmap avatar
	 */
	public void setAvatarImage(Bitmap bitmap) {
		if (avatarImage != null) {
			if (bitmap != null) {
				// Each call rounds a new copy. A null bitmap falls back to the shared default.
				avatarImage.setImageBitmap(roundCorners(bitmap));
			} else {
				avatarImage.setImageDrawable(getDefaultAvatar());
			}
		}
	}

	/**
	 * Sets the avatar to represent a group.
	 * @param group True to set it as a group, false otherwise.
	 */
	public void setGroup(boolean group) {
		if (groupBackground != null) {
			if (group) {
				groupBackground.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the layout space, so the avatar does not shift.
				groupBackground.setVisibility(View.INVISIBLE);
			}
		}
	}

}
