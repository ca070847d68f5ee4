package com.att.ui.utils;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Log;

/**
 * Helpers that fit contact names into a fixed width, pick avatar frames and do small string
 * clean-ups.
 */
public class TextUtilities {

    private static final String TAG = "TextUtilities";

    private static final String dotsStr = "...";
    private static final String moreStr = " &  more";
    private static final String alternateSeparator = "&";

    //number codes 0-9
    private static final String digits = "0123456789";

    /*
      Width (dp) of the text layout in the list view
    */
    public static final float LAYOUT_WIDTH_FOR_LISTVIEW = 180;

    /*
      Width (dp) of the text layout in the thread view, a name that doesn't fit has to be truncated
    */
    public static final float LAYOUT_WIDTH_FOR_THREADVIEW = 230;

    /*
      Width (dp) of the text layout in the conversation info view, a name that doesn't fit has to be truncated
    */
    public static final float LAYOUT_WIDTH_FOR_THREADVIEW_CONVERSATION_INFO = 390;

    /**
     * Writes contactNames plus suffix into the TextView, shortened when needed. layoutWidth is in
     * dp. Exactly one name is cut with "..." before the suffix. Several names are dropped from the
     * end and replaced by " +N".
     */
    public static void adjustToView(TextView contactNamesTV, CharSequence contactNames, String separator, String suffix,
                                    float layoutWidth, int numNames) {

        // The view's own paint is used so measured widths match the font actually drawn.
        TextPaint tp = contactNamesTV.getPaint();

        //measure contact names, suffix and layout in pixels
        float contactNamesLenP = tp.measureText(contactNames, 0, contactNames.length());
        float suffixLenP = tp.measureText(suffix);
        float layoutWidthP = layoutWidth * Utils.getDisplayDensity();

        SpannableStringBuilder fin = new SpannableStringBuilder();
        // If everything fits, the text is shown unchanged, with no dots and no count.
        if (contactNamesLenP + suffixLenP <= layoutWidthP) {
            fin.append(contactNames).append(suffix);
        } else {
            if (numNames == 1) {
                /*
                   Names are not fix widths, some of them be a small, a medium or a large width,
                   when a single name is longer than the textview's width, the name has to be truncated,
                   for example, the name "Some Very Long Contact Name Exceeded TextView Width" has to be truncated
                   to "Some Very Long Contact Name...". The suffix string must be in its entirety.
                 */

                CharSequence updatedContactNames = truncateNameWithDots(tp, contactNames, contactNamesLenP, suffix, suffixLenP, layoutWidthP);

                // The dots go between the shortened name and the suffix, so the suffix is never
                // cut.
                fin.append(updatedContactNames).append(dotsStr).append(suffix);

            } else {
                //more than a contact name, the names are reduced and followed by " +" and the number of removed names
                CharSequence updatedContactNames = truncateMultipleNamesWithMore(tp, contactNames, contactNamesLenP, separator,
                        suffix, suffixLenP, layoutWidthP, numNames);
                fin.append(updatedContactNames).append(suffix);
            }
        }
        contactNamesTV.setText(fin);
    }

    /*
     Shortens a single contact name character by character, keeping the font size,
     until it fits the textview's width together with the dots and the suffix
    */
    public static CharSequence truncateNameWithDots(TextPaint tp, CharSequence contactNames, float contactNamesLenP,
                                                    String suffix, float suffixLenP, float layoutWidthP) {

        // If the names already fit beside the dots and suffix, the removal target is zero or
        // negative and the whole name comes back.
        int nameLen = contactNames.length();
        float charLenP[] = new float[nameLen];
        float dotsLenP = tp.measureText(dotsStr);
        tp.getTextWidths(contactNames, 0, nameLen, charLenP);
        // Width to cut so the name, dots and suffix fit. Example: name 300, layout 200, dots 20,
        // suffix 30 gives 300 - (200 - 50) = 150.
        float lenToRemoveFromNamesP = contactNamesLenP - (layoutWidthP - (dotsLenP + suffixLenP));
        float removedLenP = 0;

        // Characters are dropped from the end one at a time. At least one character stays when the
        // name is not empty.
        while (nameLen > 1 && removedLenP < lenToRemoveFromNamesP) {
            removedLenP += charLenP[--nameLen];
        }

        CharSequence result = contactNames.subSequence(0, nameLen); //this could be "" or just one character

        return result;
    }

