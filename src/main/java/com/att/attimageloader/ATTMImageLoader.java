package com.att.attimageloader;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.att.logger.Log;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifDirectoryBase;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The class provides an API for loading a bitmap from a given Uri. The supported types of images
 * are JPEG and PNG.
 */
public class ATTMImageLoader {
    /**
     * The tag for the logger
     */
    private static final String TAG = ATTMImageLoader.class.getSimpleName();

    /**
     * The quality step used when reducing the size of the loaded image
     */
    private static final int QUALITY_ITEREATION = 5;
    /** The byte limit used when decoding JPEG images into a byte array. */
    private static final int THREE_MEGA = 3 * 1024 * 1024;

    /**
     * This is the number of bytes per pixel assumed when computing the JPEG sample size. It is
     * public and not final, so changing it affects every later JPEG decode.
     */
    public static int DEFAULT_PIXEL_SIZE = 4;

    /**
     * The following method loads an image from a Uri into a byteArray. The method tries to keep
     * the loaded byteArray size within the max <b>byteSize</b>.
     * 
     * @param context The context could be from activity, service, application or fragment
     * @param imageUri A Uri to load an image from
     * @param maxByteSize The maximun byte count allowed
     * @return The image represented as byte array of the requested size
     */
    public static byte[] loadBitmapToByteArray(final Context context, final Uri imageUri,
            final int maxByteSize) {
        byte[] maxImageSizeInBytes = null;
        // canStartLoading returns true when memory is too low. The budget is twice maxByteSize, so
        // a 2 MB limit needs more than 4 MB available.
        if (canStartLoading(context, maxByteSize)) {
            Log.e(TAG, "Not loading image, not enough memory");
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        final MimeTypeMap mime = MimeTypeMap.getSingleton();
        final String extension = mime.getExtensionFromMimeType(contentResolver
                .getType(imageUri));

        /*
         * Some images do not have mime type info. In this case, assuming the image is JPEG.
         */
        Bitmap bitmap;
        CompressFormat compressFormat;
        // A missing or non-PNG extension takes the JPEG path.
        if (!TextUtils.isEmpty(extension) && extension.toLowerCase(Locale.US).contains("png")) {
            bitmap = getPngBitmap(context, imageUri);
            compressFormat = CompressFormat.PNG;
        } else {
            // JPEG decoding is downsampled against the fixed 3 MB limit, not the caller's
            // maxByteSize.
            bitmap = getJpegBitmap(context, imageUri, THREE_MEGA);
            compressFormat = CompressFormat.JPEG;
        }
        if (bitmap == null) {
            Log.d(TAG, "failed to load bitmap");
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int imageByteCount = getByteCount(bitmap);
        // The uncompressed bitmap size is compared, not the encoded size. When the raw bitmap
        // fits, it is encoded once at full quality with no further size check.
        if (imageByteCount > maxByteSize) {
            /*
             * When the bitmap byte size is larger than the requested size, the image is always
             * encoded to JPEG.
             */
            compressFormat = CompressFormat.JPEG;
            final float bitmapToMaxRatio = (float)maxByteSize / (float)imageByteCount;
            // The derived quality falls as the ratio falls. For example, a 1 MB limit against a 4
            // MB bitmap gives a ratio of 0.25 and a quality of 25.
            int imageCompressionQuality = (int)(bitmapToMaxRatio * 100);
            if (imageCompressionQuality < 1) {
                imageCompressionQuality = 1;
            } else if (imageCompressionQuality > 100) {
                imageCompressionQuality = 100;
            }
            Log.d(TAG, "imageCompressionQuality " + imageCompressionQuality + "%");
            bitmap.compress(compressFormat, imageCompressionQuality, outputStream);
            if (outputStream.size() > maxByteSize) {
                ByteArrayOutputStream tempOut = null;
                do {
                    if (tempOut != null) {
                        closeOutputStream(tempOut);
                    }
                    tempOut = new ByteArrayOutputStream();
                    Log.d(TAG, "outputStream too large(" + tempOut.size() / 1024 + " kb), "
                            + "compressing " + imageCompressionQuality + "%");
                    bitmap.compress(compressFormat, imageCompressionQuality, tempOut);
                    Log.d(TAG, "compressed to " + tempOut.size() / 1024 + "kb");
                    // Quality drops by 10 while above 20 and by 1 from there on. For example, 75
                    // goes to 65, 55, 45, 35, 25, 15, then 14, 13 and so on.
                    if (imageCompressionQuality <= 20) {
                        imageCompressionQuality--;
                    } else {
                        imageCompressionQuality -= 10;
                    }
                } while (tempOut.size() > maxByteSize && imageCompressionQuality >= 0);
                if (tempOut.size() > maxByteSize) {
                    // We could not compress the image enough
                    return null;
                }
                closeOutputStream(outputStream);
                // The smaller encoding replaces the first attempt as the result.
                outputStream = tempOut;
            }
        } else {
            // PNG ignores the quality setting
            bitmap.compress(compressFormat, 100, outputStream);
        }
        // Recycling must follow all compress calls, because a recycled bitmap can no longer be
        // drawn or encoded.
        bitmap.recycle();
        maxImageSizeInBytes = outputStream.toByteArray();

        Log.d(TAG, "imageSize: \n" + " requested: " + maxByteSize / 1024 + "kb result: " +
                maxImageSizeInBytes.length / 1024 + "kb");
        return maxImageSizeInBytes;
    }
    /**
     * Loads an image from a Uri and compresses it to JPEG, lowering the quality step by step until
     * the result fits the requested size. An error is logged and nothing is loaded when there is
     * not enough memory available.
     * 
     * @param context The context could be from activity, service, application or fragment
     * @param imageUri A Uri to load an image from
     * @param maxByteSize The maximun byte count allowed
     * @return The image compress to bytes of up to the requested size in jpeg format
     */
    public static byte[] loadBitmapToByteArrayForSending(final Context context,
            final Uri imageUri,
            final int maxByteSize) {
        byte[] maxImageSizeInBytes = null;
        if (canStartLoading(context, maxByteSize)) {
            Log.e(TAG, "Not loading image, not enough memory");
            return null;
        }
        Bitmap bitmap = null;
        InputStream input = null;

        try {
            // The image is decoded at full resolution with default options, with no downsampling
            // and no rotation from metadata.
            input = context.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(
                    input, null, new BitmapFactory.Options());
        } catch (Exception e) {
            Log.e(TAG, e);
        } finally {
            closeInputConnection(input);
        }
        if (bitmap == null) {
            Log.d(TAG, "failed to load bitmap");
            return null;
        }
        int bitmapByteSize = getByteCount(bitmap);

        if (bitmapByteSize > maxByteSize) {
            // The quality starts at 95 and drops by QUALITY_ITEREATION on each pass: 95, 90, 85,
            // and so on until the encoded bytes fit or quality 0 has been tried.
            int quality = 95;
            do {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

                maxImageSizeInBytes = outputStream.toByteArray();

                closeOutputStream(outputStream);
                quality -= QUALITY_ITEREATION;
            } while (maxImageSizeInBytes.length > maxByteSize && quality >= 0);
        } else {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            maxImageSizeInBytes = outputStream.toByteArray();
            closeOutputStream(outputStream);
        }
        bitmap.recycle();

        Log.d(TAG,
                "imageSize: \n requested: " + maxByteSize / 1024 + "kb result: " +
                        maxImageSizeInBytes.length / 1024 + "kb");

        return maxImageSizeInBytes;
    }

    /**
     * The method flushes and closes the stream.
     * 
     * @param outputStream The buffer stream
     */
    protected static void closeOutputStream(ByteArrayOutputStream outputStream) {
        // Flushing and closing a ByteArrayOutputStream does not discard its buffer, so its bytes
        // stay readable afterwards.
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            // Cannot do anything
        }
    }

    /**
     * The following method loads an image from a Uri into a {@link Bitmap}. The method tries to
     * keep the loaded Bitmap size within the max <b>byteSize</b>.
     * 
     * @param context The context could be from activity, service, application or fragment
     * @param imageUri A Uri to load an image from
     * @param maxByteSize The maximun byte count allowed
     * @return The image as a Bitmap or NULL
     */
    public static Bitmap loadBitmap(final Context context, final Uri imageUri, final int maxByteSize) {
        Bitmap maxImageBitmap = null;
        if (canStartLoading(context, maxByteSize)) {
            Log.e(TAG, "Not loading image, not enough memory");
            return null;
        }
        CompressFormat compressFormat = CompressFormat.JPEG;
        ContentResolver contentResolver = context.getContentResolver();
        final MimeTypeMap mime = MimeTypeMap.getSingleton();
        final String extension = mime.getExtensionFromMimeType(contentResolver
                .getType(imageUri));

        /*
         * Some images do not have mime type info. In this case, assuming the image is JPEG.
         */
        Bitmap bitmap;
        if (!TextUtils.isEmpty(extension) && extension.toLowerCase(Locale.US).contains("png")) {
            bitmap = getPngBitmap(context, imageUri);
        } else {
            // Unlike loadBitmapToByteArray, the caller's limit drives JPEG downsampling here.
            bitmap = getJpegBitmap(context, imageUri, maxByteSize);
        }
        if (bitmap == null) {
            Log.d(TAG, "failed to load bitmap");
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int imageByteCount = getByteCount(bitmap);
        if (imageByteCount > maxByteSize) {
            final float bitmapToMaxRatio = (float)maxByteSize / (float)imageByteCount;
            // Here the quality equals the ratio. For example, a 1 MB limit against a 4 MB bitmap
            // gives a quality of 25.
            int imageCompressionQuality = (int)(bitmapToMaxRatio * 100);
            if (imageCompressionQuality < 1) {
                imageCompressionQuality = 1;
            }
            bitmap.compress(compressFormat, imageCompressionQuality, outputStream);
            if (outputStream.size() > maxByteSize) {
                ByteArrayOutputStream tempOut = outputStream;
                while (tempOut.size() > maxByteSize) {
                    if (imageCompressionQuality < 1) {
                        // We could not compress the image enough
                        return null;
                    }
                    try {
                        tempOut.close();
                        tempOut = new ByteArrayOutputStream();
                    } catch (IOException e) {
                        return null;
                    }
                    bitmap.compress(compressFormat, imageCompressionQuality, tempOut);
                    if (imageCompressionQuality <= 20) {
                        imageCompressionQuality--;
                    } else {
                        imageCompressionQuality -= 10;
                    }
                }
                if (tempOut.size() > maxByteSize) {
                    // We could not compress the image enough
                    return null;
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // Left blank
                }
                outputStream = tempOut;
            }
        } else {
            bitmap.compress(compressFormat, 100, outputStream);
        }
        byte[] maxImageSizeInBytes = outputStream.toByteArray();

        Log.d(TAG,
                "imageSize: \n requested: " + maxByteSize / 1024 + "kb result: " +
                        maxImageSizeInBytes.length / 1024 + "kb");

        // The returned bitmap is decoded again from the compressed bytes, so it carries any JPEG
        // quality loss. It is null when those bytes cannot be decoded.
        maxImageBitmap = BitmapFactory.decodeByteArray(maxImageSizeInBytes, 0,
                maxImageSizeInBytes.length);
        return maxImageBitmap;
    }

    /**
     * The method checks whether the available memory is too small to load the image, assuming
     * that loading uses at most 2 times of the image size.
     * 
     * @param context The application context
     * @param maxByteSize The maximun byte count allowed
     * @return TRUE if the app does not have enough memory to load the image to memory
     */
    private static boolean canStartLoading(Context context, int maxByteSize) {
        long availableMem = getAvailableMemoryInBytes(context);
        // 2XmaxImageSize is the memory we will use at most for loading the image
        if (availableMem <= maxByteSize * 2) {
            return true;
        }
        return false;
    }

    /**
     * The method calculates the available memory to use by the app.
     * 
     * @param context The application context
     * @return The available memory
     */
    private static long getAvailableMemoryInBytes(Context context) {
        long availableMem = 0;
        final ActivityManager activityManager =
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Java Heap allocation limit
        final int maxMemoryInMB = activityManager.getMemoryClass();
        final int maxMemoryInBytes = maxMemoryInMB * 1024 * 1024;
        Log.v(TAG, "max memory:" + maxMemoryInBytes / 1024 + " kb");

        long totalMem = Runtime.getRuntime().totalMemory();
        long freeMem = Runtime.getRuntime().freeMemory();
        long usedMemory = totalMem - freeMem;
        Log.v(TAG, "Encore is using " + usedMemory / (1024) + " kb of Memory");
        // The available memory is the per-app heap class minus what the current heap has in use.
        // For example, a class of 64 MB is 67108864 bytes, and using 20 MB leaves 44 MB.
        availableMem = maxMemoryInBytes - usedMemory;
        Log.v(TAG, "available memory " + availableMem / (1024) + " kb of Memory");
        return availableMem;
    }

    /**
     * Decodes a PNG image into an ARGB_8888 bitmap, rotated according to its metadata.
     * 
     * @param context The application context
     * @param imageUri A Uri to load an image from
     * @return The PNG image to bitmap or NULL
     */
    private static Bitmap getPngBitmap(Context context, Uri imageUri) {
        Bitmap bitmap = null;
        InputStream input = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The image is decoded at 4 bytes per pixel, which keeps the alpha channel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            Matrix originalOrientationMatrix = getRotationMatrix(contentResolver, imageUri);
            input = contentResolver.openInputStream(imageUri);
            Bitmap original = BitmapFactory.decodeStream(input, null, options);
            if (originalOrientationMatrix != null) {
                // The rotation matrix is never the identity, so createBitmap returns a new bitmap,
                // and the source can be recycled safely. Passing true filters the pixels during
                // rotation.
                bitmap = Bitmap.createBitmap(original, 0, 0,
                        original.getWidth(), original.getHeight(),
                        originalOrientationMatrix, true);
                original.recycle();
            } else {
                bitmap = original;
            }
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            Log.e(TAG, e);
        } finally {
            closeInputConnection(input);
        }
        return bitmap;
    }

    /**
     * Decodes a JPEG image, downsampling it when its pixel count exceeds the byte limit, and
     * rotates it according to its metadata.
     * 
     * @param context The application context
     * @param imageUri A Uri to load an image from
     * @param maxByteSize The maximun byte count allowed
     * @return The JPEG image to bitmap or NULL
     */
    private static Bitmap getJpegBitmap(Context context, Uri imageUri, int maxByteSize) {
        Bitmap bitmap = null;
        InputStream input = null;

        ContentResolver contentResolver = context.getContentResolver();
        try {
            Matrix originalOrientationMatrix = getRotationMatrix(contentResolver, imageUri);
            input = contentResolver.openInputStream(imageUri);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the dimensions are read here; no pixel memory is allocated.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, bounds);
            int imageWidth = bounds.outWidth;
            int imageHeight = bounds.outHeight;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Downsampling starts when the pixel count exceeds the byte limit. For example, with
            // the 3 MB limit, a 4000x3000 image gives (3145728 / 4) * 1.333 = 1048576, so the
            // expected width is 1024. The raw sample size is then 4000 / 1024 = 3.9, which is
            // raised to 4, and 4 is already a power of two. The decode therefore yields 1000x750.
            if (imageWidth * imageHeight > maxByteSize) {
                float imageRatio = (float)imageWidth / imageHeight;
                // needed sample size
                int sampleExpectedWidth = (int)Math.sqrt((maxByteSize / DEFAULT_PIXEL_SIZE)
                        * imageRatio);
                float rawSampleSize = (float)imageWidth / sampleExpectedWidth;

                // A fractional sample size is rounded up to the next whole number, so the decoded
                // width never exceeds the expected width.
                if (rawSampleSize % 1 != 0) {
                    rawSampleSize = (int)rawSampleSize + 1;
                }
                // round up to the next power of two
                options.inSampleSize = (int)Math.pow(2,
                        Math.ceil(Math.log((int)rawSampleSize) / Math.log(2)));
            }
            // The bounds-only decode has consumed the stream, so a fresh stream must be opened
            // before the real decode.
            closeInputConnection(input);
            input = contentResolver.openInputStream(imageUri);

            Bitmap original = BitmapFactory.decodeStream(input, null, options);
            if (originalOrientationMatrix != null) {
                bitmap = Bitmap.createBitmap(original, 0, 0,
                        original.getWidth(), original.getHeight(),
                        originalOrientationMatrix, true);
                original.recycle();
            } else {
                bitmap = original;
            }
        } catch (FileNotFoundException e) {
            // Left blank
        } catch (Exception e) {
            Log.e(TAG, e);
        } finally {
            closeInputConnection(input);
        }
        return bitmap;
    }

