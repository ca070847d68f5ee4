package com.att.encore.views;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.att.android.tablet.attmessages.R;

/**
 * An avatar view is a ViewGroup that shows a smaller icon on top of larger icon and
 * can optionally show a "group" background behind the icon (for group conversation
 * where the message is from a 1-to-many list).
 */
public class Avatar extends FrameLayout {
    // Corner radii of the avatar's rounded rectangle
    protected static final int ROUNDED_RECT_PIXEL_TOP = 7;
    protected static final int ROUNDED_RECT_PIXEL_BOTTOM = 7;

    // Default avatar - this is the image we show when no user picture is given
    private static Drawable defaultAvatar = null;

    /**
     * These stay null until inflate runs, which is why the setters check them.
     */
    protected ImageView groupBackground = null;
    protected ImageView avatarImage = null;
    protected ImageView frame = null;

    public Avatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public Avatar(Context context) {
        super(context);
        inflate();
    }

    public Avatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate();
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, with corners rounded. The input bitmap is
     * only read.
     */
    protected static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixelsTop, int pixelsBottom) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        // The full rect uses the larger radius. Each half is then redrawn with its own radius, and
        // the union keeps the smaller rounding per half. For example, top 7 and bottom 3 give top
        // corners 7 and bottom corners 3.
        float roundPx = pixelsTop > pixelsBottom ? pixelsTop : pixelsBottom;
        paint.setAntiAlias(true);

        // Cleared to transparent so pixels outside the mask stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // Any opaque color works here, because SRC_IN keeps only the mask's alpha.
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        RectF top = new RectF(0, 0, width, height / 2.0F);
        canvas.drawRoundRect(top, pixelsTop, pixelsTop, paint);
        RectF bottom = new RectF(0, height / 2.0F, width, height);
        canvas.drawRoundRect(bottom, pixelsBottom, pixelsBottom, paint);

        // SRC_IN keeps bitmap pixels only where the mask was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /***************************************************************************************
     * Avatar view config
     ***************************************************************************************/

    /**
     * Config the avatar - show or hide the bubble, set the user's image and attributes
     *
     * @param userpic - an image to show as avatar
     */
    public void configure(Bitmap userpic, boolean isGroup) {
        setAvatarImage(userpic);
        setGroup(isGroup);
    }

    /**
     * Set the visibility of the "group background" bubble.
     * The group bubble is the large bubble that's shown behind the avatar.
     */
    public void setGroup(boolean isGroup) {
        if (groupBackground != null) {
            if (isGroup) {
                groupBackground.setVisibility(VISIBLE);
            } else {
                // INVISIBLE keeps the background's layout space, so the avatar does not move when
                // switching between group and single.
                groupBackground.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Set the displayed avatar image.
     *
     * @param userpic - Bitmap or null (to show the default avatar)
     */
    public void setAvatarImage(Bitmap userpic) {
        if (avatarImage != null) {
            if (userpic != null) {
                avatarImage.setImageBitmap(getRoundedCornerBitmap(userpic, ROUNDED_RECT_PIXEL_TOP, ROUNDED_RECT_PIXEL_BOTTOM));
            } else {
                avatarImage.setImageDrawable(getDefaultAvatar());
            }
        }
    }

    /***************************************************************************************
     * UI construction
     ***************************************************************************************/

    protected void inflate() {
        Resources res = getContext().getResources();
        inflate(getContext(), R.layout.avatar, this);

        groupBackground = (ImageView) findViewById(com.att.android.tablet.attmessages.R.id.avatar_group_bg);

        avatarImage = (ImageView) findViewById(com.att.android.tablet.attmessages.R.id.avatar_image);
        LayoutParams lp = new LayoutParams((int) res.getDimension(R.dimen.avatar_width), (int) res.getDimension(R.dimen.avatar_height));

        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.setMargins(0, (int) res.getDimension(R.dimen.avatar_image_margin_top), (int) res.getDimension(R.dimen.avatar_image_margin_right), 0);
        avatarImage.setLayoutParams(lp);
        avatarImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        frame = (ImageView) findViewById(com.att.android.tablet.attmessages.R.id.avatar_frame);
        LayoutParams lp1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.TOP | Gravity.RIGHT;
        frame.setLayoutParams(lp1);
        frame.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Draws the avatar image above the group background and the frame.
        avatarImage.bringToFront();

        // The default is built only once and reused by later instances.
        if (getDefaultAvatar() == null) {
            Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
            setDefaultAvatar(new BitmapDrawable(getRoundedCornerBitmap(defaultBitmap, ROUNDED_RECT_PIXEL_TOP, ROUNDED_RECT_PIXEL_BOTTOM)));
        }
    }

    protected static void setDefaultAvatar(Drawable defaultAvatar) {
        Avatar.defaultAvatar = defaultAvatar;
    }

    protected static Drawable getDefaultAvatar() {
        return defaultAvatar;
    }

}
