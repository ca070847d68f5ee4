/*
 * Turns emoticon text in a CharSequence into ImageSpans that draw matching drawables. The
 * singleton constructor reads the smiley strings from a string array resource and pairs them by
 * position with three icon sets, giving one text-to-drawable map per size. It also builds one
 * regex that matches any of those strings. The public add methods pick a map by EmoticonHeight and
 * pass it to the private addSmileySpans, which copies the text into a SpannableStringBuilder and
 * attaches a span to each match, looking spans up in a static LRU cache keyed by resource ID and
 * alignment. updateSmileySpans instead edits a caller's builder in place within a range, always
 * with the 22px map.
 */
package com.att.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import androidx.collection.LruCache;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.att.encore.R;
import com.att.logger.Log;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {

    /**
     * Smiley strings read from DEFAULT_SMILEY_TEXTS. Entry i pairs with entry i of each resource
     * ID array, and the same order sets the order of the regex alternatives.
     */
    private final String[] mSmileyTexts;

    /**
     * Maps each smiley string to its 22px drawable. It is picked for EmoticonHeight.L and is
     * always the map used by updateSmileySpans.
     */
    private HashMap<String, Integer> mSmileyToRes;
    /**
     * Maps each smiley string to its 18px drawable, picked for EmoticonHeight.M.
     */
    private HashMap<String, Integer> mSmiley18PxToRes;
    /**
     * Maps each smiley string to its conversation-list drawable, picked for EmoticonHeight.S.
     */
    private HashMap<String, Integer>  mSmiley_CL_ToRes;
    
    /**
     * Single alternation over every quoted smiley string, built once in the constructor and shared
     * by both span-adding paths.
     */
    private final Pattern mPattern;

    /**
     * String array resource read into mSmileyTexts; its length must equal the length of each
     * resource ID array or construction throws.
     */
    public static final int DEFAULT_SMILEY_TEXTS = R.array.default_smiley_texts;

    public static final int DEFAULT_SMILEY_NAMES = R.array.default_smiley_names;

    /**
     * Created on the first getInstance call and held in a static field, so the Context given on
     * that first call is the one whose resources fill every table.
     */
    private static SmileyParser sInstance;

    /**
     * Upper bound on spans per call in addSmileySpans; a requested limit of 0, or of this value or
     * more, falls back to it.
     */
    private static final int MAX_ALLOWED_SMILEYS = 1000;

	/**
	 * Tag for the log call in ImageSpanProperties.equals.
	 */
	private static final String TAG = SmileyParser.class.getSimpleName();

    public static final int MAX_TEXT_SIZE = 4;

    /**
     * Emoticon sizes
     */
    public enum EmoticonHeight {
        /**
         * Conversation-list icons, selected by addSmiley_ConvList_Spans.
         */
        S,
        /**
         * 18px icons, selected by addSmiley18PxSpans.
         */
        M,
        /**
         * 22px icons, selected by addSmileySpans(Context, CharSequence).
         */
        L
    }
    
    /**
     * Emoticon Height Constants
     */
    private static final int EMOTICON_22PX_SIZE = 0;
    /**
     * Selects SMILEY_18PX_RES_IDS in buildSmileyToRes.
     */
    private static final int EMOTICON_18PX_SIZE = 1;
    /**
     * buildSmileyToRes has no explicit test for this value; any size other than 0 or 1 lands in
     * its final branch and gets the conversation-list icons.
     */
    private static final int EMOTICON_CL_SIZE = 2;
    
    /* 22x22 Smiley icons */
    private static final int[] SMILEY_22PX_RES_IDS = {
            Smileys.getSmileyResource(Smileys.SMILE),
            Smileys.getSmileyResource(Smileys.FROWN),
            Smileys.getSmileyResource(Smileys.WINK),
            Smileys.getSmileyResource(Smileys.ZIP_MOUTH),
            Smileys.getSmileyResource(Smileys.BIG_SMILE),
            Smileys.getSmileyResource(Smileys.ANGEL),
            Smileys.getSmileyResource(Smileys.CRYING),
            Smileys.getSmileyResource(Smileys.ANGRY),
            Smileys.getSmileyResource(Smileys.BLUSHING),
            Smileys.getSmileyResource(Smileys.NERD),
            Smileys.getSmileyResource(Smileys.DEVIL),
            Smileys.getSmileyResource(Smileys.LAUGHING),
            Smileys.getSmileyResource(Smileys.SICK),
            Smileys.getSmileyResource(Smileys.TONGUE_OUT),
            Smileys.getSmileyResource(Smileys.SILLY),
            Smileys.getSmileyResource(Smileys.WAITING),
            Smileys.getSmileyResource(Smileys.SMILING),
            Smileys.getSmileyResource(Smileys.HEART),
            Smileys.getSmileyResource(Smileys.SURPRISED),
            Smileys.getSmileyResource(Smileys.BROKEN_HEART),
            Smileys.getSmileyResource(Smileys.ROBOT),
            Smileys.getSmileyResource(Smileys.COOL),
            Smileys.getSmileyResource(Smileys.DISAPPOINTED),
            Smileys.getSmileyResource(Smileys.EMBARRASSED),
            Smileys.getSmileyResource(Smileys.CONFUSED)
    };
    
    /* 18x18 Smiley icons */
    private static final int[] SMILEY_18PX_RES_IDS = {
            Smileys18px.getSmileyResource(Smileys18px.SMILE),
            Smileys18px.getSmileyResource(Smileys18px.FROWN),
            Smileys18px.getSmileyResource(Smileys18px.WINK),
            Smileys18px.getSmileyResource(Smileys18px.ZIP_MOUTH),
            Smileys18px.getSmileyResource(Smileys18px.BIG_SMILE),
            Smileys18px.getSmileyResource(Smileys18px.ANGEL),
            Smileys18px.getSmileyResource(Smileys18px.CRYING),
            Smileys18px.getSmileyResource(Smileys18px.ANGRY),
            Smileys18px.getSmileyResource(Smileys18px.BLUSHING),
            Smileys18px.getSmileyResource(Smileys18px.NERD),
            Smileys18px.getSmileyResource(Smileys18px.DEVIL),
            Smileys18px.getSmileyResource(Smileys18px.LAUGHING),
            Smileys18px.getSmileyResource(Smileys18px.SICK),
            Smileys18px.getSmileyResource(Smileys18px.TONGUE_OUT),
            Smileys18px.getSmileyResource(Smileys18px.SILLY),
            Smileys18px.getSmileyResource(Smileys18px.WAITING),
            Smileys18px.getSmileyResource(Smileys18px.SMILING),
            Smileys18px.getSmileyResource(Smileys18px.HEART),
            Smileys18px.getSmileyResource(Smileys18px.SURPRISED),
            Smileys18px.getSmileyResource(Smileys18px.BROKEN_HEART),
            Smileys18px.getSmileyResource(Smileys18px.ROBOT),
            Smileys18px.getSmileyResource(Smileys18px.COOL),
            Smileys18px.getSmileyResource(Smileys18px.DISAPPOINTED),
            Smileys18px.getSmileyResource(Smileys18px.EMBARRASSED),
            Smileys18px.getSmileyResource(Smileys18px.CONFUSED)
    };
    
    /* Conversation list Emoticon Smiley icons */
    private static final int[] SMILEY_CONV_LIST_RES_IDS = {
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.SMILE),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.FROWN),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.WINK),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.ZIP_MOUTH),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.BIG_SMILE),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.ANGEL),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.CRYING),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.ANGRY),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.BLUSHING),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.NERD),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.DEVIL),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.LAUGHING),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.SICK),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.TONGUE_OUT),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.SILLY),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.WAITING),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.SMILING),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.HEART),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.SURPRISED),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.BROKEN_HEART),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.ROBOT),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.COOL),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.DISAPPOINTED),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.EMBARRASSED),
            Smileys_conv_list.getSmileyResource(Smileys_conv_list.CONFUSED)
    };
    
    /**
     * Internal LRU cache for @link{ImageSpan} objects
     */
    private static LruCache<ImageSpanProperties, ImageSpan> mImageSpansCache = new LruCache<ImageSpanProperties, ImageSpan>(100);
    
    /**
     * Gets the single instance of {@link SmileyParser}. If the instance doesn't
     * exists, it will be created.
     * 
     * @param context
     * @return Singleton {@link SmileyParser} instance
     */
    public static SmileyParser getInstance(Context context) {
        // The first call creates the instance; later calls ignore their Context and return the
        // same object.
        if (sInstance == null) {
            sInstance = new SmileyParser(context);
        }
        return sInstance;
    }
    
    /**
     * Default constructor hidden
     * @param context
     */
    private SmileyParser(Context context) {
        Resources res = context.getResources();
        // Must be read before the three maps and the pattern are built, since buildSmileyToRes and
        // buildPattern both iterate over mSmileyTexts.
        mSmileyTexts = res.getStringArray(DEFAULT_SMILEY_TEXTS);
        // Each map build throws IllegalStateException when the text count differs from the 25
        // resource IDs, so a mismatched array resource makes construction fail outright.
        mSmileyToRes = buildSmileyToRes(EMOTICON_22PX_SIZE);
        mSmiley18PxToRes = buildSmileyToRes(EMOTICON_18PX_SIZE);
        mSmiley_CL_ToRes = buildSmileyToRes(EMOTICON_CL_SIZE);
        mPattern = buildPattern();
    }

    /**
     * Builds lookup table for Smiley Resources
     * @return
     */
    private HashMap<String, Integer> buildSmileyToRes(int emoticonSize) {
        int[] smileyResIds = null;
        
        // Size 0 picks the 22px array and 1 picks the 18px array; anything else picks the
        // conversation-list array.
        if (emoticonSize == EMOTICON_22PX_SIZE) {
            smileyResIds = SMILEY_22PX_RES_IDS;
        } else if (emoticonSize == EMOTICON_18PX_SIZE) {
            smileyResIds = SMILEY_18PX_RES_IDS;
        } else {
            smileyResIds = SMILEY_CONV_LIST_RES_IDS;
        }

        // Pairing is purely by position, so the lengths must agree; for example, 24 strings
        // against 25 IDs throws here.
        if (smileyResIds.length != mSmileyTexts.length) {
            throw new IllegalStateException("Smileys resource ID/text mismatch");
        }

        HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(
                mSmileyTexts.length);
        // If the same string appears twice in the array, put overwrites it, and the later entry's
        // resource ID wins.
        for (int i = 0; i < mSmileyTexts.length; i++) {
            smileyToRes.put(mSmileyTexts[i], smileyResIds[i]);
        }

        return smileyToRes;
    }
    
    /**
     * Builds the regular expression we use to find smileys in text
     *
     * @return 
     */
    private Pattern buildPattern() {
        // Set the StringBuilder capacity with the assumption that the average
        // emoticon string is 3 chars long. 
        StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);
        
        // Build smiley regular expression pattern
        patternString.append('(');
        // Pattern.quote makes regex characters such as ")" or "|" inside a smiley match literally.
        // Alternatives are tried left to right, so when one string is a prefix of a later one at
        // the same position, the earlier string is the one matched.
        for (String s : mSmileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replaces the trailing "|" with the closing parenthesis; for example, the texts ":)" and
        // ";)" yield (\Q:)\E|\Q;)\E).
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }
    
    
    /**
     * Uses the 22px map, the default limit of MAX_ALLOWED_SMILEYS and bottom alignment. A null or
     * empty input comes back as an empty String.
     */
    public CharSequence addSmileySpans(Context context, CharSequence txt) {
        HashMap<String, Integer> res = getResources(EmoticonHeight.L);
        return addSmileySpans(context, txt, 0, res, DynamicDrawableSpan.ALIGN_BOTTOM);
    }
    
    /**
     * Same as addSmileySpans(Context, CharSequence), but with the 18px map.
     */
    public CharSequence addSmiley18PxSpans(Context context, CharSequence txt) {
        HashMap<String, Integer> res = getResources(EmoticonHeight.M);
        return addSmileySpans(context, txt, 0, res, DynamicDrawableSpan.ALIGN_BOTTOM);
    }
    
    /**
     * useLimit caps how many matches get spans: 0 means MAX_ALLOWED_SMILEYS, and 3 converts only
     * the first three matches.
     */
    public CharSequence addSmiley_ConvList_Spans(Context context, CharSequence text, int useLimit) {
        HashMap<String, Integer> res = getResources(EmoticonHeight.S);
        return addSmileySpans(context, text, useLimit, res, DynamicDrawableSpan.ALIGN_BOTTOM);
    }
    
    /**
     * Adds 22px spans in place to matches that begin between start and end. Any match already
     * covered by an ImageSpan is left alone, so running this again over the same builder does not
     * stack spans.
     */
    public void updateSmileySpans(Context context, SpannableStringBuilder builder,
            int start, int end) {
        Integer smileyResourceId = 0;
        // The matcher reads the builder itself; setting spans does not change its characters, so
        // match positions stay valid during the loop.
        Matcher matcher = mPattern.matcher(builder);

        int curPos = start;
        // find(int) resets the matcher and searches from curPos, so each pass resumes right after
        // the previous match and ignores anything before start.
        while (matcher.find(curPos)) {
            smileyResourceId = mSmileyToRes.get(matcher.group());
            // A match beginning at or after end is out of range. One beginning before end is still
            // handled even if it runs past end.
            if (matcher.start() >= end) {
                break;
            }

            // Check whether the matched region already carries an image span
            ImageSpan[] spans = builder.getSpans(matcher.start(), matcher.end(),
                    ImageSpan.class);

            // Add the smiley only where no span exists yet
            if (spans.length == 0) {
                // Spans here are created fresh each time rather than taken from mImageSpansCache.
                ImageSpan span = new ImageSpan(context, smileyResourceId, DynamicDrawableSpan.ALIGN_BOTTOM);
                builder.setSpan(span, matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            curPos = matcher.end(); // Iterate to next smiley match
            // Once a match reaches end, any later match must start at or after end, so the loop
            // can stop.
            if (matcher.end() >= end) {
                break;
            }
        }
    }
    
    /**
     * Returns the lookup table of smiley text to resource ID for the given height.
     * 
     * @param height
     * @return the lookup table, or null for an unknown height
     */
    private HashMap<String, Integer> getResources(EmoticonHeight height) {
        if (height == EmoticonHeight.S) {
            return mSmiley_CL_ToRes;
        } else if (height == EmoticonHeight.M) {
        	return mSmiley18PxToRes;
        } else if (height == EmoticonHeight.L) {
        	return mSmileyToRes;
        }
        // Only a null height reaches this line, since S, M and L are all handled above.
        return null;
    }

    /**
     * Adds ImageSpans to a CharSequence that replace textual emoticons such as
     * :-) with a graphical version.
     * 
     * @param context
     * @param txt A CharSequence possibly containing emoticons
     * @param maxEmoticons A limit on the number of emoticons to convert. 0 for
     *            the default maximum.
     * @param res A map of text to resource ID of the smiley resources.
     * @return A CharSequence annotated with ImageSpans covering any recognized
     *         emoticons.
     */
    private CharSequence addSmileySpans(Context context, CharSequence txt,
            int maxEmoticons, HashMap<String, Integer> res, int align) {
        // TextUtils.isEmpty treats null and zero length alike; both return an empty String rather
        // than a span builder.
        if (!TextUtils.isEmpty(txt)) {
            // Spans go on this copy; the caller's CharSequence is matched against but not
            // modified.
            SpannableStringBuilder builder = new SpannableStringBuilder(txt);

            Matcher matcher = mPattern.matcher(txt);

            // For example, maxEmoticons 0 gives 1000, 5 gives 5 and 2000 gives 1000. A negative
            // value is kept as the limit, so the first match breaks the loop and no span is added.
            int limit = maxEmoticons != 0 && maxEmoticons < MAX_ALLOWED_SMILEYS ? maxEmoticons
                    : MAX_ALLOWED_SMILEYS;
            ImageSpan span = null;
            int count = 0;
            while (matcher.find()) {
                // The post-increment compares the old count. With a limit of 5, matches one to
                // five see 0 to 4 and pass, while the sixth sees 5 and stops the loop.
                if (count++ >= limit) {
                    break;
                }
                // The matched text is always a key of the given map, because every pattern
                // alternative comes from mSmileyTexts, which keys all three maps.
                int smileyResourceId = res.get(matcher.group());
                ImageSpanProperties propeties = new ImageSpanProperties(smileyResourceId, align);
                // The cache is static and shared by every call and size. On a miss, a new span is
                // built and stored under this key.
                span = mImageSpansCache.get(propeties);
                if (span == null) {
                    span = new ImageSpan(context, smileyResourceId, align);
                    mImageSpansCache.put(propeties, span);
                }
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the smiley
                // outside the span.
                builder.setSpan(span, matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        } else {
            return "";
        }      
    }
    
    /**
     * Private utility class that helps to identify an ImageSpan by its resource
     * Id and it's alignment
     */
    private static class ImageSpanProperties {
        /**
         * Resource Id
         */
        int mResId;

        /**
         * Alignment
         */
        int mAlignment;

        /**
         * Constructor
         *
         * @param resId
         * @param aligment
         */
        public ImageSpanProperties(int resId, int aligment) {
            this.mResId = resId;
            this.mAlignment = aligment;
        }

        /**
         * Two keys are equal when both resource ID and alignment match. A non-ImageSpanProperties
         * argument makes the cast throw, the exception is logged and the result is false. A null
         * argument casts to null and also gives false.
         */
        @Override
        public boolean equals(Object o) {
        	ImageSpanProperties sp = null;
            try {
                sp = (ImageSpanProperties) o;
            } catch (Exception exception) {
                Log.e(TAG, exception);
            }
            return (sp == null) ? false : (mResId == sp.mResId && mAlignment == sp.mAlignment);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

    }
}
