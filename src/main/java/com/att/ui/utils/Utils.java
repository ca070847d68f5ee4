/*
 * Static helpers shared across the messaging UI, covering opening links, splitting strings,
 * checking storage and temp files, loading, scaling and rotating images from content or file URIs,
 * highlighting search terms in text, formatting phone numbers, building an MMS PDU body from a
 * stored message, and unit conversions. Image loading chains together: streamFromUri opens the
 * source, getImageFullPath and getImageOrientation read the media database or EXIF, and
 * getRotatedImage applies the angle. The only shared mutable state is two static fields: the
 * cached display density set by getDefaultDensity, and a cached display string used when renaming
 * web-message senders. getEncryptionKey and createRandom128bitKey write generated keys to a
 * private file or to settings.
 */
package com.att.ui.utils;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AtomicFile;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.encore.EncoreApplication;
import com.att.encore.R;
import com.att.encore.smil.parser.ParsedSmilData;
import com.att.encore.smil.parser.SmilElement;
import com.att.encore.smil.parser.SmilHandler;
import com.att.logger.Log;
import com.att.ui.UInboxException;
import com.att.ui.data.Attachment;
import com.att.uinbox.db.MessageStore;
import com.att.uinbox.metaswitch.ATTMessagesSettings;
import com.att.uinbox.syncmanager.PlatformController;
import com.google.android.mms.ContentType;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

/**
 * Static utility methods
 *
 */
public class Utils {
    private static final String TAG = "Utils";

    public static final int IMAGE_COMPRESSION_QUALITY = 80;

    public static final CharSequence NEW_LINE = "\n";
    public static final char NEW_LINE_CHAR = NEW_LINE.charAt(0);
    public static final String SD_NOT_AVAILABLE = "unmouted";

    public static final int KEY_CONTEXT = 0;
    public static final int KEY_ATTACHMENT = 1;
    public static final String ENCRYPTION_FILENAME = "EncoreEncryptDat";
    public static final String FORWARD_MESSAGE_FILE_NAME = "vm";

    /**
     * Set only by getDefaultDensity and read by getDisplayDensity. It stays 0 until an activity
     * has called getDefaultDensity.
     */
    private static float displayDensity = 0;

    /**
     * Loaded lazily from resources on the first call to replaceNameMetaswitchCharsWithViewChars
     * and then reused for the rest of the process.
     */
    private static String mWebMessages = null;
    /**
     * Returned by extractNameForVcard when no usable name can be found in the card.
     */
    private static final String STRING_NO_CONTACT_NAME = "Contact";

    /**
     * Capture groups 2, 3 and 4 hold the three-digit area code, the three-digit prefix and the
     * four-digit line number. An optional leading +1 and a trailing extension are accepted, but
     * formatPhoneNumberToString drops both.
     */
    private static final Pattern US_PHONE_REGEX = Pattern.compile("(\\+?1[\\s\\-]?)?\\(?([0-9]{3})\\)?[-. ]*([0-9]{3})[-. ]*([0-9]{4})(\\s*(x|ext)\\.?\\s*([0-9]+))?");

