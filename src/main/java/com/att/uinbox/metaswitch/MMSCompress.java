/*
 * Shrinks the image attachments of an outgoing MMS so that all attachments fit a fixed budget of
 * 950 KB. compressMMS reads the attachment URLs from MessageStore, subtracts the full size of each
 * non-image from the budget, then walks the images from smallest to largest. Each image larger
 * than an equal share of what is left is re-encoded through createCompressedImageForMMS, which
 * saves the smaller copy locally and reports its size back so it can be deducted. The Uri overload
 * of getResizedImageData does its own bounded decode, scale and JPEG loop, while the String
 * overload hands the work to ATTMImageLoader.
 */
package com.att.uinbox.metaswitch;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.att.attimageloader.ATTMImageLoader;
import com.att.encore.EncoreApplication;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.utils.FileUtils;
import com.att.ui.utils.MutableInteger;
import com.att.ui.utils.Utils;
import com.att.uinbox.db.MessageStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance keeps the last compressed bytes in compressedImageData, so a run of compressMMS
 * overwrites whatever an earlier run left there; the static helpers need no instance.
 */
public class MMSCompress {


    /**
     * Both the decode loop and the JPEG loop in getResizedImageData start their counter at 1 and
     * continue only while it is below this value, so each runs at most 4 times.
     */
    public static final int NUMBER_OF_RESIZE_ATTEMPTS = 5; // max number of decode/compress attempts for an image
    /**
     * Starting JPEG quality; when an output is too large the quality is cut in proportion to the
     * overshoot and is not reset between later passes.
     */
    public static final int IMAGE_COMPRESSION_QUALITY = 95;
    private static final String TAG = "MMSCompress";

    // Holds the compressed image data
    private byte[] compressedImageData = null;



    /**
     * Integer division truncates, so 1500 bytes gives " (1KB)" and the -1 "unknown size" value
     * gives " (0KB)".
     */
    public static String getSizeInKb(int attachmentSize) {
        return " ("+ attachmentSize / 1024+"KB)";
    }

