/*
 * Replaces smiley text codes in a message with ImageSpan icons. The constructor reads the smiley
 * texts from resources and pairs them by index with three 25-entry drawable tables, giving three
 * text-to-icon maps. It then compiles one alternation regex over all the texts.
 * buildSmileySpannable copies its input and places spans for matches using a caller-chosen map,
 * reusing spans from a static LRU cache. applySmileySpans instead edits an existing builder in
 * place with the primary map, up to a character limit.
 */
package com.att.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Logger2;
import com.att.ui.utils.Smileys;
import com.att.ui.utils.Smileys18px;
import com.att.ui.utils.Smileys_conv_list;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

public final class SmileyUtils {

    /**
     * Created on the first getInstance call and reused afterwards, whatever context later calls
     * pass in.
     */
    public static SmileyUtils instance = null;
    public final String[] smileyTexts;
    public HashMap<String, Integer> primaryIconMap;
    public HashMap<String, Integer> secondaryIconMap;
    public HashMap<String, Integer> tertiaryIconMap;
    public final Pattern smileyPattern;

    /**
     * Index i in each table pairs with smileyTexts[i]; buildIconMap throws unless the texts array
     * also has exactly 25 entries.
     */
    public static final int[] defaultSmileyIds = IntStream.range(0, 25).map(Smileys::getSmileyResource).toArray();

    public static final int[] alternateSmileyIds = IntStream.range(0, 25).map(Smileys18px::getSmileyResource).toArray();

    public static final int[] compactSmileyIds = IntStream.range(0, 25).map(Smileys_conv_list::getSmileyResource).toArray();

    /**
     * Cache key for spanCache. equals compares iconRes and variant, and the constructor always
     * sets variant to 0. An argument that fails the cast is logged and treated as not equal, and
     * null also compares unequal.
     */
    public static final class SmileyKey {
        public int iconRes;
        public int variant;

        public SmileyKey(int resID) {
            iconRes = resID;
            variant = 0;
        }

        @Override
        public final boolean equals(Object that) {

            SmileyKey key = null;
            try {
                key = (SmileyKey) that;
            } catch (Exception e) {
                Logger2.errorTagged("f0", e);
            }

            if (key == null) return false;

            return (this.iconRes == key.iconRes && this.variant == key.variant);
        }

        @Override
        public final int hashCode() {
            return super.hashCode();
        }
    }

    ;
    /**
     * Static, so every instance shares it; at most 100 spans are held, with the least recently
     * used evicted first.
     */
    public static androidx.collection.LruCache<SmileyKey, ImageSpan> spanCache = new androidx.collection.LruCache<>(100);


    public static SmileyUtils getInstance(Context context) {
        if(instance == null) {
            instance = new SmileyUtils(context);
        }
        return instance;
    }

    public SmileyUtils(Context context) {
        smileyTexts = context.getResources().getStringArray(R.array.default_smiley_texts);

        //build icon maps for the three smiley sets
        primaryIconMap = buildIconMap(0);
        secondaryIconMap = buildIconMap(1);
        tertiaryIconMap = buildIconMap(2);

        // For texts ":)" and ":(" this builds "(\Q:)\E|\Q:(\E|", and the trailing '|' is then
        // swapped for ')'.
        StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
        patternString.append('(');
        for (String s: smileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        smileyPattern = Pattern.compile(patternString.toString());
    }

    public CharSequence replaceSmileys(Context context, CharSequence source) {
        // The maxReplacements of 0 means the 1000 cap applies, and set 2 selects the secondary
        // map.
        return buildSmileySpannable(context, source, 0, getIconMap(2));
    }

    public CharSequence buildSmileySpannable(Context context, CharSequence source, int maxReplacements, HashMap iconMap) {
        // A null or empty source returns a plain empty String, not a Spannable.
        if (TextUtils.isEmpty(source)) { return ""; }
        SpannableStringBuilder spannable = new SpannableStringBuilder(source);
        Matcher matcher = smileyPattern.matcher(source);
        // Zero and anything over 1000 become 1000. A negative value is kept, so the loop test
        // fails at once and nothing is replaced.
        if (maxReplacements == 0 || 1000 < maxReplacements) {
            maxReplacements = 1000;
        }
        int count = 0;
        // find() runs before the count test. With a maximum of 2, the test passes for counts 0 and
        // 1 and fails at 2, so exactly two spans are placed.
        while (matcher.find() && (count++ < maxReplacements)) {
            // Every match is one of smileyTexts, and those are the keys of each map that
            // buildIconMap builds.
            int resID = (Integer) iconMap.get(matcher.group());
            SmileyKey key = new SmileyKey(resID);
            ImageSpan span = spanCache.get(key);
            if (span == null) {
                span = new ImageSpan(context, resID, ImageSpan.ALIGN_BOTTOM);
                spanCache.put(key, span);
            }
            spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }



    /**
     * 0 selects the default table, 1 the alternate table, and any other value the compact table.
     */
    public HashMap<String,Integer> buildIconMap(int iconSet) {
        int[] smileyIds;
        if (iconSet == 0) {
            smileyIds = defaultSmileyIds;
        } else if (iconSet == 1) {
            smileyIds = alternateSmileyIds;
        } else {
            smileyIds = compactSmileyIds;
        }
        if (smileyIds.length != smileyTexts.length) {
            throw new IllegalStateException("Smileys resource ID/text mismatch");
        }
        HashMap<String,Integer> map = new HashMap<>(smileyTexts.length);
        for (int index = 0; index < smileyTexts.length; index++) {
            map.put(smileyTexts[index], smileyIds[index]);
        }
        return map;
    }

    // 1 selects the tertiary map, 2 the secondary map, 3 the primary map
    public HashMap getIconMap(int set) {
        if (set == 1) {
            return tertiaryIconMap;
        } else if (set == 2) {
            return secondaryIconMap;
        } else if (set == 3) {
            return primaryIconMap;
        }
        // Any set number other than 1, 2 or 3 yields null.
        return null;
    }

    /**
     * Scans from the start and stops at the first match that begins at or after limit. A match
     * that begins before limit but ends at or past it still gets a span, and then the loop ends.
     * For example, with limit 10, a code spanning 8..10 is converted and the scan stops.
     */
    public void applySmileySpans(Context context, SpannableStringBuilder spannable, int limit) {
        Matcher matcher = smileyPattern.matcher(spannable);
        int pos = 0;
        if (0 <= spannable.length()) {
            while (true) {
                if (!matcher.find(pos)) {
                    return;
                }
                Integer id = primaryIconMap.get(matcher.group());
                if (limit <= matcher.start()) {
                    return;
                }
                // getSpans returns any ImageSpan overlapping the match, so codes already converted
                // by an earlier pass are left as they are.
                ImageSpan[] spans =
                        spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
                if (spans.length == 0) {
                    // The same alignment and flag that buildSmileySpannable uses.
                    ImageSpan imageSpan = new ImageSpan(context, id, ImageSpan.ALIGN_BOTTOM);
                    spannable.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (matcher.end() >= limit) {
                    break;
                }
                // Resumes after this match, so its characters cannot begin another match.
                pos = matcher.end();
                if (pos > spannable.length()) {
                    return;
                }
            }
        }
    }

}
