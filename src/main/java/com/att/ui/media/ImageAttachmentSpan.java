/*
 * Shows an image attachment inline as a framed thumbnail, and can prepare a smaller copy of the
 * image for sending. prepare starts a thread that re-encodes the image to fit 972800 bytes (950
 * KB) and stores the result in compressedBytes. getInputStream returns those bytes once they are
 * non-empty, and the constructor's stream until then. createDrawable separately decodes a preview
 * limited to 307200 bytes (300 KB), sizes it with fitToBounds, rounds it with makeFramedBitmap and
 * layers the frame drawable over it. The cache key is the Uri string.
 */
package com.att.ui.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.att.android.tablet.attmessages.R;
import com.att.attimageloader.BitmapLoader;
import com.att.logger.Logger2;
import com.att.utils.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class ImageAttachmentSpan extends AttachmentSpan {
    public static final int DEFAULT_VALUE = 0;
    public byte[] compressedBytes = null;

    public ImageAttachmentSpan(final Context context, final Uri uri, final String title, final Paint paint,
                               final String attType) {
        // Fixed padding of 5 horizontally and 4 vertically, before density scaling.
        super(context, uri, 4, 5, title, paint, attType);
    }

    @Override
    public final void prepare() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Logger2.info("FramedImageSpan", "createCompressedData: Start");
                // Starting quality; it stays 1 when the scaled quality computed below truncates to
                // less than 1.
                int quality = 1;
                byte[] bytes = null;
                // When hasMemoryFor returns true, nothing is decoded, bytes stays null and
                // getInputStream keeps using the original stream.
                if (BitmapLoader.hasMemoryFor(context, 972800)) {
                    Logger2.errorTagged("ATTMImageLoader", context.getString(R.string.no_memory));
                } else {
                    ContentResolver contentResolver = context.getContentResolver();
                    String extension = MimeTypeMap.getSingleton()
                            .getExtensionFromMimeType(contentResolver.getType(uri));
                    Bitmap bitmap;
                    Bitmap.CompressFormat format;
                    // The extension comes from the content's MIME type. PNG images are decoded
                    // whole; all other types go through decodeSampledBitmap.
                    if (!TextUtils.isEmpty(extension)
                            && extension.toLowerCase(Locale.US).contains("png")) {
                        bitmap = BitmapLoader.decodeBitmap(context, uri);
                        format = Bitmap.CompressFormat.PNG;
                    } else {
                        bitmap = BitmapLoader.decodeSampledBitmap(context, uri, 3145728);
                        format = Bitmap.CompressFormat.JPEG;
                    }
                    if (bitmap == null) {
                        Logger2.debugTagged("ATTMImageLoader", context.getString(R.string.failed_load_bitmap));
                    } else {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // This is the in-memory size, not the file size: a 1000×1000 ARGB_8888
                        // bitmap has 4000 row bytes, so 4,000,000.
                        int attachmentSize = bitmap.getHeight() * bitmap.getRowBytes();
                        Logger2.info("ATTMImageLoader", "loadBitmapToByteArray, attachmentSize "
                                + AppUtils.getSizeInKbText(attachmentSize) + ", max size: " + 972800
                                + ", type: " + extension);
                        // Over the limit, the image is re-encoded as JPEG even if it was PNG. The
                        // starting quality is the limit over the size as a percent: 972800 /
                        // 4,000,000 × 100 = 24.32, truncated to 24, then kept within 1 to 100.
                        if (attachmentSize > 972800) {
                            // too large: recompress as JPEG with a quality scaled to the size limit
                            Bitmap.CompressFormat jpegFormat = Bitmap.CompressFormat.JPEG;
                            int scaledQuality = (int) ((double) 972800 / attachmentSize * 100.0);
                            if (scaledQuality >= 1) {
                                if (scaledQuality > 100) {
                                    quality = 100;
                                } else {
                                    quality = scaledQuality;
                                }
                            }
                            Logger2.debugTagged("ATTMImageLoader", "imageCompressionQuality " + quality + "%");
                            bitmap.compress(jpegFormat, quality, outputStream);
                            int size = outputStream.size();
                            if (size > 972800) {
                                ByteArrayOutputStream retryStream = null;
                                // Quality drops by 10 while above 20 and by 1 from 20 down (24,
                                // 14, 13, 12 and so on) until the output fits or quality reaches
                                // 0. Each pass closes the previous retry stream and keeps its size
                                // only for the log.
                                do {
                                    if (retryStream != null) {
                                        size = retryStream.size();
                                        try {
                                            retryStream.flush();
                                            retryStream.close();
                                        } catch (IOException e) {
                                        }
                                    }
                                    retryStream = new ByteArrayOutputStream();
                                    if (quality <= 20) {
                                        quality--;
                                    } else {
                                        quality -= 10;
                                    }
                                    Logger2.debugTagged("ATTMImageLoader", "outputStream too large("
                                            + AppUtils.getSizeInKbText(size) + "), compressing " + quality + "%");
                                    bitmap.compress(jpegFormat, quality, retryStream);
                                    Logger2.debugTagged("ATTMImageLoader",
                                            "compressed to " + AppUtils.getSizeInKbText(retryStream.size()));
                                } while (retryStream.size() > 972800 && quality > 0);
                                try {
                                    outputStream.flush();
                                    outputStream.close();
                                } catch (IOException e) {
                                }
                                // If even the last try is too large, bytes stays null and
                                // getInputStream falls back to the original stream.
                                if (retryStream.size() > 972800) {
                                    try {
                                        retryStream.flush();
                                        retryStream.close();
                                    } catch (IOException e) {
                                    }
                                } else {
                                    outputStream = retryStream;
                                    bitmap.recycle();
                                    bytes = outputStream.toByteArray();
                                    Logger2.debugTagged("ATTMImageLoader", "imageSize: \n requested: " + 950
                                            + "kb result: " + bytes.length / 1024 + "kb");
                                }
                            } else {
                                bitmap.recycle();
                                bytes = outputStream.toByteArray();
                                Logger2.debugTagged("ATTMImageLoader", "imageSize: \n requested: " + 950
                                        + "kb result: " + bytes.length / 1024 + "kb");
                            }
                        } else {
                            // Within the limit, a non-PNG image is re-encoded as JPEG at quality
                            // 100. A PNG is not written at all, so bytes is an empty array and
                            // getInputStream treats it as absent.
                            if (format != Bitmap.CompressFormat.PNG) {
                                bitmap.compress(format, 100, outputStream);
                            }
                            bitmap.recycle();
                            bytes = outputStream.toByteArray();
                            Logger2.debugTagged("ATTMImageLoader", "imageSize: \n requested: " + 950
                                    + "kb result: " + bytes.length / 1024 + "kb");
                        }
                    }
                }
                // Assigned from the background thread once the work ends; callers of
                // getInputStream before then get the original stream.
                compressedBytes = bytes;
                Logger2.info("FramedImageSpan", "createCompressedData: End");
            }
        }).start();
    }

    @Override
    public final Drawable createDrawable() {
        Logger2.info("FramedImageSpan", "CreateDrawable: Start");
        Bitmap bitmap;
        // Same memory gate as prepare, with the 307200-byte preview limit; a true result leaves
        // bitmap null, so only the frame drawable is returned.
        if (BitmapLoader.hasMemoryFor(context, 307200)) {
            Logger2.errorTagged("ATTMImageLoader", context.getString(R.string.no_memory));
            bitmap = null;
        } else {
            // The preview is always round-tripped through JPEG, whatever the source format.
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            ContentResolver contentResolver = context.getContentResolver();
            String extension = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(contentResolver.getType(uri));
            Bitmap loaded;
            if (!TextUtils.isEmpty(extension)
                    && extension.toLowerCase(Locale.US).contains("png")) {
                loaded = BitmapLoader.decodeBitmap(context, uri);
            } else {
                loaded = BitmapLoader.decodeSampledBitmap(context, uri, 307200);
            }
            if (loaded != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int size = loaded.getHeight() * loaded.getRowBytes();
                byte[] bytes;
                // Example: an 800×600 ARGB_8888 bitmap is 1,920,000 bytes, so quality is (int)16.0
                // = 16, floored at 1. If the JPEG still exceeds 307200 bytes, the preview_thumb
                // resource is shown instead.
                if (size > 307200) {
                    int quality = (int) ((double) 307200 / size * 100.0);
                    loaded.compress(format, quality < 1 ? 1 : quality, outputStream);
                    if (outputStream.size() > 307200) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                        }
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.preview_thumb);
                    } else {
                        bytes = outputStream.toByteArray();
                        Logger2.debugTagged("ATTMImageLoader", "imageSize: \n requested: " + 300
                                + "kb result: " + bytes.length / 1024 + "kb");
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } else {
                    loaded.compress(format, 100, outputStream);
                    bytes = outputStream.toByteArray();
                    Logger2.debugTagged("ATTMImageLoader", "imageSize: \n requested: " + 300
                            + "kb result: " + bytes.length / 1024 + "kb");
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } else {
                Logger2.debugTagged("ATTMImageLoader", context.getString(R.string.failed_load_bitmap));
                bitmap = null;
            }
        }
        Drawable back = context.getResources().getDrawable(
                R.drawable.insert_image_frame);

        // Without a bitmap, only the frame drawable is returned, and no bounds are set on it here.
        if (bitmap == null) {
            return back;
        }
        Drawable attachDrawable[] = new Drawable[2];
        Point p = new Point(0, 0);
        // fit the bitmap into the maximum bounds, keeping its aspect ratio
        fitToBounds(p, bitmap.getWidth(), bitmap.getHeight());
        // The framed bitmap is p.x+paddingX by p.y+paddingY, but layer 0 is bounded to p.x by p.y,
        // so it is scaled down when drawn.
        Bitmap framed = makeFramedBitmap(bitmap, p.x + paddingX,
                p.y + paddingY);
        // The source can be recycled here because makeFramedBitmap drew it into a new bitmap.
        bitmap.recycle();
        attachDrawable[0] = new BitmapDrawable(null, framed);
        attachDrawable[1] = back;

        // LayerDrawable draws in array order, so the frame in layer 1 is painted over the image.
        // Example with p 180×100, paddingX 10, paddingY 8, extraHeight 6 and baselineOffset 5:
        // outer bounds 200×124, image at (10,13)-(190,113), frame at (0,5)-(200,119).
        Drawable drawable = new LayerDrawable(attachDrawable);
        drawable.setBounds(0, 0, p.x + 2 * paddingX, p.y + paddingY + extraHeight + 2 * baselineOffset);

        // framed image
        attachDrawable[0].setBounds(paddingX, paddingY + baselineOffset, p.x + paddingX, p.y + paddingY + baselineOffset);

        // back
        attachDrawable[1].setBounds(0, baselineOffset, p.x + 2 * paddingX, p.y + paddingY
                + extraHeight + baselineOffset);
        Logger2.info("FramedImageSpan", "CreateDrawable: End");

        return drawable;
    }

    /**
     * Prefers the compressed bytes from prepare, wrapping them in a new stream on each call; an
     * empty or null array falls back to the constructor's stream.
     */
    @Override
    public final InputStream getInputStream() {
        if (compressedBytes != null && compressedBytes.length > 0){
            return new ByteArrayInputStream(compressedBytes);
        }
        return stream;
    }

    @Override
    public final String getCacheKey() {
        return uri.toString();
    }
}
