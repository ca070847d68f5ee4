/*
 * Base span that draws a media attachment inline in text; subclasses supply the drawable through
 * createDrawable and a key through getCacheKey. The constructor opens the attachment stream,
 * resolves a title and scales padding by screen density. getDrawable builds the drawable, and for
 * image spans it also keeps that drawable per instance and in a shared LRU cache. draw paints the
 * drawable bottom-aligned on the line. fitToBounds and makeFramedBitmap are helpers that
 * subclasses call from createDrawable to size a bitmap and round its corners.
 */
package com.att.ui.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Logger2;
import com.att.utils.AppUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public abstract class AttachmentSpan extends ImageSpan {
    /**
     * No sizeOf override, so the LruCache counts entries: up to 1000 drawables, shared by all
     * spans.
     */
    public static LruCache<String, Drawable> drawableCache = 
            new LruCache<String, Drawable>(1000);
    public Context context;
    public Uri uri;
    public InputStream stream;
    public String source;
    public int maxCollapsedWidth;
    public int maxHeight;
    public int paddingX;
    public int paddingY;
    public int extraHeight;
    public int baselineOffset;
    public String title;
    public Drawable cachedDrawable = null;
    public static int lastCollapsedWidth; 
    public DrawableLoadTask loadTask;
    public static Drawable placeholderDrawable = null;
    
    public interface LoadCallback {
        public void onLoaded();
    }
    public AttachmentSpan(Context baseContext, Uri uri,int paddingY,
    		    int paddingX, String title, Paint paint, String attType) {
        super(baseContext, R.drawable.insert_image_frame, ALIGN_BOTTOM);
        context = com.att.encore.EncoreApplication.appContext;
        this.uri = uri;
        stream = AppUtils.openUriStream(context, uri);
        source = attType;
        this.paddingY = paddingY;
        this.paddingX = paddingX;
        // extraHeight comes from the still unscaled paddingY, so it stays in raw units while both
        // paddings are scaled below. Example: paddingY 4 gives extraHeight 6; at density 1.5
        // paddingY becomes 6, and paddingX 5 becomes 7 because the float product is truncated.
        extraHeight = (paddingY > 0) ? (paddingY + 2) : paddingY;
        // A null or empty title falls back to the Uri's last path segment.
        this.title = TextUtils.isEmpty(title) ? uri.getLastPathSegment() : title;
        maxCollapsedWidth = (int) context.getResources().getDimension(R.dimen.max_picture_collapsed_width_dp);
        maxHeight = (int) context.getResources().getDimension(R.dimen.max_picture_height_dp);
        try {
            DisplayMetrics dm = baseContext.getResources().getDisplayMetrics();
            this.paddingY *= dm.density;
            this.paddingX *= dm.density;
        } catch (NullPointerException e) {
            Logger2.errorTagged("MediaSpan", 
                    "do nothing, if there's still no activity");
        }
        // baselineOffset is the font descent, used by subclasses to shift their layers down; spans
        // built without a Paint, such as audio spans, use 0.
        if (paint != null) {
            baselineOffset = paint.getFontMetricsInt().descent;
        } else{
        	baselineOffset = 0;
        }
        
    }
    
    /**
     * Background loader whose doInBackground calls the enclosing span's createDrawable off the
     * main thread.
     */
    public final class DrawableLoadTask extends AsyncTask<Void, Void, Drawable> {
        public WeakReference<AttachmentSpan> ownerRef;
        public DrawableLoadTask(AttachmentSpan owner) {
            ownerRef = new WeakReference<AttachmentSpan>(owner);
        }


        @Override
        public final Drawable doInBackground(Void ... unused) {
            return createDrawable();
        }
        
        @Override
        public final void onPostExecute(Drawable item) {
            if (item != null) {
                AttachmentSpan owner = ownerRef.get();
            }

        }
    }
    
    public abstract String getCacheKey();
    public void prepare() {}
    public abstract Drawable createDrawable();
    /**
     * Shrinks a bW×bH bitmap to fit the area left after padding, writing the result into p; it
     * never enlarges. Example: with an area of 180×286, a 360×200 bitmap gives wRatio 0.5 and
     * hRatio 1.
     */
    public final void fitToBounds(Point p, int bW, int bH) {
        p.x = bW;
        p.y = bH;

        float wRatio = 1f;
        float hRatio = 1f;
        int baseCollapsedImgWidth = maxCollapsedWidth - 2 * paddingX;
        int baseImgHeight = maxHeight - (paddingY + extraHeight);

        if (bW > baseCollapsedImgWidth) {
            p.x = baseCollapsedImgWidth; 
            wRatio = (float) baseCollapsedImgWidth / bW;
        }
        if (bH > baseImgHeight) {
            p.y = baseImgHeight;
            hRatio = (float) baseImgHeight / bH;
        }
        // The smaller ratio is applied to the other side to keep the aspect ratio, so in the
        // example p.y becomes 0.5 × 200 = 100, giving 180×100.
        if (wRatio < hRatio) {
            p.y = (int) (wRatio * bH);
        } else if (hRatio < wRatio) {
            p.x = (int) (hRatio * bW);
        }

    }

    /**
     * Shifts the canvas so the drawable's bottom bound meets the line bottom; save and restore
     * keep the shift from reaching later text. Because getDrawable is called on every draw, spans
     * other than image spans build a new drawable each time.
     */
    @Override
    public final void draw(Canvas canvas, CharSequence text,
            int start, int end, float x, 
            int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        
        canvas.translate(x, bottom - b.getBounds().bottom);
        b.draw(canvas);
        canvas.restore();

    }
    
    /**
     * Returns the stream opened in the constructor; ImageAttachmentSpan overrides this to prefer
     * its compressed bytes.
     */
    public InputStream getInputStream() {
        return stream;
    }
    /**
     * Scales the bitmap into a new w×h ARGB bitmap with rounded corners. A rounded rectangle is
     * painted first, and SRC_IN then keeps image pixels only where that shape was painted, so the
     * corners stay transparent. The radius is 6dp rounded: density 2 gives (int)12.5 = 12.
     */
    public final Bitmap makeFramedBitmap(Bitmap bitmap, int w, int h) {
        Bitmap framed = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        Paint paint = new Paint();
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, w, h);
        RectF r = new RectF(dst);
        float radius = (int) (6 * (double) context.getResources().getDisplayMetrics().density + 0.5);
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(r, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return framed;
    }

    /**
     * For image spans, the first build is kept in cachedDrawable and also stored in drawableCache
     * under getCacheKey; all other spans call createDrawable every time.
     */
    @Override
    public final Drawable getDrawable() {
        if (lastCollapsedWidth != maxCollapsedWidth) {
            lastCollapsedWidth = maxCollapsedWidth;
        }
        String cacheKey = getCacheKey();
        Drawable result = null;
        if (this instanceof ImageAttachmentSpan) {
            try {
                result = (cachedDrawable == null) ? (cachedDrawable = createDrawable()) : cachedDrawable;
                if (result != null && !(this instanceof AudioAttachmentSpan)) {
                    drawableCache.put(cacheKey, result);
                }
            } catch (OutOfMemoryError e) {
                Logger2.errorTagged("MediaSpan", "OutOfMemoryError", e);
                Logger2.warn("MediaSpan", "getDrawable: wait failed with " +
                        "OutOfMemoryError, WE ARE USING A DEFAULT -> " +
                        "BACK_IMAGE_ID AS A PLACE HOLDER!!!!!!!!!!!!!!");
                if (null == placeholderDrawable) {
                    placeholderDrawable = 
                            context.getResources().getDrawable(R.drawable.insert_image_frame);
                }
                result = placeholderDrawable;
            }
        } else {
            result = createDrawable();
        }
        return result;
    }
}
