package com.att.uinbox.metaswitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.att.android.tablet.attmessages.R;
import com.att.attimageloader.BitmapLoader;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * Helper class used to compress image
 */

public final class MmsImageCompressor {
    private static final String LOG_SWITCHER = "MMSCompress";

    /**
     * Returns the size in bytes of the image at the given path or content uri.
     *
     * @param imagePath   imageuri to be requested
     *
     * @return long size of the image, -1 if it is unknown
     */
    public static long getOriginalImageSize(String imagePath) {
        // -1 is returned for an empty path and when no size can be worked out.
        long originalSize = -1;
        if (TextUtils.isEmpty(imagePath)) {
            return originalSize;
        }
        Uri origUri = Uri.parse(imagePath);
        String imageUrl = null;
        try {
            if ("content".equals(origUri.getScheme())) {
                // For content URIs, the provider's reported size is tried first; if it is not
                // positive, the URI is resolved to a file path instead.
                long size = AppUtils.getFileSizeFromUri(origUri);
                if (size > 0) {
                    return size;
                } else {
                    imageUrl = AppUtils.getFilePathFromUri(origUri);
                    Logger2.debugTagged(LOG_SWITCHER, "path=" + imageUrl);
                }
            } else {
                imageUrl = origUri.getPath();
            }
        } catch (Exception e) {
            // When the scheme is content, an exception leaves imageUrl null, so -1 is returned.
            Logger2.errorTagged(LOG_SWITCHER, "getOriginalImageSize", e);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // File.length returns 0 for a file that does not exist, so a bad path gives 0 rather
            // than -1.
            return new File(imageUrl).length();
        }

        return originalSize;
    }

    /**
     * Takes input size of image in bytes and the filepath of a image. This method will compress the image
     * as JPEG until it matches the input size requirement.
     *
     * @param size image size in bytes
     * @param imagePath path of the image to be compressed
     * @return byte array of image content that correspons to requested size, null on error
     */

    public static byte[] compressImage(int size, final String imagePath) {
        byte[] data = null;
        int fullQuality = 100;// do not compress
        int stepDown = 5; // compression rate
        int startQuality = 95;

        Uri uri = AppUtils.getUriFromString(EncoreApplication.appContext, imagePath);
        Context context = EncoreApplication.appContext;

        // The method gives up and returns null whenever BitmapLoader.hasMemoryFor reports true for
        // the requested size.
        if (BitmapLoader.hasMemoryFor(context, size)) {
            Logger2.errorTagged("ATTMImageLoader", context.getString(R.string.no_memory));
            return null;
        }
        // Get the bitmap, required for compression
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // The bitmap is decoded with default options, so it is not scaled down before
            // compression.
            bitmap = BitmapFactory.decodeStream(in, null, new BitmapFactory.Options());
        } catch (Exception ex) {
            Logger2.errorTagged("ATTMImageLoader", ex);
        } finally {
            BitmapLoader.closeQuietly(in);
        }

        // If no bitmap is found, we have an error here
        if (bitmap == null) {
            Logger2.debugTagged("ATTMImageLoader", context.getString(R.string.failed_load_bitmap));
            return null;
        }

        // rather than loading into memory we calculate the
        // bytes which would have been loaded
        // this approach relies on height and row bytes being accurate

        int originalBytesPerRow = bitmap.getRowBytes();
        // each row has n bytes, * the amount rows == total bytes
        int originalSize = originalBytesPerRow * bitmap.getHeight();

        // The check compares the uncompressed size in memory with the limit; for example, 1000
        // rows of 4000 bytes is 4,000,000 bytes. Only images over the limit go through the loop.
        if (originalSize > size) {
            // indicates we want to compress

            int requiredAmount = size;
            int imageSize = 0;
            // Quality drops by 5 on each pass, giving 95, 90, 85 and so on, until the JPEG fits in
            // size bytes or quality zero has been tried.
            int quality = startQuality;

            // attempt to keep looping, decrease the compression rate (quality decreasing)
            // until the image size falls below requirement
            do {

                // Each pass starts a new stream, so data only ever holds the result of the latest
                // pass.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // compress
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

                // copy into data
                data = baos.toByteArray();
                imageSize = data.length;
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException ex) {
                    // ignored
                }

                // The quality is lowered after the size check value is taken, so the result held
                // in data always comes from the quality used in that pass.
                quality = quality - stepDown;

            } while (imageSize > requiredAmount && quality >= 0);

        } else {
            // don't compress

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // compress
            bitmap.compress(Bitmap.CompressFormat.JPEG, fullQuality, baos);

            // copy into data
            data = baos.toByteArray();
            try {
                baos.flush();
                baos.close();
            } catch (IOException ex) {
                // ignored
            }
        }

        // important recycle the bitmap! This frees it for GCing
        bitmap.recycle();
        // The sizes are logged in whole kilobytes using integer division, so 1500 bytes shows as
        // 1kb.
        Logger2.debugTagged("ATTMImageLoader", "imageSize: " + "\n"
                + " requested: " + size / 1024 + "kb"
                + " result: " + data.length / 1024 + "kb");
        return data;
    }



}
