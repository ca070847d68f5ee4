package com.att.ui.recipientbox;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * StyledTypefaceSpan changes the typeface to the passed typeface and also
 * applies style.
 */

public final class StyledTypefaceSpan extends TypefaceSpan {
    public final Typeface typeface;
    
	/**
	 * Creates a new StyledTypefaceSpan from the family and the style
	 * 
	 * @param family
	 *            family name to use
	 * @param typeface
	 *            StyledTypefaceSpan based on this typeface
	 */
	public StyledTypefaceSpan(final String family, final Typeface typeface) {
		super(family);
		this.typeface = typeface;
	}

	/**
	 * Apply style on the paint
	 * 
	 * @param paint to fill up
	 * @param typeface from
	 */
	public static void applyTypeface(final Paint paint,
			final Typeface typeface) {
		// Style bits the paint's current typeface has but the new one lacks are synthesized.
		Typeface exist = paint.getTypeface();
		int fake = (exist == null) ? 0 : exist.getStyle();
		// For example an existing BOLD_ITALIC paint with an ITALIC typeface leaves only BOLD, so
		// fake bold text is turned on.
		fake &= ~typeface.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}

		if ((fake & Typeface.ITALIC) != 0) {
			// A negative skew slants glyphs to imitate italic.
			paint.setTextSkewX(-0.25f);
		}

		// typeface must not be null, since its style is read above.
		paint.setTypeface(typeface);
	}

	@Override
	public final void updateDrawState(final TextPaint ds) {
		applyTypeface(ds, typeface);
	}

	@Override
	public final void updateMeasureState(final TextPaint paint) {
		applyTypeface(paint, typeface);
	}
}
