/*
 * Replaces the spanned range with its own fixed string, drawn in a chosen typeface and an optional
 * color. getSize pads the reported width by 10 pixels and the line's font metrics by 2 on each
 * side. draw starts the text 5 pixels in, so the string sits centered in that padded width.
 */
package com.att.ui.recipientbox;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

public final class ColoredTypefaceSpan extends ReplacementSpan {

    public String text;
    /**
     * Static, so every instance draws with the typeface passed to the most recent constructor.
     */
    public static Typeface typeface;
    public int color = 0;


    public ColoredTypefaceSpan(String text, Typeface typeface, int color) {
        this.text = text;
        ColoredTypefaceSpan.typeface = typeface;
        // Zero means keep the Paint's current color, and draw makes the same check before setting
        // it.
        if(color != 0) {
            this.color = color;
        }
    }

    @Override
    public final void draw(Canvas cnvs,
                          CharSequence text,
                          int start,
                          int end,
                          float x,
                          int top,
                          int y,
                          int bottom,
                          Paint paint) {
        paint.setTypeface(typeface);
        if(color != 0)
        paint.setColor(color);
        cnvs.drawText(this.text, x + 5, y, paint);

    }

    @Override
    public final int getSize(Paint paint,
                            CharSequence text,
                            int start, int end,
                            Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
            int padding = 2;
            fm.top -= padding;
            fm.ascent -= padding;
            fm.bottom += padding;
            fm.descent += padding;
        }
        return (int) paint.measureText(this.text)+10;
    }

}
