/*
 * A single-line view that shows up to three contact names with separators and a "+N" count,
 * shrinking the names so the row fits the available width. It highlights the first place a search
 * term matches a name or a phone number. setNames fills a seven-slot parts array and calls
 * layoutNames, which measures every part with the view's paint and sets the resulting text.
 * onSizeChanged records the usable width and posts a JwtTaskRunnable built with this view when the
 * width changes to a positive value. formatName highlights only when both searchTerm and
 * searchPattern are non-null.
 */
package com.att.ui.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;


import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.jwt.JwtTaskRunnable;
import com.att.ui.model.ContactName;
import com.att.logger.Logger2;
import com.att.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class NamesView extends TextView {
    /**
     * Static: the first view constructed loads it from resources, and every later view reuses it.
     */
    public static String ellipsis;
    public Pattern searchPattern;
    /**
     * Width less padding and 20 px, set in onSizeChanged. It stays 0 until the first size change.
     */
    public int availableWidth;
    /**
     * Names sit in slots 0, 2 and 4, separators in 1, 3 and 5, and the "+N" count in 6. Unused
     * slots are null.
     */
    public CharSequence[] nameParts;
    public String searchTerm;
    public int searchTermHighlightColor;

    public NamesView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.nameParts = new CharSequence[7];
        setSingleLine(true);
        this.searchTerm = null;
        this.searchTermHighlightColor = 0;
        if (ellipsis == null) {
            ellipsis = getResources().getString(R.string.names_text_ellipsis);
        }
    }

    public final void layoutNames() {
        // A further 15 px is reserved. With no room left, the method returns without changing the
        // text.
        float remainingWidth = this.availableWidth - 15;
        if (remainingWidth <= 0.0f) {
            return;
        }
        float[] partWidths = new float[7];
        ArrayList<Integer> nameIndexes = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            CharSequence part = this.nameParts[i];
            float width;
            if (part != null) {
                width = getPaint().measureText(part, 0, part.length());
            } else {
                width = 0.0f;
            }
            partWidths[i] = width;
            // separators and the "+N" suffix always keep their full width
            if (1 != i % 2 && i != 6) {
                if (0.0f < width) {
                    nameIndexes.add(Integer.valueOf(i));
                }
            } else {
                remainingWidth -= width;
            }
        }
        // With no names, size is 0 and the share becomes a float infinity or NaN. The empty list
        // then goes straight to building the text.
        int size = nameIndexes.size();
        // Each pass splits the remaining width equally among the names still listed. The first
        // name narrower than its share keeps its full width, is removed, and its width is
        // subtracted before the next pass. For example, a budget of 300 with names of 50, 200 and
        // 180 gives a share of 100. The 50 fits, leaving 250 split as 125, which neither other
        // name fits, so both are cut.
        while (true) {
            float widthPerName = remainingWidth / size;
            Iterator<Integer> iterator = nameIndexes.iterator();
            int fittingIndex;
            while (true) {
                if (!iterator.hasNext()) {
                    fittingIndex = -1;
                    break;
                }
                Integer index = iterator.next();
                if (partWidths[index.intValue()] < widthPerName) {
                    fittingIndex = index;
                    break;
                }
            }
            if (fittingIndex < 0) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                Paint paint = getPaint();
                for (int i = 0; i < 7; i++) {
                    if (this.nameParts[i] != null) {
                        if (nameIndexes.contains(i)) {
                            CharSequence part = this.nameParts[i];
                            // Characters are counted against the share plus 40 px of slack, then
                            // one is dropped before the ellipsis. For example, if 12 characters
                            // fit, 11 are kept, never fewer than 0. Names removed as fitting are
                            // appended whole.
                            int keptChars = paint.breakText(part, 0, part.length(), true, widthPerName + 40.0f, null) - 1;
                            if (keptChars < 0) {
                                keptChars = 0;
                            }
                            spannableStringBuilder.append(part.subSequence(0, keptChars)).append(ellipsis);
                        } else {
                            spannableStringBuilder.append(this.nameParts[i]);
                        }
                    }
                }
                // An empty result is shown as a single space rather than an empty string.
                if (TextUtils.isEmpty(spannableStringBuilder)) {
                    setText(" ");
                } else {
                    setText(spannableStringBuilder);
                }
                return;
            }
            nameIndexes.remove(Integer.valueOf(fittingIndex));
            remainingWidth -= partWidths[fittingIndex];
            size = nameIndexes.size();
        }
    }

    public final CharSequence formatName(ContactName contactName) {
        // A first and last name become the first name plus the last name's capital initial and a
        // period, for example "Ann Lee" becomes "Ann L.". A last name alone is used in full. The
        // result then passes through AppUtils.formatPhoneNumber.
        StringBuilder sb = new StringBuilder();
        String firstName = contactName.firstName;
        if (firstName != null) {
            sb.append(firstName);
        }
        if (!TextUtils.isEmpty(contactName.lastName)) {
            if (sb.length() > 0) {
                sb.append(' ');
                sb.append(contactName.lastName.substring(0, 1).toUpperCase());
                sb.append('.');
            } else {
                sb.append(contactName.lastName);
            }
        }
        String formattedName = AppUtils.formatPhoneNumber(sb.toString());
        CharSequence result = formattedName;
        if (this.searchTerm != null && this.searchPattern != null) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(result);
            String searchTerm = this.searchTerm;
            int highlightColor = this.searchTermHighlightColor;
            if (result != null) {
                // The lowercased name is split on commas and ampersands, and each token is
                // trimmed.
                StringTokenizer stringTokenizer = new StringTokenizer(formattedName.toLowerCase(), ",&", false);
                // A leading "1" is dropped from the term for both name and phone matching. For
                // example, "1555" searches as "555".
                String term = searchTerm.startsWith("1") ? searchTerm.substring(1) : searchTerm;
                String lowerCaseTerm = term.toLowerCase();
                boolean matched = false;
                tokens:
                while (stringTokenizer.hasMoreTokens()) {
                    String token = stringTokenizer.nextToken().trim();
                    // The token is located by its first occurrence in the lowercased name, so
                    // repeated token text maps to the earlier position.
                    int tokenStart = formattedName.toLowerCase().indexOf(token);
                    int termLength = lowerCaseTerm.length();
                    int tokenLength = token.length();
                    // A token shorter than the term ends the whole token loop, not just this
                    // token.
                    if (tokenLength < termLength) {
                        break;
                    }
                    int wordStart = 0;
                    do {
                        // try to match the term at the start of each word of the token
                        int matchLength = 0;
                        int termIndex = 0;
                        int tokenIndex = wordStart;
                        // Compares the term character by character against the token from
                        // wordStart. For example, token "ann lee" with term "le" fails at 0 and
                        // then matches at word start 4, so the span runs from tokenStart + 4 to
                        // tokenStart + 6.
                        while (termIndex < termLength) {
                            if (tokenIndex >= tokenLength || token.charAt(tokenIndex) != lowerCaseTerm.charAt(termIndex)) {
                                matched = false;
                                break;
                            }
                            termIndex++;
                            matchLength++;
                            tokenIndex++;
                            matched = true;
                        }
                        if (matched) {
                            BackgroundColorSpan span = new BackgroundColorSpan(highlightColor);
                            int start = tokenStart + wordStart;
                            int end = tokenStart + matchLength + wordStart;
                            try {
                                spannableStringBuilder.setSpan(span, start, end, 0);
                            } catch (Exception e) {
                                Logger2.errorTagged("Utils", e);
                            }
                            // A name match leaves only the word loop, so later tokens may add more
                            // spans. Only the first span survives below.
                            break;
                        }
                        // otherwise compare against the token as a phone number without formatting characters
                        int length = term.length();
                        // Phone comparison strips "+", then one leading "1", then "(", then ")",
                        // then "-", testing after each step. The offset passed is the token length
                        // less the stripped length. For example, "(555) 123-4567" with term "555"
                        // matches once "(" is gone, giving 14 − 13 = 1 and length 3.
                        String digits = token.replace("+", "");
                        if (digits.startsWith(term)) {
                            AppUtils.setBackgroundColorSpan(spannableStringBuilder, highlightColor, token.length() - digits.length(), length);
                            // Any phone match ends the search across all tokens.
                            break tokens;
                        }
                        if (digits.startsWith("1")) {
                            digits = digits.substring(1);
                        }
                        if (digits.startsWith(term)) {
                            AppUtils.setBackgroundColorSpan(spannableStringBuilder, highlightColor, token.length() - digits.length(), length);
                            break tokens;
                        }
                        String withoutOpenParen = digits.replace("(", "");
                        if (withoutOpenParen.startsWith(term)) {
                            AppUtils.setBackgroundColorSpan(spannableStringBuilder, highlightColor, token.length() - withoutOpenParen.length(), length);
                            break tokens;
                        }
                        String withoutParens = withoutOpenParen.replace(")", "");
                        if (withoutParens.startsWith(term)) {
                            AppUtils.setBackgroundColorSpan(spannableStringBuilder, highlightColor, token.length() - withoutParens.length(), length);
                            break tokens;
                        }
                        String withoutDashes = withoutParens.replace("-", "");
                        if (withoutDashes.startsWith(term)) {
                            AppUtils.setBackgroundColorSpan(spannableStringBuilder, highlightColor, token.length() - withoutDashes.length(), length);
                            break tokens;
                        }
                        wordStart++;
                        // Moves to the character after the next space. When indexOf finds none it
                        // returns -1, giving 0, which ends the do loop.
                        wordStart = token.indexOf(" ", wordStart) + 1;
                    } while (wordStart > 0);
                }
            }
            // Only the first highlight span is kept. It is re-applied to a fresh copy of the
            // formatted name, with its end clamped to the name's length. An empty or inverted
            // range leaves the name unhighlighted.
            Object[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), BackgroundColorSpan.class);
            if (spans != null && spans.length > 0) {
                int spanStart = spannableStringBuilder.getSpanStart(spans[0]);
                int spanEnd = spannableStringBuilder.getSpanEnd(spans[0]);
                int spanFlags = spannableStringBuilder.getSpanFlags(spans[0]);
                SpannableStringBuilder firstHighlightOnly = new SpannableStringBuilder(result);
                int length = firstHighlightOnly.length();
                if (spanEnd >= length) {
                    spanEnd = length;
                }
                if (spanStart < spanEnd) {
                    firstHighlightOnly.setSpan(spans[0], spanStart, spanEnd, spanFlags);
                    result = firstHighlightOnly;
                }
            }
        }
        return result;
    }

    public Pattern getSearchPattern() {
        return this.searchPattern;
    }

    public String getSearchTerm() {
        return this.searchTerm;
    }

    public int getSearchTermHighlightColor() {
        return this.searchTermHighlightColor;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w - getPaddingLeft() - getPaddingRight() - 20;
        // Only a change in width is acted on. A width of 0 or less is stored, but nothing is
        // posted.
        if (this.availableWidth != width) {
            this.availableWidth = width;
            if (width > 0) {
                postDelayed(new JwtTaskRunnable(2, this), 1L);
            }
        }
    }

    public void setNames(ContactName[] contactNames) {
        // All seven slots are cleared first so parts from an earlier call cannot linger. A null or
        // empty array lays out with no parts, which shows a single space.
        Arrays.fill(this.nameParts, null);
        if (contactNames == null || contactNames.length == 0) {
            layoutNames();
            return;
        }
        int length = contactNames.length;
        // Two names read "A and B". Three or more fill all three name slots. For example, five
        // names read "A, B, C, +2". Exactly three get no trailing separator or count.
        if (1 == length) {
            this.nameParts[0] = formatName(contactNames[0]);
        } else if (2 == length) {
            this.nameParts[0] = formatName(contactNames[0]);
            this.nameParts[1] = " and ";
            this.nameParts[2] = formatName(contactNames[1]);
        } else {
            int remaining = length - 3;
            if (remaining > 0) {
                this.nameParts[6] = "+" + remaining;
            }
            this.nameParts[0] = formatName(contactNames[0]);
            this.nameParts[1] = ", ";
            this.nameParts[2] = formatName(contactNames[1]);
            this.nameParts[3] = ", ";
            this.nameParts[4] = formatName(contactNames[2]);
            if (remaining != 0) {
                this.nameParts[5] = ", ";
            }
        }
        layoutNames();
    }

    public void setSearchTermHighlightColor(int searchTermHighlightColor) {
        this.searchTermHighlightColor = searchTermHighlightColor;
    }
}