    /** Compresses the attachments for the outgoing MMS if needed.
     *
     * @param messageId - the id of the mms from the data base
     */
    public void compressMMS( long messageId)
    {
        Log.i(TAG, "CompressMMS,Start the process of the compressing");

       // 950 * 1024 = 972800 bytes shared by every attachment of the message.
       int availableSpaceForMMS = 950*1024;

        Log.i(TAG, "CompressMMS,available space for all mms " + availableSpaceForMMS);

        ArrayList<String> allAttachmentUrls;
        try {
            // If the store throws, the method returns early and no attachment is compressed.
            allAttachmentUrls = MessageStore.getInstance().getAllAttachmentUrls(messageId);
            Log.i(TAG, "CompressMMS,Number of attachments from all types "+allAttachmentUrls.size());
        } catch (UInboxException e) {
            Log.e(TAG, e);
            Log.v(TAG, "There are no urls ,exit method");
            return;
        }

        if(allAttachmentUrls!= null && !allAttachmentUrls.isEmpty()) {
            int attachmentSize;

            Map<String, Integer> imageHashMap = new HashMap<>();

            for(String url : allAttachmentUrls) {
                Log.i(TAG, "CompressMMS, get attachment url "+ url);

                // The size is -1 when no file path can be resolved, and the cast to int wraps any
                // size above Integer.MAX_VALUE.
                attachmentSize = (int) MMSCompress.getOriginalImageSize(url);
                Log.i(TAG, "CompressMMS,attachment original size "+ attachmentSize + getSizeInKb(attachmentSize));


                // Images are only collected here, keyed by URL, so a URL listed twice ends up as a
                // single entry.
                if (isImageType(url)) {

                    Log.i(TAG, "CompressMMS, attachmentSize " +getSizeInKb(attachmentSize)+"," + url);
                    imageHashMap.put(url,attachmentSize);
                    Log.i(TAG, "CompressMMS, attachment is from image type");

                } else {
                    Log.i(TAG, "CompressMMS,decreaese the attachment from the available Space For MMS");

                    Log.i(TAG, "CompressMMS,availableSpaceForMMS["+availableSpaceForMMS +getSizeInKb(availableSpaceForMMS)+ "]- attachmentSize["+attachmentSize + getSizeInKb(attachmentSize) +"]");
                    // Non-images are never compressed, so their whole size leaves the budget,
                    // which can go negative: a 1000000-byte video leaves 972800 - 1000000 =
                    // -27200, and then every image with a positive size exceeds the share.
                    availableSpaceForMMS -= attachmentSize;
                    Log.i(TAG, "CompressMMS,available Space left For MMS messages "+availableSpaceForMMS + getSizeInKb(availableSpaceForMMS));

                }
            }

            int attachmentMapSize = imageHashMap.size();

            Log.i(TAG, "CompressMMS, attachmentMapSize is "+attachmentMapSize);

            if(attachmentMapSize > 0)
            {
                // Ascending order means the smallest images are handled first.
                List<Map.Entry<String,Integer>> urlImageHashMapKeys = sortUrl(imageHashMap);

                Log.i(TAG, "CompressMMS, attachments "+urlImageHashMapKeys.toString());

                int numberOfImages = urlImageHashMapKeys.size();
                if(numberOfImages == 0)
                {
                    Log.i(TAG, "CompressMMS,number of images is 0 - return" );
                    return;
                }
                int number = 1;
                // The share is fixed once before the loop, e.g. 900000 bytes left with 3 images
                // gives 300000 per image, and each image is tested against that same figure even
                // as the deductions below lower availableSpaceForMMS.
                int limitCompressSize = availableSpaceForMMS/numberOfImages;
                Integer attachmentImageSize;
                for(Map.Entry<String,Integer> entry : urlImageHashMapKeys)
                {

                    attachmentImageSize = entry.getValue();
                    Log.i(TAG, "CompressMMS,compress image number "+ +number +" with size "+ getSizeInKb(attachmentImageSize));
                    Log.i(TAG, "CompressMMS,limit Compress Size "+ getSizeInKb(limitCompressSize));

                    // An image exactly equal to the share is kept as it is.
                    if(attachmentImageSize>limitCompressSize)//need to compress.
                    {
                        Log.i(TAG, "CompressMMS,the image is bigger than the limit so we start the compress progress");
                        Log.i(TAG, "CompressMMS,get image urlString "+ entry.getKey());
                        // The helper returns 0 on failure, in which case nothing is deducted for
                        // this image below.
                        attachmentImageSize  = createCompressedImageForMMS(entry.getKey(), limitCompressSize);

                        Log.i(TAG, "CompressMMS, image " + entry.getKey() +" COMPRESS size:"+ getSizeInKb(attachmentImageSize));

                    }else
                    {
                        Log.i(TAG, "CompressMMS,the image is small than the limit so we don't need to compress and we use the ORIGINAL size "+ getSizeInKb(attachmentImageSize));
                    }
                    // Deducts either the compressed size or the unchanged original size, so the
                    // log shows what is left after each image.
                    availableSpaceForMMS -= attachmentImageSize;
                    Log.i(TAG, "CompressMMS, space left in message "+getSizeInKb(availableSpaceForMMS));
                    numberOfImages--;

                    number++;

                }
            }

            Log.i(TAG, "CompressMMS,End the process of the compressing");
        }else {
            Log.v(TAG, "There are no urls ,exit method");
        }

    }

    /**
     * chcek if the attachment from type image- based on the MIME type
     * @param attachmentUrl- the url of the attadhment on the phone
     * @return true if the attachment MIME type contains "image", else false.
     */
    public static boolean isImageType( String attachmentUrl)
    {
        Log.i(TAG, "CompressMMS, isImageType?");
        // The extension and file name are only logged; the decision rests solely on the MIME type
        // stored in MessageStore.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(attachmentUrl);
        boolean result= false;


        Log.i(TAG, "CompressMMS, attachment extension "+fileExtension);

        // lastIndexOf returns -1 when there is no slash, so adding 1 makes the whole string the
        // file name.
        int lastIndexOfSlash = attachmentUrl.lastIndexOf("/") + 1;
        String fileName = attachmentUrl.substring(lastIndexOfSlash, attachmentUrl.length());

        Log.i(TAG, "CompressMMS, file name "+fileName);



        String mimeType = MessageStore.getInstance().getAttachmentMIMEType( attachmentUrl);
        if(!TextUtils.isEmpty(mimeType)) {
            // The match is a case-sensitive substring test, so "image/png" or "image/jpeg" counts,
            // while an empty or null type yields false.
            if (mimeType.contains("image")) {
                {
                    Log.i(TAG, "CompressMMS, this attachment if from imgae type");
                    result =  true;
                }
            }
        }
        return result;
    }

