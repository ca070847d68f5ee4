package com.att.encore.ui.recipientbox;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

/**
 * Replaces its character range with mText, drawn in its own typeface and color. The reported width
 * is the text width plus 5 px on each side.
 */
public class TextSpan extends ReplacementSpan {
    private int mColor = 0;
    private String mText;
    public int startPos = 0;
    public int endPos = 0;
    private final static int RECIPIENT_BACKGROUND_PADDING = 5;
    private final static int RECIPIENT_BACKGROUND_VERTICAL_PADDING = 2;
    /**
     * This field is static, so every TextSpan shares the last typeface set. Constructing a new
     * span changes how existing spans draw.
     */
    private static Typeface typeface;

    public TextSpan(final String text, Typeface tf, int color) {
        mText = text;
        setTypeface(tf);
        // A color of 0 leaves the paint's current color in use when drawing.
        if (color != 0) {
            mColor = color;
        }
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    public static void setTypeface(Typeface typeface) {
        TextSpan.typeface = typeface;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start,
                     final int end, final float x, final int top, final int y, final int bottom,
                     final Paint paint) {
        paint.setTypeface(getTypeface());

        if (mColor != 0) {
            paint.setColor(mColor);
        }
        // Starts after the left padding so the text sits inside the width reported by getSize.
        canvas.drawText(mText, RECIPIENT_BACKGROUND_PADDING + x, y, paint);
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start,
                       final int end, final Paint.FontMetricsInt fm) {
        if (fm != null) {
       /*
       * FM could be null first time, but later non-null so that
       * ReplacementSpan can lay out the dialog box.
       *
       * Take the fm we get, and extend it by 2 pixels so that
       * dialog box can be vertically centered in the taller line.
       */
            paint.getFontMetricsInt(fm);
            fm.top -= RECIPIENT_BACKGROUND_VERTICAL_PADDING;
            fm.ascent -= RECIPIENT_BACKGROUND_VERTICAL_PADDING;
            fm.bottom += RECIPIENT_BACKGROUND_VERTICAL_PADDING;
            fm.descent += RECIPIENT_BACKGROUND_VERTICAL_PADDING;
        }
        // For example, text measuring 40 px gives 40 + 5 * 2 = 50.
        return getDisplayedTotalWidth(paint);
    }

    private int getDisplayedStringWidth(Paint paint) {
        int result;
        // The fractional part is dropped, so 40.7 px counts as 40.
        result = (int) paint.measureText(mText);
        return result;
    }

    // Size of dialog box is text width plus padding on left and right
    private int getDisplayedTotalWidth(Paint paint) {
        int width;
        width = getDisplayedStringWidth(paint);
        return (width + (RECIPIENT_BACKGROUND_PADDING * 2));
    }

    public void setColor(int color) {
        mColor = color;
    }
}
