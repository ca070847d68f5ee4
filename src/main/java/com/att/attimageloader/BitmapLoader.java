package com.att.attimageloader;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.att.logger.Logger2;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifDirectoryBase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes content Uris into bitmaps and applies the EXIF rotation when one is found. Failures are
 * logged and give null.
 */
public final class BitmapLoader {

    private static final String TAG = "ATTMImageLoader";

    /**
     * Test if available memory is at most twice the suggested bitmap size.
     *
     * @param context       The context of the calling application
     * @param bitmapSize    The size of the Bitmap in bytes
     * @return true         if available memory does not exceed twice the bitmap size
     */
    public static boolean hasMemoryFor(Context context, int bitmapSize) {
        ActivityManager am
                = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memory = am.getMemoryClass();
        // getMemoryClass is in megabytes, so this converts it to bytes.
        int maxMemory = memory * 1024 * 1024;
        Logger2.verbose(TAG, new StringBuilder("max memory:").append(maxMemory / 1024).append(" kb").toString());
        // Heap in use by this process is the allocated heap minus its free part.
        long actual = ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
        Logger2.verbose(TAG, new StringBuilder("Encore is using ").append(actual / 1024).append(" kb of Memory").toString());
        long availableMemory = maxMemory - actual;
        Logger2.verbose(TAG, new StringBuilder("available memory ").append(availableMemory / 1024).append(" kb of Memory").toString());
        // True means memory is tight. Example: with a 256 MB class and 200 MB used, 56 MB is left;
        // a 30 MB bitmap needs 60 MB, so this returns true.
        return (availableMemory <= 2 * bitmapSize);
    }

    /**
     * Quietly close an input stream.
     *
     * @param input  The input stream to close
     */
    public static void closeQuietly(final InputStream input) {
        // Null is allowed and ignored, and errors while closing are swallowed.
        if(input == null) return;
        try {
            input.close();
        } catch (IOException e) {
            // no op
        }
    }

    /**
     * Decodes a bitmap from a contents Uri.  This method will do its best
     * to scale the bitmap if it is too large for memory.
     *
     * @param context   The application context to use for image decoding
     * @param uri       The URI to decode the bitmap from
     * @param maxPixels The maximum file size in pixels to allow
     * @return decoded bitmap
     */
    public static Bitmap decodeSampledBitmap(final Context context, final Uri uri, final int maxPixels) {

        ContentResolver resolver = context.getContentResolver();
        Bitmap resultBitmap = null;
        InputStream inputStream = null;
        try {
            // Orientation is read through its own stream, so the decode streams below start at
            // byte zero.
            Matrix matrix = getRotationMatrix(resolver, uri);
            inputStream = resolver.openInputStream(uri);

            // Decode image size from stream
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, but it
            // consumes the stream.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);

            int width = options.outWidth;
            int height = options.outHeight;

            // Fresh options, so inJustDecodeBounds is off for the real decode.
            options = new BitmapFactory.Options();

            // Example: 4000x3000 with maxPixels 4,000,000. maxPixels / 4 is integer division and
            // gives 1,000,000; times 4/3 and square-rooted, that gives finalWidth 1154. 4000/1154
            // is 3.47, which is raised to 4.47 and truncated to 4. Its log2 is 2, so inSampleSize
            // is 4 and the result is 1000x750. The sample size is always a power of two.
            if (width * height > maxPixels) {
                double scaleFactor = (width * 1.0) / height;
                int finalWidth = (int) Math.sqrt(maxPixels / 4 * scaleFactor);
                double inSampleSize = (width * 1.0) / finalWidth;
                options.inSampleSize = (int) Math.pow(2, Math.ceil(Math.log((int) ((inSampleSize % 1 == 0) ? inSampleSize
                        : (inSampleSize + 1.0))) / Math.log(2)));
            }

            // Reopened because the bounds pass consumed the first stream.
            closeQuietly(inputStream);
            inputStream = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            // If decoding failed, bitmap is null; with a matrix the next call throws and the
            // method returns null.
            if (matrix != null) {
                resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The rotated copy is a separate bitmap, so the unrotated source is released at
                // once.
                bitmap.recycle();
            } else {
                resultBitmap = bitmap;
            }
        } catch (FileNotFoundException fnfe) {
            Logger2.errorTagged(TAG, fnfe);
        } catch (Exception e) {
            Logger2.errorTagged(TAG, e);
        } finally {
            closeQuietly(inputStream);
        }
        return resultBitmap;
    }

    /**
     * Decodes a bitmap from a contents Uri.
     *
     * @param context   The application context to use for image decoding
     * @param uri       The URI to decode the bitmap from
     * @return decoded bitmap
     */
    public static Bitmap decodeBitmap(final Context context, final Uri uri) {
        InputStream in = null;
        Bitmap resultBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Full-size decode with no sampling, at 4 bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;

        ContentResolver resolver = context.getContentResolver();

        try {
            Matrix matrix = getRotationMatrix(resolver, uri);
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (matrix != null) {
                resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
            } else {
                resultBitmap = bitmap;
            }
        } catch (FileNotFoundException fnfe) {
            Logger2.errorTagged(TAG, fnfe);
        } catch (Exception e) {
            Logger2.errorTagged(TAG, e);
        } finally {
            closeQuietly(in);
        }
        return resultBitmap;
    }

    /**
     * Returns a rotation for the first metadata directory whose orientation tag is 6, 3 or 8, and
     * null otherwise. Read errors also give null, leaving the image unrotated.
     */
    public static Matrix getRotationMatrix(ContentResolver resolver, Uri uri) {

        InputStream is = null;
        Matrix matrix = null;
        try {
            is = resolver.openInputStream(uri);
            Iterable<Directory> directories = ImageMetadataReader.readMetadata(is, -1L).getDirectories();

            for (Directory directory : directories) {
                int orientationTag;
                try {
                    orientationTag = directory.getInt(ExifDirectoryBase.TAG_ORIENTATION);
                } catch (MetadataException exception) {
                    Logger2.debugTagged(TAG, "MetadataException e = " + exception);
                    // A directory without the tag counts as no rotation.
                    orientationTag = 0;
                }

                // Only these three values rotate. Any other value, including the mirrored
                // orientations, is treated as none.
                int rotationAngleDegrees = 0;
                if (orientationTag == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotationAngleDegrees = 90;
                } else if (orientationTag == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotationAngleDegrees = 180;
                } else if (orientationTag == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotationAngleDegrees = 270;
                }

                if (rotationAngleDegrees != 0) {
                    Logger2.debugTagged(TAG, "Image roation = " + rotationAngleDegrees + " degrees");
                    matrix = new Matrix();
                    matrix.preRotate(rotationAngleDegrees);
                    // The first rotating directory wins, and later ones are not read.
                    break;
                }
            }

        } catch (Exception exception) {
            Logger2.errorTagged(TAG, exception.getMessage());
        } finally {
            closeQuietly(is);
        }

        return matrix;
    }

}