    /**
     * Starts an ACTION_VIEW intent. The URL is passed through fixUrlPrefix first, so bare host
     * names open as http links.
     */
    public static void openLinkInBrowser(String url, Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(fixUrlPrefix(url)));
        context.startActivity(i);
    }

    /**
     * Same as the Context variant, except the browser is started for a result, so the activity
     * gets onActivityResult with requestCode when the user returns.
     */
    public static void openLinkInBrowser(String url, Activity activity, int requestCode) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(fixUrlPrefix(url)));
        activity.startActivityForResult(i, requestCode);
    }

    private static String fixUrlPrefix(String url) {
        if (url != null) {
            String prefix = "http://";
            String prefixs = "https://";
            if (!url.startsWith(prefix) && !url.startsWith(prefixs)) {
                return prefix + url;
            }
        }
        return url;
    }

    /**
     * Split list of string
     *
     * @param list      string list to split
     * @param separator separator
     * @return vector of splitted strings
     */
    public static Vector<String> getSplittedItemList(String list, String separator) {
        Vector<String> result = new Vector<String>();
        if (list != null) {
            try {
                // The separator is a regular expression, so characters such as "." or "|" must be
                // escaped by the caller. An invalid pattern is caught below and leaves the result
                // empty.
                String[] split = list.split(separator);
                for (int i = 0; i < split.length; i++) {
                    if (TextUtils.isEmpty(split[i]) == false) {
                        // Empty pieces and repeats are dropped and the first-seen order is kept.
                        // For example, "a,,b,a" split on "," yields [a, b].
                        if (result.contains(split[i]) == false) {
                            result.add(split[i]);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getSplittedItemList", e);
            }
        }
        return result;
    }

    /**
     * Method checks if external storage is accessible.
     *
     * @return true if external storage is accessible and false in other case
     */
    public static boolean isExternalStorageAccessible() {
        // Only MEDIA_MOUNTED counts as accessible. A card mounted read-only, or one that is absent
        // or shared, makes this return false.
        String state = Environment.getExternalStorageState();
        boolean result = true;

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.v(TAG, "Cannot access External Storage, SD Card state is " + state);
            result = false;
        }

        return result;
    }

    /**
     * Returns bytes free on the primary external storage, as the free block count times the block
     * size.
     */
    public static long getSDcardFreeSpace() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());

        @SuppressWarnings("deprecation")
        long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long availableBlocks = stat.getFreeBlocks();
        // Both factors are long, so large volumes do not overflow int arithmetic.
        long external_memory_left = availableBlocks * blockSize;
        return external_memory_left;
    }

    @SuppressWarnings("deprecation")
    public static long getPhoneMemoryFreeSpace() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // Uses available blocks, meaning those usable by apps, on the data partition, rather than
        // all free blocks.
        long availableBlocks = stat.getAvailableBlocks();
        long internal_memory_left = availableBlocks * blockSize;
        return internal_memory_left;
    }

    /**
     * Returns true when the temp directory does not exist. Otherwise it returns whether the
     * directory itself was removed.
     */
    public static boolean deleteTmpFiles() {
        boolean result = true;
        File tmpDir = new File(Environment.getExternalStorageDirectory() + "/Encore/tmp");
        if (tmpDir.exists() && tmpDir.isDirectory()) {
            File[] files = tmpDir.listFiles();
            // Only entries directly inside the directory are deleted. A subdirectory that still
            // has contents fails to delete and then also keeps the parent from being removed.
            for (File f : files) {
                if (f.delete()) {
                    Log.v(TAG, "tmp file deleted");
                }
            }
            result = tmpDir.delete();
        }
        return result;
    }

    /**
     * Retrieves a Bitmap from the media database using the initial Uri.
     *
     * @param context - Application's context.
     * @param uriStr  - String containing Uri of the image.
     * @return Bitmap image (can be smaller).
     * @throws IOException
     */
    public static Bitmap getBitmapFromUri(Context context, String uriStr) throws IOException {
        Uri uri = Uri.parse(uriStr);
        return getBitmapFromUri(context, uri);
    }

    /**
     * Returns null when the URI cannot be opened. Otherwise it prefers the small EXIF thumbnail,
     * falls back to a subsampled full decode, and finally rotates the result to match the image
     * orientation.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        Bitmap bmp = null;
        InputStream is = streamFromUri(context, uri);
        if (is != null) {
            // Both EXIF reading and orientation need a real file path. For content URIs that path
            // comes from the media database, and an IOException here just falls through to the
            // normal decode.
            String imagePath = getImageFullPath(uri);
            byte[] b = null;
            if (imagePath != null) {
                try {
                    ExifInterface exifInterface = new ExifInterface(imagePath);
                    b = exifInterface.getThumbnail();
                } catch (IOException e) {
                    Log.e(TAG, e);
                }
            }
            if (b != null) {
                bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
                Log.d(TAG, "Bitmap extracted using EXIF");
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();

                // The first pass reads only the dimensions, so calculateInSampleSize can choose a
                // power-of-two divisor for the 100 by 100 limit without loading the full image.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, e);
                }
                // Calculate inSampleSize
                options.inSampleSize = calculateInSampleSize(options, MAX_PICTURE_WIDTH, MAX_PICTURE_HEIGHT);

                // Decode bitmap with inSampleSize set
                is = Utils.streamFromUri(context, uri);
                // The stream was reopened just above because the bounds-only pass already consumed
                // the first one, and a decode from it would yield nothing.
                options.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeStream(is, null, options);
                Log.d(TAG, "Bitmap extracted using NORMAL");

                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, e);
                }
            }
            // Rotate according to the image orientation
            bmp = getRotatedImage(bmp, getImageOrientation(uri));
        }
        // The result is null if the stream could not be opened or the decoder rejected the data.
        return bmp;
    }

    /**
     * Doubles the divisor while both halved dimensions stay above the request. For a 1000 by 800
     * image and a 100 by 100 request: halves are 500 and 400; factor 2 gives 250 and 200, factor 4
     * gives 125 and 100, and 100 is not above 100, so the result is 4. An image already within the
     * limit gets 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight / inSampleSize) > reqHeight)
                    && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Rotates bitmap by the given degree
     *
     * @param bitmap
     * @param degree
     * @return
     */
    public static Bitmap getRotatedImage(Bitmap bitmap, int degree) {
        // Zero or negative degrees return the same bitmap instance. A failed rotation is logged
        // and also returns the input unchanged.
        Bitmap result = bitmap;
        if (degree > 0) {
            try {
                Matrix mtx = new Matrix();
                mtx.postRotate(degree);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                result = Bitmap.createBitmap(result, 0, 0, w, h, mtx, true);
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }
        return result;
    }

    /**
     * Scales down uniformly by the smaller of the two ratios so that both limits are met, and
     * never scales up. For example, 400 by 200 with a 100 by 100 limit gives ratios 0.25 and 0.5,
     * so it is scaled by 0.25 to 100 by 50. A bitmap already within the limits is returned as is.
     */
    public static Bitmap getScaledBitmap(Bitmap bmp, int maxWidth, int maxHeight) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap result = bmp;
        if (width > maxWidth || height > maxHeight) {
            float xAspect = 1;
            float yAspect = 1;
            if (width > maxWidth) {
                xAspect = (float) maxWidth / (float) bmp.getWidth();
            }
            if (height > maxHeight) {
                yAspect = (float) maxHeight / (float) bmp.getHeight();
            }
            float scaleFactor = yAspect;
            if (xAspect < yAspect) {
                scaleFactor = xAspect;
            }
            Matrix m = new Matrix();
            m.setScale(scaleFactor, scaleFactor);
            result = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
        }
        return result;
    }

    /**
     * Builds a two-layer drawable: the background resource as a frame, and the decoded image inset
     * by offs pixels on every side, with the whole thing fitted into the 100 by 100 picture limit.
     */
    public static Drawable getDrawable(Context context, String uri, int background, int offs) {
        InputStream in = Utils.streamFromUri(context, uri);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, o);
        try {
            in.close();
        } catch (IOException e) {
            Log.e(TAG, e);
        }
        in = Utils.streamFromUri(context, uri);
        BitmapFactory.Options opt = new BitmapFactory.Options();

        // Integer division gives a plain divisor rather than a power of two. For example, 350 by
        // 120 gives max(3, 1) = 3. Images smaller than the limit give 0, which BitmapFactory
        // treats as no subsampling.
        opt.inSampleSize = Math.max(o.outWidth / MAX_PICTURE_WIDTH, o.outHeight / MAX_PICTURE_HEIGHT);
        opt.inJustDecodeBounds = false;

        Bitmap bmp = BitmapFactory.decodeStream(in, null, opt);

        try {
            in.close();

        } catch (IOException e) {
            Log.e(TAG, e);
        }

        // The background is mutated so that setting its bounds here does not change other users of
        // the same resource drawable.
        Drawable[] layers = new Drawable[2];
        Resources res = context.getResources();

        layers[0] = res.getDrawable(background).mutate();
        layers[1] = new BitmapDrawable(res, bmp);

        LayerDrawable ld = new LayerDrawable(layers);

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        float xAspect = 1;
        float yAspect = 1;

        // The image area is the picture limit minus the frame on both sides. With offs 5 that area
        // is 90 by 90, so a 180 by 60 bitmap gets w = 90 and xAspect = 0.5, while its height stays
        // 60 with yAspect = 1.
        if (w > MAX_PICTURE_WIDTH - offs * 2) {
            w = MAX_PICTURE_WIDTH - offs * 2;
            xAspect = (float) w / (float) bmp.getWidth();
        }
        if (h > MAX_PICTURE_HEIGHT - offs * 2) {
            h = MAX_PICTURE_HEIGHT - offs * 2;
            yAspect = (float) h / (float) bmp.getHeight();
        }
        // scale the bitmap to fit to pic size
        if (xAspect < yAspect) {
            // The other side is rescaled by the tighter ratio to keep the aspect ratio. In the 180
            // by 60 example, h becomes 30.
            h = (int) (bmp.getHeight() * xAspect);
        } else if (yAspect < xAspect) {
            w = (int) (bmp.getWidth() * yAspect);
        }

        // The frame spans the image plus offs on each side, and the bitmap layer sits offs in from
        // the top-left corner. In the example, the frame is 100 by 40 and the image occupies 5..95
        // by 5..35.
        ld.setBounds(0, 0, w + (offs * 2), h + (offs * 2));
        layers[0].setBounds(0, 0, w + (offs * 2), h + (offs * 2));
        layers[1].setBounds(offs, offs,
                w + offs,
                h + offs);

        return ld.mutate();
    }

    public static InputStream streamFromUri(Context context, String uri) {
        Uri theURI = Uri.parse(uri);
        return streamFromUri(context, theURI);
    }

    /**
     * Open stream for file (content or file)
     *
     * @param context
     * @param uri     - file uri
     * @return - ready for read file stream
     */
    public static InputStream streamFromUri(Context context, Uri uri) {
        InputStream in = null;
        try {
            String scheme = uri.getScheme();
            // content URIs go through the content resolver. Anything else, including a URI without
            // a scheme, is treated as a filesystem path.
            if ("content".equals(scheme)) {
                in = context.getContentResolver().openInputStream(uri);
            } else {
                String fileName = uri.getPath();
                in = new FileInputStream(fileName);
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException", e);

        } catch (NullPointerException e) {
            Log.e(TAG, e);
        }
        // Null when the file is missing or the URI has no usable path. Callers must check for null
        // before reading.
        return in;
    }


    /**
     * The sender text is split on commas and ampersands into names, and each name is tried in
     * turn. A name gets a span where the term matches the start of one of its words. If not,
     * phone-style forms of the name are tried, with +, a leading 1, parentheses and dashes removed
     * step by step. The method returns on the first phone-style hit, and also as soon as a name is
     * shorter than the term.
     */
    public static void highlightTermInSenderName(CharSequence text, Spannable out, String term, int color) {
        if (text == null || out == null) {
            return;
        }
        StringTokenizer names = new StringTokenizer(text.toString().toLowerCase(), ",&", false);
        //To support U.S numbers to start with 1 all match excluding the 1 will be valid as well
        if (term.startsWith("1")) {
            // A leading 1 on the term is dropped, so that "1425" also matches a number shown as
            // "425". The unlowered term, with the 1 removed, is also what the phone-style checks
            // below compare against.
            term = term.substring(1);
        }
        final String searchTerm = term.toLowerCase();
        boolean foundInName = false;

        while (names.hasMoreTokens()) {
            final String name = names.nextToken().trim();
            // The span offset is found by searching the lowercased full text for the trimmed name.
            // If the same name appears twice, the first occurrence is used.
            final int startPos = text.toString().toLowerCase().indexOf(name);
            final int searchLen = searchTerm.length();
            final int nameLen = name.length();
            // This returns from the whole method, so later, longer names in the list are not
            // examined.
            if (nameLen < searchLen)
                return;

            int wordStart = 0;
            do {
                int nameIndex = wordStart;
                int termIndex = 0;
                int spanLen = 0;
                // Compares the term character by character from wordStart. foundInName ends true
                // only if every term character matched before the name ran out.
                while (termIndex < searchLen) {
                    if (nameIndex >= nameLen || name.charAt(nameIndex) != searchTerm.charAt(termIndex)) {
                        foundInName = false;
                        break;
                    }
                    foundInName = true;
                    nameIndex++;
                    termIndex++;
                    spanLen++;
                }

                // matching number name
                if (foundInName) {
                    // select found for color
                    BackgroundColorSpan highlightSpan = new BackgroundColorSpan(color);
                    // Offsets are relative to the full text. For the name "john smith" at position
                    // 0 and the term "sm", the match is at wordStart 5, so the span covers 5..7.
                    final int spanStart = startPos + wordStart;
                    final int spanEnd = startPos + spanLen + wordStart;
                    try {
                        out.setSpan(highlightSpan, spanStart, spanEnd, 0);
                    } catch (Exception e) {
                        Log.e(TAG, e);
                    }
                    // Stops at the first matching word of this name and moves on to the next name.
                    break;
                }

                // len comes from term, not searchTerm, which matters only when the term contains
                // upper-case letters.
                final int len = term.length();
                //Check for -, (, ), +, for each caracter and check if search term exists
                String smallName = name.replace("+", ""); //+1 search
                if (smallName.startsWith(term)) {
                    setSpanHighlightColor(out, color, name.length() - smallName.length(), len);
                    return;
                }
                //Only numbers
                if (smallName.startsWith("1")) {
                    // Each successive step keeps the earlier removals, so by the dash check the
                    // name has lost +, a leading 1, "(" and ")".
                    smallName = smallName.substring(1);
                }
                if (smallName.startsWith(term)) {
                    setSpanHighlightColor(out, color, name.length() - smallName.length(), len);
                    return;
                }
                //Parenthisis "(" search
                smallName = smallName.replace("(", "");
                // The position passed on is the count of characters removed so far. For "+1(425)"
                // and term "425": after removing "+", "1" and "(", smallName is "425)", which is 3
                // shorter than the name, so the span covers 0..6.
                if (smallName.startsWith(term)) {
                    setSpanHighlightColor(out, color, name.length() - smallName.length(), len);
                    return;
                }
                //Parenthisis ")" search
                smallName = smallName.replace(")", "");
                if (smallName.startsWith(term)) {
                    setSpanHighlightColor(out, color, name.length() - smallName.length(), len);
                    return;
                }
                //"-" search
                smallName = smallName.replace("-", "");
                if (smallName.startsWith(term)) {
                    setSpanHighlightColor(out, color, name.length() - smallName.length(), len);
                    return;
                }

                // continue with the next word of the name
                wordStart++;
                // Moves to the character after the next space. When no space remains, indexOf
                // returns -1, wordStart becomes 0 and the loop ends.
                wordStart = name.indexOf(" ", wordStart) + 1;
            } while (wordStart > 0);
        }
    }

    /**
     * Set hightlight span
     *
     * @param out     -- output spannable
     * @param color
     * @param pos
     * @param length
     */
    private static void setSpanHighlightColor(Spannable out, int color, int pos, int length) {
        // The span always starts at index 0 and runs for pos plus length characters, covering the
        // stripped punctuation before the match as well as the match itself. Spans out of range
        // are caught and logged.
        try {
            out.setSpan(new BackgroundColorSpan(color), 0, pos + length, 0);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }


    /**
     * Highlights every case-insensitive occurrence of term that begins a word, by adding a new
     * BackgroundColorSpan for each hit. Newlines are turned into spaces first, which keeps offsets
     * the same as in text because both are one character.
     */
    public static void highlightTerm(CharSequence text, Spannable out, String term, int color) {

        //Replace \n with space to use contains substring method
        String string = text.toString().toLowerCase().replace("\n", " ");
        BackgroundColorSpan span = null;
        String tmpString = "";
        boolean isStartWith = false;

        //once the index is there, replace the terms in the string
        final String searchTerm = term.toLowerCase();
        boolean contains;
        {
            int x = string.indexOf(searchTerm);
            int curfound = -1;

            if (x != -1) {

                final int size = searchTerm.length();
                // Terms containing a space take this path, where a hit counts only at the start of
                // the text or right after a space.
                if (searchTerm.contains(" ")) {
                    contains = string.contains(searchTerm);
                    if (contains) {
                        // indexOf returns -1 after the last hit, which is below curfound, so the
                        // loop ends. Each search restarts one character after the previous hit, so
                        // overlapping hits are also examined.
                        while (x > curfound) {
                            span = new BackgroundColorSpan(color);
                            curfound = x;
                            tmpString = string.substring(x, size + x);
                            //Check if prevoius character is a space or it is at string beggining
                            if (x > 0) {
                                isStartWith = string.charAt(x - 1) == ' ';
                            } else if (x == 0) {
                                isStartWith = true;
                            }
                            //Check if string tmp starts at found index with searchTerm
                            if ((isStartWith) && (tmpString.startsWith(searchTerm))) {
                                out.setSpan(span, x, size + x, 0);
                            }
                            x = string.indexOf(searchTerm, x + 1);
                        }
                    }
                } else {
                    // Single-word terms may follow any of the listed separator characters. For
                    // example, in "hi, bob" the term "bob" at 4 follows a space and is
                    // highlighted, but inside "kebob" it follows "e" and is not.
                    do {
                        span = new BackgroundColorSpan(color);
                        //Check if at begginig if exists search terms
                        if (x == 0) {
                            out.setSpan(span, 0, size, 0);
                        } else {
                            //Check if found pattern is not surranded by characters other then space or ,.!
                            final int next = ", .!?@\\/:".indexOf(string.charAt(x - 1));
                            if (-1 != next) {
                                out.setSpan(span, x, x + size, 0);
                            }
                        }
                        // The search resumes after the whole hit, so overlapping occurrences such
                        // as "aa" inside "aaa" are not highlighted twice.
                        x += size;
                        x = string.indexOf(searchTerm, x);
                    } while (x != -1);
                }
            }
        }
    }

    public static float getDefaultDensity(Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        // Caches the density so that getDisplayDensity can be called later without an activity.
        displayDensity = dm.density;
        return dm.density;
    }

    public static int getScreenWidth(Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        // The metrics filled above are not used for the result; the width comes from the Display
        // itself.
        return d.getWidth();
    }

    public static int getScreenHeight(Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        return d.getHeight();
    }

    /**
     * Get offset by x and y
     *
     * @param widget
     * @param x
     * @param y
     * @return
     */
    public static int getTextPositionFromTouchPoint(TextView widget, int x, int y) {
        // Converts view coordinates to coordinates inside the text area. The result is clamped to
        // the padded content box, so a touch in the padding or outside the view maps to the
        // nearest edge character.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        if (x < 0) {
            x = 0;
        } else if (x >= widget.getWidth() - widget.getTotalPaddingRight()) {
            x = widget.getWidth() - widget.getTotalPaddingRight() - 1;
        }

        if (y < 0) {
            y = 0;
        } else if (y >= widget.getHeight() - widget.getTotalPaddingBottom()) {
            y = widget.getHeight() - widget.getTotalPaddingBottom() - 1;
        }

        // Adding the scroll offsets maps the visible point into layout coordinates, so a scrolled
        // TextView still returns the right character.
        x += widget.getScrollX();
        y += widget.getScrollY();

        // getLayout can be null before the view has been laid out, so this needs a measured
        // widget.
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        return off;
    }

    /**
     * Returns true when every character is a digit, a dial separator (space - ( ) . + # *) or an
     * ASCII letter, so vanity numbers such as "1-800-FLOWERS" pass. Any other character, such as
     * "@", gives false. An empty sequence also gives true.
     */
    public static boolean usefulAsDigits(CharSequence cons) {
        final int len = cons.length();

        for (int i = 0; i < len; i++) {
            char c = cons.charAt(i);

            if ((c >= '0') && (c <= '9'))
                continue;
            if ((c == ' ') || (c == '-') || (c == '(') || (c == ')') || (c == '.') || (c == '+') || (c == '#') || (c == '*'))
                continue;

            if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))) {
                continue;
            }

            return false;
        }

        return true;
    }

    /**
     * Max picture width
     */
    private final static int MAX_PICTURE_WIDTH = 100;
    /**
     * Max picture height
     */
    private final static int MAX_PICTURE_HEIGHT = 100;

    /**
     * Reads the theme's list item height in pixels and returns -1 when the theme does not define
     * it. The TypedArray is recycled before returning.
     */
    public static int getListPreferredItemHeight(Context mContext) {
        int[] attrs = new int[]{android.R.attr.listPreferredItemHeight};
        TypedArray typed = mContext.obtainStyledAttributes(null, attrs);
        int result = typed.getDimensionPixelSize(0, -1);
        typed.recycle();
        return result;
    }

    /*
    * util method to create pdubody from message id
    */
    public static PduBody createPduBodyFromUMessageId(Context context, long messageId) {
        PduBody body = null;

        // -1 means no message, and null is returned at once. Null also results when there are no
        // attachments, no parseable SMIL attachment, or no SMIL element that produced a part.
        if (messageId == -1) {
            return body;
        }

        Attachment atts[] = MessageStore.getInstance().getMessageAttachments(messageId);
        if (atts == null || atts.length == 0) {
            return body;
        }

        // The SMIL attachment decides which attachments are included and in what order.
        // Attachments not named by a SMIL element are left out.
        ParsedSmilData parsedSmilData = getSmilDataFromAttachments(atts);
        if (parsedSmilData == null || parsedSmilData.getSize() == 0) {
            return body;
        }

        int numOfElems = parsedSmilData.getSize();
        body = new PduBody();
        int numbersOfFails = 0;

        for (int i = 0; i < numOfElems; i++) {
            SmilElement currentSE = parsedSmilData.get(i);
            String fname = currentSE.fileName;
            // Elements are matched to attachments by file name. A missing match counts as a
            // failure and is skipped.
            Attachment currentAtt = findAttachmentByFileName(atts, fname);

            if (currentAtt == null) {
                numbersOfFails++;
                continue;
            }

            // Only image, audio, video and text attachments become parts; every other type counts
            // as a failure.
            if (!ContentType.isImageType(currentAtt.mimeType) &&
                    !ContentType.isAudioType(currentAtt.mimeType) &&
                    !ContentType.isVideoType(currentAtt.mimeType) &&
                    !ContentType.isTextType(currentAtt.mimeType)) {
                Log.e(TAG, "Unsupported mime type");
                numbersOfFails++;
                continue;
            }

            try {
                String mimetype = currentAtt.mimeType;
                String currentFname = currentAtt.fileName;
                // mediaId is used as a filesystem path here. A missing file yields null data, and
                // the part is still added.
                byte[] data = getData(currentAtt.mediaId);

                PduPart partPdu = new PduPart();
                partPdu.setCharset(CharacterSets.UTF_8);
                partPdu.setName(currentFname.getBytes());
                partPdu.setContentType(mimetype.getBytes());
                partPdu.setData(data);
                // The data URI uses the same content-or-file rule as getUriFromString.
                partPdu.setDataUri(uriFromStringUri(currentAtt.mediaId));

                body.addPart(partPdu);
            } catch (Exception ex) {
                Log.e(TAG, ex);
                numbersOfFails++;
            }
        }

        // For example, with 3 SMIL elements and 3 failures the body is dropped, while 2 failures
        // leave a body with one part.
        if (numbersOfFails >= numOfElems) {
            // nothing was attached, discard the empty pdu body
            body = null;
        }
        return body;
    }

    /**
     * Returns null when the path does not exist, and logs read errors. The array is sized from
     * File.length, so files over Integer.MAX_VALUE bytes do not fit.
     */
    private static byte[] getData(String mediaUrl) throws IOException, UInboxException {
        byte[] bytes = null;
        File file = new File(mediaUrl);
        if (file.exists()) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(file);
                long length = file.length();
                bytes = new byte[(int) length];
                fin.read(bytes);
            } catch (Exception ea) {
                Log.e(TAG, ea);
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        Log.e(TAG, e);
                    }
                }
            }
        }
        return bytes;
    }

    private static Attachment findAttachmentByFileName(Attachment[] atts, String fname) {
        // Returns the first attachment whose fileName equals fname exactly (case-sensitive). Each
        // attachment must have a non-null fileName.
        for (Attachment attachment : atts) {
            if (attachment.fileName.equals(fname)) {
                return attachment;
            }
        }

        return null;
    }

    private static ParsedSmilData getSmilDataFromAttachments(Attachment[] atts) {
        // Only the first application/smil attachment is parsed, using its mediaId as the SMIL
        // source.
        for (Attachment attachment : atts) {
            if ("application/smil".equals(attachment.mimeType)) {
                return SmilHandler.parseSmil(attachment.mediaId);
            }
        }
        return null;
    }

    /**
     * Parses given string to recieve Uri object from it. If it is an actual uri
     * already, just parse it to recieve an object. Otherwise it is something
     * like uri reperesentation for a file. Create file and get Uri for it
     *
     * @param uriString - string that represents Uri
     * @return - uri to given string
     */
    private static Uri uriFromStringUri(String uriString) {
        Uri result = null;
        if (Utils.isMediaUri(uriString)) {
            result = Uri.parse(uriString);
        } else {
            File file = new File(uriString);
            result = Uri.fromFile(file);
        }
        return result;
    }

    public static String replaceNameMetaswitchCharsWithViewChars(Context context, String name) {
        // The display string is loaded once and then reused for all later calls.
        if (mWebMessages == null) {
            mWebMessages = context.getString(R.string.web_messages_for_display);
        }
        // A name equal to the display form of web messages is swapped for the web messages title
        // string. Every other name is returned unchanged. name must be non-null.
        if (name.equals(mWebMessages)) {
            name = context.getString(R.string.web_messages_title);
        }
        return name;
    }

    public static boolean isVCard(String mimetype, String filename) {
        String vcard = "text/x-vCard";
        // The mime type is compared ignoring case, and null is allowed there. The .vcf check is
        // case-sensitive and needs a non-null filename.
        return vcard.toLowerCase().equalsIgnoreCase(mimetype) ||
                filename.endsWith(".vcf");
    }

    public static boolean isVCal(String mimetype, String filename) {
        String vcal = "text/x-vCalendar";
        // Matches the vCalendar or iCalendar mime types, ignoring case, or a .vcs or .ics file
        // name (case-sensitive). mimetype and filename must both be non-null.
        return mimetype.equalsIgnoreCase(vcal)
                || mimetype.equalsIgnoreCase("text/calendar")
                || filename.endsWith(".vcs")
                || filename.endsWith(".ics");
    }

    /**
     * Returns the key text from a private file in the app files directory, creating the file with
     * a new key on first use. Any IOException is logged and null is returned.
     */
    public static String getEncryptionKey() {
        String enc_key = null;
        Date modTime = null;
        FileOutputStream outStream = null;

        try {
            File f = new File(EncoreApplication.getContext().getFilesDir().getAbsolutePath(), ENCRYPTION_FILENAME);
            if (!f.exists()) {
                // openFileOutput creates the file on first use, and a random key is written into
                // it. The File is then rebuilt so it reads the new file. The result is null if
                // this fails.
                outStream =
                        EncoreApplication.getContext().openFileOutput(ENCRYPTION_FILENAME, Context.MODE_PRIVATE);
                // The key is 128 random bits written as lowercase hex, so it is up to 32
                // characters long; BigInteger drops leading zeros.
                outStream.write(new BigInteger(128, new SecureRandom()).toString(16).getBytes());
                f = new File(EncoreApplication.getContext().getFilesDir().getAbsolutePath(), ENCRYPTION_FILENAME);
            }
            modTime = new Date(f.lastModified());
            // An empty file, made before keys were written into it, keeps its modification time
            // as the key, so what was stored with that key can still be read.
            enc_key = f.length() > 0 ? new String(new AtomicFile(f).readFully()) : String.valueOf(modTime.getTime());
        } catch (IOException e) {
            Log.e("Error creating encryption file: " + e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    Log.e(e);
                }
            }
        }
        return enc_key;
    }

    public static void addDemoWatermark(Activity activity) {
        // The fixed view id marks the watermark so that repeated calls on the same activity add
        // only one.
        int watermarkId = 12489634;
        if (activity.findViewById(watermarkId) == null)
        {
            TextView tv = new TextView(activity);
            // -2 and -1 are WRAP_CONTENT and MATCH_PARENT. Gravity 0x11 centres the text both
            // ways, and 0xffff0000 is opaque red.
            tv.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            tv.setId(watermarkId);
            tv.setGravity(0x11);
            tv.setFocusable(false);
            tv.setTextColor(0xffff0000);
            tv.setTextSize(23);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setText("Demo Version " + ATTMessagesSettings.getVersionString());
            activity.addContentView(tv, new android.widget.LinearLayout.LayoutParams(-1, -1));
            // Type 1 is RELATIVE_TO_SELF, so the 45 degree rotation pivots on the view centre.
            // Zero duration plus fillAfter leaves the text tilted from the first frame.
            RotateAnimation anim = new RotateAnimation(0.0F, 45F, 1, 0.5F, 1, 0.5F);
            anim.setDuration(0L);
            anim.setFillAfter(true);
            tv.startAnimation(anim);
        } else
        {
            // When the watermark already exists it is only redrawn.
            activity.findViewById(watermarkId).invalidate();
        }
    }

    /**
     * Extracts orientation in degrees for provided image uri: 0 (no rotation), 90, 180 or 270.
     * If exceptional case occurs, returns 0.
     *
     * @param anUri - uri of the image which orientation should be determined.
     * @return Integer value that defines orientation.
     */
    public static int getImageOrientation(Uri anUri) {
        int orientation = 0;

        // Content URIs are resolved through the media database. Any other URI is read as a file
        // path and its EXIF tag is used.
        if (isMediaUri(anUri)) {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                Context c = EncoreApplication.getContext();
                if (c != null) {
                    cursor = EncoreApplication.getContext().getContentResolver().query(anUri, proj, null, null,
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int orientationIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                        orientation = cursor.getInt(orientationIndex);

                        // A stored orientation of 0 may simply mean the column was never filled,
                        // so the file's EXIF tag is checked next.
                        if (orientation == 0) {
                            int columnIndex =
                                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // When the DATA path is null, the display name is tried as the path
                            // instead.
                            if (columnIndex != -1) {
                                String fullPath = cursor.getString(columnIndex);
                                if (fullPath == null) {
                                    columnIndex =
                                            cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                                }
                            }
                            orientation = getFileOrientation(cursor.getString(columnIndex));
                        }
                    }
                }
            } catch (Exception ignored) {
                // Any failure during the query or the EXIF fallback, including a missing column,
                // gives 0 degrees.
                Log.e(TAG, anUri.toString() + " cannot get orientation", ignored);
                orientation = 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            orientation = getFileOrientation(anUri);
        }
        return orientation;
    }

    private static int getFileOrientation(Uri uri) {
        return getFileOrientation(uri.getPath());
    }

    /**
     * Get the orientation of the image from exif tag
     *
     * @param imagePath Full path of image path
     * @return the orientation of the image
     */
    private static int getFileOrientation(String imagePath) {
        // Reads the EXIF orientation tag and maps it to degrees. A missing tag, an unreadable
        // file, or any other value, including mirrored orientations, gives 0.
        int orientation = 0;
        try {
            ExifInterface imageExif = new ExifInterface(imagePath);
            String strOrientation = imageExif.getAttribute(ExifInterface.TAG_ORIENTATION);
            Log.v(TAG, "Exif Orientation: " + strOrientation + " for file: " + imagePath);
            if (!TextUtils.isEmpty(strOrientation)) {
                switch (Integer.parseInt(strOrientation)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;
                    default:
                        orientation = 0;
                        break;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e);
        }
        return orientation;
    }

    /**
     * Returns full image path for provided uri.
     *
     * @param anUri - uri of the image which path should be determined.
     * @return - string with image path (can be null if exceptional case occurs)
     */
    public static String getImageFullPath(Uri anUri) {
        String fullPath = null;

        // For content URIs the path is read from the DATA column, falling back to DISPLAY_NAME
        // when DATA is null. For other URIs the URI path is returned as is.
        if (isMediaUri(anUri)) {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                Context c = EncoreApplication.getContext();
                if (c != null) {
                    cursor = EncoreApplication.getContext().getContentResolver().query(anUri, proj, null, null,
                            null);
                    // An empty cursor or a null context leaves the result null.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToPosition(0);

                        int columnIndex =
                                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        fullPath = cursor.getString(columnIndex);
                        if (fullPath == null) {
                            columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);

                            fullPath = cursor.getString(columnIndex);
                        }
                    }
                }
            } catch (IllegalArgumentException ignored) {
                // Only IllegalArgumentException, such as a missing DATA column, is caught here,
                // and the result is then null.
                Log.e(TAG, anUri.toString() + " cannot get fullPath", ignored);
                fullPath = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            fullPath = anUri.getPath();
        }
        return fullPath;
    }

    /**
     * Returns image size for provided uri in bytes.
     *
     * @param anUri - uri of the image which full size should be determinated
     * @return - long with image size in bytes (default value if it cannot be read from the cursor)
     */
    public static long getImageSizeForUri(Uri anUri) {
        // This default size is returned unchanged when there is no context, the cursor is empty,
        // or the query throws IllegalArgumentException.
        long imageSize = 194560L;
        if (isMediaUri(anUri)) {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                Context c = EncoreApplication.getContext();
                if (c != null) {
                    cursor = EncoreApplication.getContext().getContentResolver().query(anUri, proj, null, null,
                            null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToPosition(0);

                        int columnIndex =
                                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                        imageSize = cursor.getLong(columnIndex);

                        // A zero or negative stored size falls back to the length of the file at
                        // the DATA path, or at DISPLAY_NAME when DATA is null.
                        if (0 >= imageSize) {
                            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            if (columnIndex != -1) {
                                String fullPath = cursor.getString(columnIndex);
                                if (fullPath == null) {
                                    columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                                }
                            }
                            imageSize = getFileSize(cursor.getString(columnIndex));
                        }
                    }
                } else {
                    Log.w(TAG, "Size could not be calculated return 118k for image size calculation");
                }
            } catch (IllegalArgumentException ignored) {
                Log.e(TAG, anUri.toString() + " cannot get fullPath", ignored);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // For non-content URIs the size comes straight from the file, and is -1 when the file
            // does not exist.
            imageSize = getFileSize(anUri.getPath());
        }
        return imageSize;
    }

    /**
     * Returns size of file in bytes
     *
     * @param filePath
     * @return file size
     */
    private static long getFileSize(String filePath) {
        File filenew = new File(filePath);
        // -1 marks a file that does not exist; an existing empty file gives 0.
        long file_size = -1L;
        if (filenew.exists()) {
            file_size = filenew.length();
        }
        return file_size;
    }

    public static Uri getUriFromString(String uri) {
        Uri originalUri = null;
        if (Utils.isMediaUri(uri)) {
            originalUri = Uri.parse(uri);
        } else {
            originalUri = Uri.fromFile(new File(uri));
        }
        return originalUri;
    }

    /**
     * Passes the scheme, not the whole URI, to the string check, so only a scheme beginning with
     * "content" qualifies. A null URI or scheme gives false.
     */
    public static boolean isMediaUri(Uri uri) {
        return uri != null && isMediaUri(uri.getScheme());
    }

    public static boolean isMediaUri(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("content");
    }

    /**
     * Emails and web-message senders are returned unchanged, and null or empty input gives "". US
     * numbers that match the pattern become "(AAA) PPP-LLLL". Other input is grouped by its digit
     * count, except strings starting with "*", which are kept as is.
     */
    public static String formatPhoneNumberToString(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        if (ContactUtils.isEmail(number) || ContactUtils.isWebMessages(number)) {
            return number;
        } else {
            Matcher m = US_PHONE_REGEX.matcher(number);

            if (m.matches()) {

                String areaCode = m.group(2);
                String pf = m.group(3);
                String sf = m.group(4);

                if (areaCode == null)
                    areaCode = "";
                else
                    areaCode = "(" + areaCode + ")";
                if (pf == null)
                    pf = "";
                if (sf == null)
                    sf = "";

                // For example, "+1 425.555.0100" becomes "(425) 555-0100". Any extension is
                // dropped.
                number = areaCode + " " + pf + "-" + sf;
            } else if (number.charAt(0) == '*') {
                // if number is like *123... don't apply filters
                return number;
            } else {
                // All non-digits are removed before the number is grouped by length.
                String newnumber = number.replaceAll("[^\\d]", "");

                switch (newnumber.length()) {
                    case 1:
                    case 2:
                    case 3:
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // 4 to 7 digits become three digits, a dash and the rest. For example,
                        // "12345" becomes "123-45".
                        newnumber = newnumber.substring(0, 3) + "-" + newnumber.substring(3);
                        break;
                    case 8:
                    case 9:
                    case 10:
                        // 8 to 10 digits get the area-code form. For example, "12345678" becomes
                        // "(123) 456-78".
                        newnumber = "(" + newnumber.substring(0, 3) + ") " + newnumber.substring(3, 6) + "-" + newnumber.substring(6);
                        break;
                    default:
                        // No digits, or more than 10, gives back the original unformatted input.
                        newnumber = number;
                        break;
                }

                number = newnumber;
            }
        }
        return number;
    }

    /**
     * Extract parameters from vcard
     *
     * @param vcardStr
     * @return
     */
    public static String extractNameForVcard(String vcardStr) {
        // Parse errors are only logged. The loop below then walks whatever nodes the builder
        // holds.
        VCardParser parser = new VCardParser();
        VDataBuilder builder = new VDataBuilder();
        try {
            parser.parse(vcardStr, builder);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        List<a_vcard.android.syncml.pim.VNode> pim_contacts = builder.vNodeList;

        for (VNode contact : pim_contacts) {
            ArrayList<PropertyNode> props = contact.propList;
            for (PropertyNode prop : props) {

                String propName = prop.propName;

                // The first property other than VERSION that yields a non-empty cleaned value
                // decides the name, whatever its property type.
                if ("VERSION".equals(propName))
                    continue;

                String propValue = prop.propValue;

                //replace all ';' characters with ' ' and trim the result before using
                String result = propValue.replace(";", " ");
                // For example, the name value "Doe;John;;;" becomes "Doe John" once semicolons are
                // turned into spaces and the result is trimmed.
                result = result.trim();
                if (TextUtils.isEmpty(result))
                    continue;
                //remove all bad chars
                String nnresult = result.replaceAll("[\\\\/:\\*\\?\\\"\\<\\>\\|;]", "");

                // A value made up only of filename-unsafe characters is skipped, and the next
                // property is tried.
                if (TextUtils.isEmpty(nnresult))
                    continue;
                //Remove special characters like dot, comma and other special chars
                String nresult = nnresult.replaceAll("[^a-zA-Z0-9 ]", "");
                // A value that survives the previous filter but has no letters, digits or spaces
                // ends the search with the default name instead of trying the next property.
                if (TextUtils.isEmpty(nresult))
                    nresult = STRING_NO_CONTACT_NAME;
                return nresult;
            }
        }
        return STRING_NO_CONTACT_NAME;
    }

    public static String removeSpecialChars(String fname) {
        // Every character outside ASCII letters, digits, dot and underscore becomes "_". For
        // example, "my file(1).jpg" becomes "my_file_1_.jpg".
        return fname.replaceAll("[^a-zA-Z0-9._]", "_");
    }

    /**
     * Generate a random 64bit key, save its HEX form in the settings and
     * return it Base64 and URL encoded
     *
     * @return encoded key
     */
    public static String createRandom128bitKey() {
        SecureRandom random = new SecureRandom();
        // The key material is one random long, written in hex without leading zeros, so it is at
        // most 16 characters long.
        long randomLong = random.nextLong();
        String randomString = Long.toHexString(randomLong);
        // The raw hex form is saved in settings, while the caller receives the encoded form.
        ATTMessagesSettings.getInstance().saveInSettings("HspaRandomKey", randomString, true);
        //Encode URL with base64 and UTF8 to avid + and / characters in the string
        String randomStringEncoded = new String(Base64.encodeBase64(randomString.getBytes()));
        try {
            // If UTF8 encoding is unavailable, the plain hex string is returned instead of the
            // encoded one.
            randomString = URLEncoder.encode(randomStringEncoded, "UTF8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e);
        }
        Log.i(TAG, "random key created");
        return randomString;
    }

    public static float convertPxToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the pixels-per-dp factor. For example, at 320 dpi the factor is 2,
        // so 100 px gives 50 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The inverse of convertPxToDp. At 320 dpi, 50 dp gives 100 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float pixelsToSp(Context context, float px) {
        // scaledDensity includes the user's font scale, so the same pixel size gives fewer sp when
        // larger text is enabled.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    public static float convertDpToPx(float dp, Context context) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this multiplies dp by the display density.
        return TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns 0 until getDefaultDensity has run at least once.
     */
    public static float getDisplayDensity() {
        return displayDensity;
    }

    public static String getDecotaredName(String number) {
        String decoratedName = number;
        // Only strings made of digits, "+", whitespace and "-" are formatted as phone numbers, and
        // the empty string also matches. Anything else, such as a name or an email, is returned
        // unchanged.
        if (number.matches("([0-9+\\s\\-]*)$")) {
            decoratedName = PlatformController.formatPhoneNumberToString(number);
            decoratedName = decoratedName.trim();
        }
        return decoratedName;
    }

    /**
     * Sends a list of longs across a Parcel. The count is written first, then each value, and
     * readFromParcel reads them back in the same order.
     */
    public static class ParcelableLongArray implements Parcelable {
        /**
         * Set once when the object is built and written as the count. If the list changes size
         * afterwards, the count no longer matches the number of longs written.
         */
        private int mNumberOfLongVariables;
        private ArrayList<Long> mLongArrayList = null;

        /**
         * Required by the Parcelable contract so that the framework can recreate instances from a
         * Parcel.
         */
        public static final Parcelable.Creator<ParcelableLongArray> CREATOR =
                new Parcelable.Creator<ParcelableLongArray>() {
                    @Override
                    public ParcelableLongArray createFromParcel(Parcel parcelObject) {
                        return new ParcelableLongArray(parcelObject);
                    }

                    @Override
                    public ParcelableLongArray[] newArray(int size) {
                        return new ParcelableLongArray[size];
                    }
                };

        public ParcelableLongArray(Parcel parcelObject) {
            readFromParcel(parcelObject);
        }

        public ParcelableLongArray(ArrayList<Long> longArayList) {
            // A null list is replaced by an empty one, so writeToParcel can always iterate. A
            // non-null list is kept as the same instance.
            mLongArrayList = longArayList == null ? new ArrayList<Long>() : longArayList;
            mNumberOfLongVariables = mLongArrayList.size();
        }

        @Override
        public void writeToParcel(Parcel parcelObject, int i) {
            // A null parcel is ignored. The count is written before the values because
            // readFromParcel needs it to know how many longs to read.
            if (parcelObject != null) {
                parcelObject.writeInt(mNumberOfLongVariables);
                for (Long item : mLongArrayList) {
                    parcelObject.writeLong(item);
                }
            }
        }

        private void readFromParcel(Parcel parcelObject) {
            if (parcelObject != null) {
                // The count read here sizes the list and bounds the loop. It must equal the number
                // of longs that writeToParcel wrote.
                int numberOfElements = parcelObject.readInt();
                mNumberOfLongVariables = numberOfElements;
                mLongArrayList = new ArrayList<Long>(numberOfElements);
                for (int i = 0; i < numberOfElements; i++) {
                    mLongArrayList.add(parcelObject.readLong());
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Returns the internal list itself, so any change the caller makes also changes this
         * object.
         */
        public ArrayList<Long> getLongArrayList() {
            return mLongArrayList;
        }
    }
}
