package com.att.ui.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.att.android.tablet.attmessages.R;
import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Base span for media attachments drawn inside a frame. Subclasses build the drawable and choose
 * the key it is cached under.
 */
public abstract class MediaSpan extends ImageSpan implements IMediaSpan {
	private static final String TAG = "MediaSpan";
	protected static final String THUMBNAIL_FILE_EXTENSION = "_thumb";
	protected static final int PLAY_BTN_ID = R.drawable.bubble_player;
	protected static final int PLAY_ICON_ID = R.drawable.icon_video_attachment_blue;
	public static final int BACK_IMAGE_ID = R.drawable.insert_image_frame;
	private static final int ROUND_DIPS = 6;
	/**
	 * Shared by all spans and keyed by getMapKey. LruCache counts entries by default, so it holds
	 * up to 1000 drawables.
	 */
	static private LruCache<String, Drawable> drawableCache = new LruCache<String, Drawable>(1000);

	private static Drawable BACK_IMAGE = null;
	/**
	 * Maximal width of the picture in the frame.
	 */
	protected int maxPictureWidth = 0;
	protected int maxPictureHeight = 0;
	protected int frameMarginTop;
	protected int paddingTop;
	/**
	 * Mime type of the embedded media
	 */
	protected String mimeType;

	/**
	 * URI to read media attachment
	 */
	protected Uri mediaUri;
	
	/**
	 * Name of the media file 
	 */
	protected String fileName;
	
	protected int frameMarginSides;
	
	protected int frameMarginBottom;

	protected static final int PICTURE_MARGIN_TOP = 4;

	protected static final int PICTURE_MARGIN_SIDES = 5;

	/**
	 * This initializer runs before the constructor body, so this field is the application context.
	 * Unqualified "context" inside the constructor is the parameter.
	 */
	protected Context context = EncoreApplication.getContext();
	
	private static int currentlyDrawnMaxWidth = 0;

	protected static void addToMap(String mediaId, Drawable d) {
		drawableCache.put(mediaId, d);
	}
	
	protected static Drawable getAtMap(String mediaId) {
		return drawableCache.get(mediaId);
	
	}
	public static void releaseMap() {
		if (drawableCache != null ) {
			drawableCache.evictAll();
		}
	}
	
	public MediaSpan(Context context, Uri mediaUri, int frameMarginTopDips, int frameMarginWidthDips, 
			String fname, Paint paint, String mime) {
		super(context, R.drawable.insert_image_frame, ALIGN_BOTTOM);
		this.mediaUri = mediaUri;
		mimeType = mime;
		frameMarginTop = frameMarginTopDips;
		frameMarginSides = frameMarginWidthDips;
		// The bottom margin is taken from the raw dip value before the density scaling below. At
		// density 2, 4 dips gives a top margin of 8 and a bottom margin of 6.
		frameMarginBottom = frameMarginTop <= 0 ? frameMarginTop : frameMarginTop + 2;
		if (fname == null) {
			// A null fname needs a non-null mediaUri.
			fileName = mediaUri.getLastPathSegment();
		} else {
			fileName = fname;
		}
		
		maxPictureWidth = (int) this.context.getResources().getDimension(R.dimen.max_picture_collapsed_width_dp);
		maxPictureHeight = (int) this.context.getResources().getDimension(R.dimen.max_picture_height_dp);

		try {
			//The size of the margins are take into consideration in pixels 
			//(So we need to transform the pixels to density independent pixels)
			//in order to decrease the gap issue between portait and 
			//landscape mode. We are using density properties.
			DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
			// The cast truncates: 5 dips at density 1.5 gives 7 pixels.
			frameMarginTop = (int)(frameMarginTopDips * displaymetrics.density);
			frameMarginSides = (int)(frameMarginWidthDips * displaymetrics.density);
		} catch (NullPointerException e) {
			//do nothing, if there's still no activity
			Log.e(TAG, "do nothing, if there's still no activity");
			
		}
		
		if (paint != null) {
			// The font descent pads the frame both above and below.
			paddingTop = paint.getFontMetricsInt().descent;
		} else {
			paddingTop = 0;
		}
	}