    /*
     Reduces the number of contact names by one at a time until they fit within the textview's width
    */
    public static CharSequence truncateMultipleNamesWithMore(TextPaint tp, CharSequence initialContactNames, float contactNamesLenP,
                                                             String separator,
                                                             String suffix, float suffixLenP, float layoutWidthP, int namesCount) {

        // The room for " &  more" is kept aside while names are dropped.
        float moreLenP = tp.measureText(moreStr); //width of the " &  more" string
        float digitsLenP[] = new float[digits.length()];
        int numberOfNames = namesCount; //number of names still shown
        int moreNames = 0; //number of removed contact names
        int separatorIndex;
        CharSequence contactNames = initialContactNames;
        float moreDigitsLenP;
        float prevMoreDigitsLenP;


        String contactNamesStr = contactNames.toString();
        separatorIndex = contactNamesStr.indexOf(separator);

        tp.getTextWidths(digits, digitsLenP);
        // At least one name will be removed, so room for one digit (the width of "1") is kept from
        // the start.
        moreDigitsLenP = digitsLenP[1];

        //no digit width difference on the first pass
        prevMoreDigitsLenP = moreDigitsLenP;

        float lenToRemoveFromNamesP = contactNamesLenP - (layoutWidthP - (moreLenP + moreDigitsLenP + suffixLenP));
        float removedLenP = 0;
        float contactNamesTmpLenP = 0;

        //check if names can be fit into the text view
        while (removedLenP < lenToRemoveFromNamesP && numberOfNames > 1) {
            //truncate the end part of the current conversation's presenting string
            contactNamesStr = contactNames.toString();
            // The last "&" takes priority over the given separator, so the trailing "&"-joined
            // part is cut first.
            separatorIndex = contactNamesStr.lastIndexOf(alternateSeparator);
            if (separatorIndex < 0) {
                separatorIndex = contactNamesStr.lastIndexOf(separator);
            }

            if (separatorIndex > -1) {
                contactNames = contactNames.subSequence(0, separatorIndex);
            } else {
                // With no separator left the text is not shortened, but the counters below still
                // move, so the loop still ends when one name remains.
                Log.e(TAG, "contactNames: " + contactNames + " separator: " + separator + " separatorIndex: " + separatorIndex);
            }

            //width removed so far, corrected by the change of the digits width
            contactNamesTmpLenP = tp.measureText(contactNames, 0, contactNames.length());
            // The change in the count's digit width since the previous pass is added back into the
            // room still needed.
            removedLenP = contactNamesLenP - contactNamesTmpLenP - (prevMoreDigitsLenP - moreDigitsLenP);

            moreNames++;
            numberOfNames--;

            prevMoreDigitsLenP = moreDigitsLenP;

            moreDigitsLenP = 0;
            // The next count may need one more digit. Example: after 9 removals, res starts at 10,
            // so two digit widths are added.
            int res = moreNames + 1; //one digit width per digit of the next count
            while (res > 0) {
                moreDigitsLenP += digitsLenP[moreNames % 10];
                res /= 10;
            }
        }

        //names reduced to a single one that still doesn't fit
        if (numberOfNames == 1 && removedLenP < lenToRemoveFromNamesP) {
            //Truncate the contactName by appending ... at end of name
            CharSequence updatedContactName = truncateNameWithDots(tp, contactNames, contactNamesTmpLenP,
                    suffix, suffixLenP, layoutWidthP - prevMoreDigitsLenP - moreLenP);
            contactNames = new SpannableStringBuilder(updatedContactName).append(dotsStr);
        }

        // When no name was removed, the count shown is 0.
        SpannableStringBuilder result = new SpannableStringBuilder(contactNames).append(" +").append(String.valueOf(moreNames));

        return result;
    }

    /*
      Returns the number of occurances of the pattern within the string
    */
    public int findAllOccurances(String separatedList, String separator) {
        // Searching from pos + 1 counts overlapping matches. Example: "aaa" with "aa" gives 2.
        int counter = 0;
        int pos = separatedList.indexOf(separator);

        while (pos >= 0) {
            ++counter;
            pos = separatedList.indexOf(separator, pos + 1);
        }

        return counter;
    }

