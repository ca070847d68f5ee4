package com.att.ui.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;

import com.att.android.tablet.attmessages.R;
import com.att.attimageloader.ATTMImageLoader;
import com.att.logger.Log;
import com.att.ui.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Image Span is used in text of the message to show images with white and shaded frame and shadow
 */
public class FramedImageSpan extends MediaSpan {

    private static String TAG = "FramedImageSpan";

    // object to use for save image data in compressed view before using in MessagePerformer
    byte[] compressedImageData = null;
    // thread used to create compressed images data
    private Thread compressThread = null;

    public FramedImageSpan(Context context, Uri imageUri, String fileName, Paint paint, String mimeType) {
        super(context, imageUri, 4, 5, fileName, paint, mimeType);
    }

    public FramedImageSpan(Context context, String imageUriString, String fileName, Paint paint, String mimeType) {
        this(context, Utils.getUriFromString(imageUriString), fileName, paint, mimeType);
    }

    @Override
    protected String getMapKey() {
        return getUriString();
    }

    /**
     * Create drawable to use in span with applying all constants and limitations
     *
     * @return ready drawable, or the bare frame if the image could not be loaded
     */
    @Override
    protected Drawable createDrawable() {
        Log.i(TAG, "CreateDrawable: Start");

        Drawable mediaDrawable = null;
        // The display copy is loaded with a 100 * 1024 = 102400 limit, well below the 950 * 1024 =
        // 972800 used for compressed send data.
        Bitmap bitmap = ATTMImageLoader.loadBitmap(context, mediaUri, 100 * 1024);
        Drawable shadowDrawable = context.getResources().getDrawable(R.drawable.insert_image_frame);
        if (bitmap != null) {
            Drawable[] backgrounds = new Drawable[2];

            Point contentSize = new Point(0, 0);
            calculateSize(contentSize, bitmap.getWidth(), bitmap.getHeight());
            int width = contentSize.x;
            int height = contentSize.y;
            int rightX = frameMarginSides + width;
            int bottomY = frameMarginTop + height;

            Bitmap roundedCornerBitmap = getRoundedCornerBitmap(bitmap, rightX, bottomY);
            // The source bitmap is recycled as soon as the rounded copy exists, so it must not be
            // used after this line.
            bitmap.recycle();
            backgrounds[0] = new BitmapDrawable(null, roundedCornerBitmap);
            backgrounds[1] = shadowDrawable;
            mediaDrawable = new LayerDrawable(backgrounds);
            // Outer size is width + 2 * frameMarginSides wide, and height + both frame margins + 2
            // * paddingTop high. Example: width 100 and frameMarginSides 5 give 110. The frame
            // sits paddingTop below the top edge, which leaves paddingTop spare below it.
            mediaDrawable.setBounds(0, 0, frameMarginSides * 2 + width,
                    frameMarginTop + height + frameMarginBottom + paddingTop * 2);
            backgrounds[0].setBounds(frameMarginSides, frameMarginTop + paddingTop,
                    rightX, paddingTop + bottomY);
            backgrounds[1].setBounds(0, paddingTop,
                    frameMarginSides * 2 + width,
                    frameMarginTop + height + frameMarginBottom + paddingTop);
            Log.i(TAG, "CreateDrawable: End");
        }
        // If the image could not be loaded, only the frame drawable is returned.
        return mediaDrawable != null ? mediaDrawable : shadowDrawable;
    }

    @Override
    public void createCompressedData() {
        // The data is built on a background thread without synchronization. Until it finishes,
        // getInputStream falls back to the parent's stream. Each call starts another thread.
        compressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "createCompressedData: Start");
                compressedImageData = ATTMImageLoader.loadBitmapToByteArray(context, mediaUri, 950 * 1024);
                // clear thread
                compressThread = null;
                Log.i(TAG, "createCompressedData: End");
            }
        });
        compressThread.start();
    }

    @Override
    public InputStream getInputStream() {
        // prepare stream using compressed image data if any available
        InputStream inputStream = null;
        // An empty array counts as no compressed data.
        if (compressedImageData != null && compressedImageData.length > 0) {
            inputStream = new ByteArrayInputStream(compressedImageData);
        } else {
            inputStream = super.getInputStream();
        }
        return inputStream;
    }
}