	@Override
	public Uri getMediaUri() {
		return mediaUri;
	}
	
	@Override
	public String getFileName() {
		return fileName;
	}
	
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * file: URIs return a bare filesystem path, as decodeFile and streamFromUri expect. Other
	 * schemes return the whole URI string.
	 */
	public String getUriString() {
		String result = mediaUri.toString();
		if (result.startsWith("file:")) {
			result = mediaUri.getPath();
		}
		return result;
	}
	
	public MediaSpan(Context context, Uri mediaUri, int frameMarginWidthDips, String fname, Paint paint, String mime) {		
		this(context, mediaUri, frameMarginWidthDips, frameMarginWidthDips, fname, paint, mime);
	}

	protected abstract Drawable createDrawable();
	protected abstract String getMapKey();
	
	/**
	 * dstW and dstH must be positive, or createBitmap throws. The source is scaled to fill the
	 * output.
	 */
	protected Bitmap getRoundedCornerBitmap(Bitmap bitmap, int dstW, int dstH) {
	    Bitmap output = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    final int color = 0xff424242;
	    final Paint paint = new Paint();
	    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	    Rect dstRect = new Rect(0, 0, dstW, dstH);
	    final RectF rectF = new RectF(dstRect);
	    float roundPx = convertDipsToPixels(context, ROUND_DIPS);

	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    // SRC_IN keeps the bitmap only where the rounded rectangle was painted. The rectangle must
	    // be drawn first.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

	    return output;
	}

	public static int convertDipsToPixels(final Context ctx, final int dips) {
	    final float scale = ctx.getResources().getDisplayMetrics().density;
	    // Rounds to the nearest pixel: 6 dips at density 0.75 gives 4.5 + 0.5, which is 5.
	    return (int) (dips * scale + 0.5f);
	}
	
	public interface SpanLoadedCallback{
		public void onSpanLoaded();
	}
	
	
	private SpanLoadedCallback mCallback ;
	
	/************************************
	 * Background task that creates the span's drawable
	 * and notifies the callback when it is done
	 */
	private final class loadImageAsync extends AsyncTask<Void, Void, Drawable> {
		private WeakReference<MediaSpan> weakSpan;
		
		public loadImageAsync(String mediaId, MediaSpan mediaSpan) {
			weakSpan = new WeakReference<MediaSpan>(mediaSpan);
		}

		@Override
		protected Drawable doInBackground(Void... params) {

			// Runs createDrawable off the main thread.
			return createDrawable();
		}
		
		@Override
		protected void onPostExecute(Drawable result) {
			if (result != null) {
				CACHED_IMAGE = result;
				MediaSpan span = weakSpan.get();
				if ((mCallback != null) && (span != null)) {
					mCallback.onSpanLoaded();
				}
			}
		}
	}
	
	loadImageAsync mImageLoaderAsync;
	public void setOnSpanLoadedCallback(SpanLoadedCallback callback){  
		mCallback = callback;
	}
	/** Holds the thumbnail generated for the specific media that
	 *  will be used as the CACHED_IMAGE icon for each message inside the MessageList 
	 */
	private Drawable CACHED_IMAGE = null;
	