    public static long getOriginalImageSize (String mediaUrl) {

        // Stays -1 unless a size or a file path is found.
        long result = -1;
        Uri theUri = Uri.parse(mediaUrl);
        String theFileName = null;
        try {
            String scheme = theUri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                result = Utils.getImageSizeForUri(theUri);
                if (result > 0) {
                    return result;
                }
                theFileName = Utils.getImageFullPath(theUri);
                Log.d(TAG, "path=" + theFileName);
            } else {
                theFileName = theUri.getPath();
            }
        } catch (Exception e) {
            // An exception is only logged; if it came before a path was set, the empty-name branch
            // below returns -1.
            Log.e(TAG, "getOriginalImageSize", e);
        }

        if (!TextUtils.isEmpty(theFileName))
        {
            File file = new File(theFileName);
            // File.length returns 0 for a file that does not exist, so a stale path reports 0
            // rather than -1.
            result = file.length();
        }
        else
        {
            result = -1;
        }

        return result;
    }



    public static byte[] getResizedImageData(String uri,
                                             int widthLimit,
                                             int heightLimit,
                                             int byteLimit,
                                             MutableInteger imageSize) {

        // Only the parsed URI and byteLimit reach the loader, so the size of the returned bytes
        // depends on ATTMImageLoader.
        Uri imageUri = Utils.getUriFromString(uri);

        // Delegate to the image loader to produce the byte array for sending
        return ATTMImageLoader.loadBitmapToByteArrayForSending(EncoreApplication.getContext(), imageUri, byteLimit);
    }

    public static byte[] getResizedImageData(Uri mUri,
                                             int widthLimit,
                                             int heightLimit,
                                             int byteLimit,
                                             MutableInteger imageSize) {

        Log.i(TAG, "CompressMMS,getResizedImageData()");
        int originalImgWidth = -1;
        int originalImgHeight = -1;

        InputStream input = null;
        try {
            // This first pass decodes with inJustDecodeBounds, reading only the dimensions; if the
            // stream cannot be opened both stay -1.
            input = EncoreApplication.getContext().getContentResolver().openInputStream(mUri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, opt);
            originalImgWidth = opt.outWidth;
            originalImgHeight = opt.outHeight;

        } catch (FileNotFoundException e) {
            Log.e(TAG, "IOException caught while opening stream", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException caught while closing stream", e);
                }
            }
        }

        // The larger limit goes to the longer side of the image
        int maxDimen = widthLimit > heightLimit ? widthLimit : heightLimit;
        // The smaller limit is the sum minus the larger, e.g. 2048 and 1080 give maxDimen 2048 and
        // minDimen 1080.
        int minDimen = widthLimit + heightLimit - maxDimen;

        int wlimit;
        int hlimit;

        // Landscape images get the wider limit; square, portrait or unreadable (-1) images are
        // bounded 1080 wide and 2048 high.
        if (originalImgWidth > originalImgHeight)
        {
            wlimit = maxDimen;
            hlimit = minDimen;
        }
        else
        {
            wlimit = minDimen;
            hlimit = maxDimen;
        }

        //initial guess...
        float scaleFactor = 1f;
        // Shrinks by 0.75 until both sides fit, e.g. 4000x3000 against 2048x1080 steps through
        // 0.75, 0.5625, 0.421875 to 0.3164, about 1265x949; with -1 dimensions the loop does not
        // run.
        while(originalImgWidth* scaleFactor> wlimit ||  originalImgHeight* scaleFactor> hlimit) {
            scaleFactor *= 0.75f;
        }

        Log.v(TAG, "getResizedImageData: wlimit=" + wlimit + ", hlimit=" + hlimit + ", sizeLimit=" + byteLimit + getSizeInKb(byteLimit)+ ", originalImgWidth=" + originalImgWidth + ", originalImgHeight=" + originalImgHeight
                + ", initialScaleFactor=" + scaleFactor + ", mUri=" + mUri);

        int quality = IMAGE_COMPRESSION_QUALITY;

        float aspectRatio = 1f;
        ByteArrayOutputStream os = null;
        input = null;

        try {
            Bitmap bitmap = null;

            // decode the image as lower resolution to load from file - to prevent out of memory exception
            int sampleSize = 1;
            int cntTry = 1;

            BitmapFactory.Options options = new BitmapFactory.Options();
            ContentResolver resolver = EncoreApplication.getContext().getContentResolver();

            // Images within the limits are decoded as they are; larger ones are sampled down and scaled to fit
            if (1 == sampleSize && originalImgHeight <= hlimit && originalImgWidth <= wlimit)
            {
                input = resolver.openInputStream(mUri);
                options.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeStream(input, null, options);
            }
            else
            {
                // Each attempt decodes at the current sample size and scales to fit the limits
                // keeping the aspect ratio, e.g. a 4000x3000 source has ratio 1.333, 1080 * 1.333
                // = 1440 fits within 2048, so it becomes 1440x1080.
                do {
                    try {
                        input = resolver.openInputStream(mUri);
                        options.inSampleSize = sampleSize;
                        bitmap = BitmapFactory.decodeStream(input, null, options);
                        float ww = options.outWidth;
                        float hh = options.outHeight;
                        aspectRatio = ww / hh;

                        if((int)(hlimit * aspectRatio) <= wlimit)
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(hlimit*aspectRatio), hlimit, false);
                        else
                            bitmap = Bitmap.createScaledBitmap(bitmap, wlimit, (int)(wlimit/aspectRatio), false);

                    } catch (Throwable e) {
                        Log.e(TAG, e);
                        // Any Throwable, such as an OutOfMemoryError, doubles the sample size for
                        // the next attempt; the loop ends as soon as bitmap is non-null.
                        Log.w(TAG, "getResizedImageData: img too large to decode (OutOfMemoryError), may try with larger sampleSize. Curr sampleSize=" + sampleSize);
                        sampleSize *= 2;
                        cntTry++;
                    } finally {
                        try {
                            if (input != null) input.close();
                        } catch (IOException e) {
                            Log.e(TAG, e);
                        }
                        // Cleared so the next attempt opens a fresh stream from the start of the
                        // image.
                        input = null;
                    }
                } while ( bitmap == null && cntTry < NUMBER_OF_RESIZE_ATTEMPTS);
            }

            if (null == bitmap)
            {
                Log.e(TAG, "getResizedImageData return null bitmap!!!!");
                return null;
            }

            // Make sure the file is smaller than byteLimit. If it's not, compress again up to maximum
            // of NUMBER_OF_RESIZE_ATTEMPTS have been reached.
            cntTry = 1;
            // Each pass rescales from the original dimensions times the current scaleFactor,
            // encodes JPEG and, when over the limit, lowers quality proportionally and encodes
            // once more; e.g. a limit of 300000 and a 500000-byte result at 95 gives 300000 * 95 /
            // 500000 = 57.
            do
            {
                try
                {
                    // If a too large image has been loaded from the URI, then this attempt will keep compressing
                    // the image until it matches the byteLimit
                    if (originalImgWidth > wlimit || originalImgHeight > hlimit ||
                            os != null && os.size() > byteLimit)
                    {
                        int rescaledWidth = (int) (originalImgWidth * scaleFactor);
                        int rescaledHeight = (int) (originalImgHeight * scaleFactor);

                        Log.v(TAG, "getResizedImageData: retry scaling using Bitmap.createScaledBitmap: w=" + rescaledWidth + ", h=" + rescaledHeight);

                        bitmap = Bitmap.createScaledBitmap(bitmap, rescaledWidth, rescaledHeight, false);

                        if(bitmap==null)
                            return null;
                    }
                    os = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);

                    int jpgFileSize = os.size();
                    Log.v(TAG, "CompressMMS, compressing image attempt " + cntTry + " with quality " + quality + " to size " + jpgFileSize + getSizeInKb(jpgFileSize));

                    if (jpgFileSize > byteLimit)
                    {
                        quality = (byteLimit * quality) / jpgFileSize;
                        Log.v(TAG, "getResizedImageData: compress(2) w/ quality=" + quality);

                        // Take a new ByteArrayOutputStream so the retry replaces the previous output
                        os = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                    }
                }
                catch (OutOfMemoryError err)
                {
                    // An OutOfMemoryError skips the rest of the pass; os keeps the last stream
                    // that was built, and the next pass uses a scale factor 0.75 smaller.
                    Log.w(TAG, "getResizedImageData - image too big (OutOfMemoryError), will try  with smaller scale factor, cur scale factor: " + scaleFactor);
                }

                Log.v(TAG, "CompressMMS, attempt=" + cntTry +
                        " size=" + (os == null ? 0 : (os.size() + getSizeInKb(os.size()))) +
                        " width=" + (originalImgWidth*scaleFactor) +
                        " height=" + (originalImgHeight*scaleFactor) +
                        " scaleFactor=" + scaleFactor +
                        " quality=" + quality);

                scaleFactor *= 0.75f;
                cntTry++;
            } while ( (os == null || os.size() > byteLimit) && cntTry < NUMBER_OF_RESIZE_ATTEMPTS);

            // Recycling frees the pixel memory; the bitmap must not be used after this.
            bitmap.recycle();
            // imageSize reports the byte count of the returned data, or 0 when no output was
            // produced.
            if (null != imageSize)
            {
                if (null != os)
                    imageSize.value = os.size();
                else
                    imageSize.value = 0;

                Log.v(TAG, "imageSize.value " + imageSize.value + getSizeInKb(imageSize.value));
            }

            // The array is copied out before the finally block closes the stream.
            return os == null ? null : os.toByteArray();
        }
        catch (FileNotFoundException e)
        {
            // Reached when opening the stream for a decode that fits the limits fails; the retry
            // loop catches its own open failures.
            Log.e(TAG, e);
            return null;
        }
        finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e(TAG, e);
                }
            }

        }
    }



    // Compresses the image to fit the given size, saves the result locally and returns the compressed size (0 on failure)
    private int createCompressedImageForMMS(String mediaUri, int maxMmsSize)
    {
        Log.i(TAG, "createCompressedImage()");

        // The holder's value is replaced with the byte length of the returned data.
        MutableInteger imageSize = new MutableInteger(0);
        compressedImageData = null;
        ByteArrayOutputStream os = null;

        try
        {
            // The String argument selects the overload that delegates to ATTMImageLoader; a null
            // result makes the length read throw, which is caught below so the method returns 0.
            compressedImageData = getResizedImageData(mediaUri, 2048, 1080, maxMmsSize, imageSize);

            imageSize.value = compressedImageData.length;

            Log.i(TAG, "CompressMMS,image size after compressing "+getSizeInKb(imageSize.value));

            // save the compressed data locally and log the new name
            try {

                ByteArrayInputStream bis = new ByteArrayInputStream(compressedImageData);
                int lastIndexOfSlash = mediaUri.lastIndexOf("/") + 1;
                String fileName = mediaUri.substring(lastIndexOfSlash, mediaUri.length());

                Log.i(TAG, "CompressMMS, file name "+fileName);

                // A failure to save is only logged, and the compressed size is still returned.
                String newFileName = FileUtils.saveAttachmentToLocal(EncoreApplication.getContext(),fileName,bis);
                Log.i(TAG, "old file name - " +fileName+"\nnew file name - "+newFileName);
            } catch (UInboxException e) {
                Log.e(TAG, "CompressMMS", e);
            } catch (Exception e) {
                Log.e(TAG, "CompressMMS", e);
            }

            return imageSize.value;

        } catch (Exception err) {
            Log.e(TAG, err);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e(TAG, e);
                }
            }
        }
        // Reached only after an exception, so a failed compression counts as 0 bytes.
        return 0;
    }

    private List<Map.Entry<String, Integer>> sortUrl(Map<String, Integer> map)
    {

        List<Map.Entry<String, Integer>> list = new ArrayList<>(map.entrySet());

        // Sorts by size ascending with Integer.compareTo; the sort is stable, so equal sizes keep
        // the HashMap's iteration order, which has no defined order.
        Collections.sort( list,new Comparator<Map.Entry<String, Integer>>(){
            public int compare( Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2 )
            {
                return (o1.getValue()).compareTo( o2.getValue() );
            }
        });
        return list;
    }



}