    /*
     Sets frames to match the number of avatars
    */
    public void setMultipleAvatarImage(ImageView frameLeft, ImageView frameRight, String names, MutableInteger namesCount) {

        // Frames are only ever made visible here. With 0 or 1 names they keep whatever state they
        // already had.
        switch (namesCount.value) {
            case 0:
            case 1:
                //no frame used

                break;
            case 2:
                frameRight.setImageResource(R.drawable.right_side_1_frame);
                frameRight.setVisibility(View.VISIBLE);
                break;
            case 3:
                frameRight.setImageResource(R.drawable.right_side_1_frame);
                frameRight.setVisibility(View.VISIBLE);

                frameLeft.setImageResource(R.drawable.left_side_1_frame);
                frameLeft.setVisibility(View.VISIBLE);
                break;
            case 4:
                frameRight.setImageResource(R.drawable.right_side_2_frames);
                frameRight.setVisibility(View.VISIBLE);

                frameLeft.setImageResource(R.drawable.left_side_1_frame);
                frameLeft.setVisibility(View.VISIBLE);
                break;
            default:
                frameRight.setImageResource(R.drawable.right_side_2_frames);
                frameRight.setVisibility(View.VISIBLE);

                frameLeft.setImageResource(R.drawable.left_side_2_frames);
                frameLeft.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Only ' ' characters are trimmed, not tabs or newlines. A string of spaces alone gives 0.
     */
    public static int getLengthWithoutTrailedSpace(SpannableStringBuilder senderNames) {
        int senderNamesLength = senderNames.length();
        while (senderNamesLength > 0 && senderNames.charAt(senderNamesLength - 1) == ' ') {
            senderNamesLength--;
        }
        return senderNamesLength;
    }

    /**
     * Only one final '\n' is removed. Null and empty input are returned unchanged.
     */
    public static String removeTrailingNewLine(String text) {
        if (!TextUtils.isEmpty(text)) {
            int length = text.length();
            if (text.charAt(length - 1) == '\n') {
                text = text.substring(0, length - 1);
            }
        }

        return text;
    }

    /**
     * Inserts a '\n' before any contact span that would push the current line past boundWidth. The
     * running width counts the plain text between spans plus each span's own width.
     */
    public static void breakLineForContactSpans(SpannableStringBuilder text, int boundWidth, Paint paint) {
        if (boundWidth > 0 && text != null && paint != null) {
            ReplacementSpan[] spans =
                    text.getSpans(0, text.length(), ReplacementSpan.class);
            if (spans != null && spans.length > 0) {
                int spanEnd = 0;
                int spanStart = 0;
                int spanWidth = 0;
                int nextLineWidth = 0;
                for (ReplacementSpan span : spans) {
                    spanStart = text.getSpanStart(span);
                    if (spanEnd < spanStart) {
                        nextLineWidth += paint.measureText(text, spanEnd, spanStart);
                    }
                    spanEnd = text.getSpanEnd(span);
                    spanWidth = span.getSize(paint, text, spanStart, spanEnd,
                            paint.getFontMetricsInt());
                    // One character right after each span is not counted in the plain-text width.
                    spanEnd = spanEnd + 1;
                    if ((spanWidth + nextLineWidth) > boundWidth) {
                        // The inserted character moves later spans along, so their start and end
                        // are read fresh on each pass. A span wider than boundWidth on its own
                        // still gets a line break before it.
                        text.insert(spanStart, "\n");
                        nextLineWidth = 0;
                    }
                    nextLineWidth += spanWidth;
                }
            }
        }
    }
    /**
     * A space follows each delimiter. Null input gives null, and an empty array gives "". A null
     * item is appended as "null".
     */
    public static String join(String[] strCollection , String delimeter) {
        StringBuilder joinedStr = new StringBuilder();
        int noOfItems = 0;
        if (strCollection == null)
            return null;
        for (String item : strCollection) {
            joinedStr.append(item);
            noOfItems++;
            if (noOfItems < strCollection.length)
                joinedStr.append(delimeter).append(" ");
        }
        return joinedStr.toString();
    }
}