	/**
	 * Spans other than FramedImageSpan build a new drawable on every call. FramedImageSpan without
	 * a callback builds once and shares the result through the map, except InsertAudioSpan. With a
	 * callback, it returns a sized placeholder and loads in the background until the loaded
	 * drawable is cached.
	 */
	@Override
	public Drawable getDrawable() {	
		Drawable b = null;
		String mediaId;
		
		// Shared by all spans, so the last span drawn sets the value.
		if (getCurrentlyDrawnMaxWidth() != maxPictureWidth) {
			setCurrentlyDrawnMaxWidth(maxPictureWidth);
		}
		
		mediaId = getMapKey();
		if (!(this instanceof FramedImageSpan)) {
			b = createDrawable();
		} else {
			if (mCallback == null) {					
				try {
					
					// Precache images and add them to the hashmap
					if (CACHED_IMAGE != null) {
						b = CACHED_IMAGE;
					} else {
						b = createDrawable();
						CACHED_IMAGE = b;
					}					
					if ((b != null)  && !(this instanceof InsertAudioSpan))
					{
						addToMap(mediaId, b);
					}
				} catch (OutOfMemoryError e) {
					Log.e(TAG, "OutOfMemoryError", e);
					
					Log.w(TAG, "getDrawable: wait failed with OutOfMemoryError, WE ARE USING A DEFAULT -> " +
							"BACK_IMAGE_ID AS A PLACE HOLDER!!!!!!!!!!!!!!");
					// Out of memory falls back to the shared frame image.
					b = getBackImage();
				}
			} else { 
				// Until the background load has cached a drawable, every call starts a new load.
				b = CACHED_IMAGE;
				if (b == null) {
					// try to read just the bounds of the file to determine its size.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					// Reads only the header for the size; no pixels are decoded.
					BitmapFactory.decodeFile(getUriString(), options);

					int width = options.outWidth;
					int height = options.outHeight;
					Point sz = new Point(0, 0);
					calculateSize(sz, width, height);
					width = sz.x;
					height = sz.y;

					// Outer size is sides*2 + width by top + height + bottom + 2*padding.
					b = new ColorDrawable(android.R.color.transparent);
					b.setBounds(0, 0, frameMarginSides * 2 + width, 
							frameMarginTop + height + frameMarginBottom + (paddingTop * 2));
					
					// There can be only one, killing the old thread if is is not finished
					if (mImageLoaderAsync != null 
							&& mImageLoaderAsync.getStatus() != AsyncTask.Status.FINISHED) {
						// Only one load runs per span; an unfinished older load is cancelled.
						mImageLoaderAsync.cancel(true);
					}
					mImageLoaderAsync = new loadImageAsync(mediaId, this);
					mImageLoaderAsync.execute();
				}
			}
		}
		return b;
	}
	
	// method used to get background image
	private Drawable getBackImage()	{
		if (BACK_IMAGE == null) {
			BACK_IMAGE = context.getResources().getDrawable(BACK_IMAGE_ID);
		}
		return BACK_IMAGE;
	}
	
	// method to convert bitmap to inputstream
	public static InputStream bitmapToInputStream(Bitmap bitmap) 
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 0 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
		
		byte[] bitmapdata = bos.toByteArray();

		return new ByteArrayInputStream(bitmapdata);

	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {

		Drawable b = getDrawable();
		canvas.save();
		// Aligns the drawable's bottom edge with the line bottom.
		int transY = bottom - b.getBounds().bottom;		
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}
		
	/** The image width should fit into the parent container */
	protected void calculateSize(Point sz, int srcWidth, int srcHeight) {
		float xDescale = (float)1.0;
		float yDescale = (float)1.0;
		sz.x = srcWidth;
		sz.y = srcHeight;
		if (sz.x > maxPictureWidth - (frameMarginSides * 2)) { 
			sz.x = maxPictureWidth - (frameMarginSides * 2);
			xDescale = (float)sz.x / (float)srcWidth;
		}
		if (sz.y > maxPictureHeight - (frameMarginTop + frameMarginBottom)) {
			sz.y = maxPictureHeight - (frameMarginTop + frameMarginBottom);
			yDescale = (float)sz.y / (float)srcHeight;
		}
		if (xDescale < yDescale) {
			sz.y = (int)(srcHeight * xDescale);
		} else if (yDescale < xDescale) {
			sz.x = (int)(srcWidth * yDescale);
		}
	}

	public InputStream getInputStream() {
		String uriString = getUriString();
		return Utils.streamFromUri(context, uriString);
	}

	public void createCompressedData() {
		return;
	}
	
	public int getDataSize(){
		return 0;
	}

	private static int getCurrentlyDrawnMaxWidth() {
		return currentlyDrawnMaxWidth;
	}

	private static void setCurrentlyDrawnMaxWidth(int currentlyDrawnMaxWidth) {
		MediaSpan.currentlyDrawnMaxWidth = currentlyDrawnMaxWidth;
	}
}