    /**
     * The method gets the rotation angle from the image metadata and creates the rotation matrix
     * suitable for the {@link Bitmap} preRotate method.
     * 
     * @param contentResolver the resolver to read the image metadata
     * @param imageUri the image Uri to load from
     * @return the matrix that should be passed to {@link Bitmap} preRotate method or NULL if no
     *         rotation needed
     */
    private static Matrix getRotationMatrix(ContentResolver contentResolver, Uri imageUri) {
        Matrix originalOrientationMatrix = null;
        InputStream input = null;

        try {
            // get original orientation
            input = contentResolver.openInputStream(imageUri);
            // Metadata is read from its own stream, because reading consumes it and the decode
            // streams are opened separately.
            Metadata metadata = ImageMetadataReader.readMetadata(input);
            // A directory without the orientation tag throws MetadataException and keeps
            // orientation 0. That maps to 0 degrees, so the search moves on to the next directory.
            int exif = 0;
            for (Directory directory : metadata.getDirectories()) {
                int orientation = 0;
                try {
                    orientation = directory.getInt(ExifDirectoryBase.TAG_ORIENTATION);
                } catch (MetadataException e) {
                }
                exif = exifToDegrees(orientation);
                // exit loop at the first directory that holds a rotation
                if (exif != 0) {
                    break;
                }
            }
            if (exif != 0) {
                Log.d(TAG, "Image roation = " + exif + " degrees");
                originalOrientationMatrix = new Matrix();
                originalOrientationMatrix.preRotate(exif);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeInputConnection(input);
        }
        return originalOrientationMatrix;
    }

    /**
     * The method calculates the bytes in the bitmap.
     * 
     * @param bitmap The bitmap
     * @return The bitmap byte count
     */
    private static int getByteCount(Bitmap bitmap) {
        // The size is rows times row stride. For example, a 1000x750 ARGB_8888 bitmap has 4000
        // bytes per row, giving 3000000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * The standard method to close the InputStream and make it do not crash when it fails
     * 
     * @param input The InputStream
     */
    private static void closeInputConnection(InputStream input) {
        // A null stream, left when opening failed, is skipped.
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The method calculates the rotation for the bitmap
     * 
     * @param exifOrientation the image exif orientation
     * @return The rotation in degrees
     */
    private static int exifToDegrees(int exifOrientation) {
        // Only the three pure rotations map to an angle. Normal, mirrored, transposed and unknown
        // values all give 0, meaning no rotation.
        return exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) ? 180
                        : exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
    }
}
