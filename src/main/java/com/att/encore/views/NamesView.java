package com.att.encore.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.ui.model.ContactName;
import com.att.ui.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Single-line view that shows up to three names joined by separators, plus a "+N" count, and
 * shortens the widest names with an ellipsis so everything fits the width.
 */
public class NamesView extends TextView {
	/**
	 * Slots 0, 2 and 4 hold names, 1, 3 and 5 hold separators, and slot 6 holds the "+N" count.
	 */
	private static final int NUMBER_OF_STRINGS = 7;
	private static final String SIGN_COMMA = ", ";
	/**
	 * Loaded from resources by the first instance built, then shared by all instances.
	 */
	private static String SIGN_3_DOTS = null;
	private static final String SIGN_AND = " and ";

	private CharSequence[] displayingStrings = new CharSequence[NUMBER_OF_STRINGS];

	/** The total width of the NameView view, relative width */
	private int viewWidth;

	/** holds the current search term highlight color */
	private int searchTermHighlightColor;

	/** holds the current search pattern used for highlighting */
	private Pattern searchTermPattern;
	private String searchTerm;

	public NamesView(Context context) {
		this(context, null);
	}
	public NamesView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NamesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * A common init function for the different constructors.
	 */
	private void init() {
		setSingleLine(true);
		searchTerm =  null;
		searchTermHighlightColor = 0;
		if(SIGN_3_DOTS == null) {
			SIGN_3_DOTS = getResources().getString(R.string.names_text_ellipsis);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 20 px is kept free beyond the padding.
		int newWidth = w - getPaddingLeft() - getPaddingRight() - 20;
		if(viewWidth != newWidth) {
			viewWidth = newWidth;
			if(viewWidth > 0) {
				// This method gets called when the view layout is resolved.
				// Handle the needed changes after the current layout pass.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						calculateViewsWidth();
					}
				}, 1);
			}
		}
	}
	
	private float widthOfText(CharSequence s) {
		float ret = 0;
		if(s != null) {
			ret = getPaint().measureText(s, 0, s.length());
		}
		return ret;
	}
	
	/**
	 * Returns the first pending index whose width is below leftWidth, or -1. The list order
	 * decides which name is freed first.
	 */
	private int findSmallerThanLeftView(List<Integer> indicies, float[] lengths, float leftWidth) {
		int ret = -1;
		for(Integer index : indicies) {
			if(lengths[index] < leftWidth) {
				ret = index;
				break;
			}
		}
		return ret;
	}
	
	private void calculateViewsWidth() {
		// A further 15 px margin. With no usable width the current text is left as it is.
		float remainingWidth = viewWidth - 15;
		if(remainingWidth <= 0) {
			return;
		}
		float[] viewsLength = new float[NUMBER_OF_STRINGS];
		List<Integer> pendingIndicies = new ArrayList<Integer>();

		// calculate the needed width of the separators
		for(int index = 0; index < NUMBER_OF_STRINGS; ++index) {
			// Separators and the count are never shortened, so their full width is taken off
			// first. Only names with nonzero width compete for the rest.
			viewsLength[index] = widthOfText(displayingStrings[index]);
			// subtract the needed width of the separators and count's text.
			if(1 == index % 2 || NUMBER_OF_STRINGS - 1 == index) {
				remainingWidth -= viewsLength[index];
				continue;
			}
			if(0 < viewsLength[index]) {
				pendingIndicies.add(index);
			}
		}
		// resize the textviews of bigger names.
		float leftWidth = remainingWidth / pendingIndicies.size();
		// Names narrower than the fair share keep full width and give their share back. Example:
		// 300 px left, names 50, 200, 180 gives a share of 100. The 50 fits, so 250 remains and
		// the share becomes 125. The other two are each cut to 125.
		int tempIndex;
		while((tempIndex = findSmallerThanLeftView(pendingIndicies, viewsLength, leftWidth)) >= 0) {
			pendingIndicies.remove(Integer.valueOf(tempIndex));
			remainingWidth -= viewsLength[tempIndex];
			leftWidth = remainingWidth / pendingIndicies.size();
		}
		
		// ellipsize the textviews with too long names.
		SpannableStringBuilder finalString = new SpannableStringBuilder();
		TextPaint paint = getPaint();
		CharSequence currentString;
		for(int index = 0; index < NUMBER_OF_STRINGS; ++index) {
			if(displayingStrings[index] == null) {
				continue;
			}
			if(pendingIndicies.contains(index)) {
				// the index is in the pending pool
				currentString = displayingStrings[index];
				// breakText counts the characters that fit in leftWidth. One fewer is kept to
				// leave room for the ellipsis. If none fit, the name becomes the ellipsis alone.
				int lastChar = paint.breakText(currentString, 0, currentString.length(), true,
						 leftWidth, null) - 1;
				if(lastChar < 0) {
					lastChar = 0;
				}
				finalString.append(currentString.subSequence(0, lastChar)).append(SIGN_3_DOTS);
			} else {
				// the index is not pending so just add the whole string.
				finalString.append(displayingStrings[index]);
			}
		}
		if(TextUtils.isEmpty(finalString)) {
			// We should not get here, but
			// put a space if the final string is empty,
			// so that the TextView height will be the same.
			setText(" ");
		} else {
			setText(finalString);
		}
	}
	
	/**
	 * Only the first BackgroundColorSpan is copied onto a fresh copy of the short display. It is
	 * clipped to the text length, and an empty range is dropped.
	 */
	protected CharSequence getHighlightedName(ContactName contact) {
		//Return a display name (i.e. "last, first m.". Use the "short style" for short display.
		CharSequence nameDisplay = contact.getShortDisplay();
		if (searchTerm != null && searchTermPattern != null) {
			//Use NameView contact buffer and pattern if provided for highlight
			SpannableStringBuilder spanString = new SpannableStringBuilder(nameDisplay);
			Utils.highlightTermInSenderName(nameDisplay, spanString, searchTerm, searchTermHighlightColor);

			Object[] spanArray = spanString.getSpans(0, spanString.length(), BackgroundColorSpan.class);
			if(spanArray != null && spanArray.length > 0) {
				int spanStart = spanString.getSpanStart(spanArray[0]);
				int spanEnd = spanString.getSpanEnd(spanArray[0]);
				int spanFlag = spanString.getSpanFlags(spanArray[0]);

				SpannableStringBuilder text = new SpannableStringBuilder(nameDisplay);
				if (spanEnd >= text.length()) spanEnd = (text.length());
				if (spanStart < spanEnd) {
					text.setSpan(spanArray[0], spanStart, spanEnd, spanFlag);
					nameDisplay = text;
				}
			}
		}
		return nameDisplay;
	}
	/**
	 * All slots are cleared first so names from an earlier call never remain. One name uses slot
	 * 0; two are joined with " and "; three or more show three names. More than three adds ", +N",
	 * e.g. five names give "A, B, C, +2". Null or empty input leaves a single space once the view
	 * has width.
	 */
	public void setNames(ContactName[] names) {
		for(int index = 0; index < NUMBER_OF_STRINGS; ++index) {
			displayingStrings[index] = null;
		}
		if(null == names) {
			calculateViewsWidth();
			return;
		}

		int namesSize = names.length;
		if(0 == namesSize) {
			calculateViewsWidth();
			return;
		}
		int nameIndex = 0;
		int bufferIndex = 0;
		if(1 == namesSize) {
			// only one name
			displayingStrings[bufferIndex++] = getHighlightedName(names[nameIndex++]);
		} else if(2 == namesSize) {
			// 2 names
			displayingStrings[bufferIndex++] = getHighlightedName(names[nameIndex++]);
			displayingStrings[bufferIndex++] = SIGN_AND;
			displayingStrings[bufferIndex++] = getHighlightedName(names[nameIndex++]);
		} else {
			// more than 2 names....
			int numOfSpare = namesSize - 3;
			if(numOfSpare > 0) {
				displayingStrings[NUMBER_OF_STRINGS - 1] = "+" + numOfSpare;
			}

			displayingStrings[bufferIndex++] = getHighlightedName(names[nameIndex++]);
			displayingStrings[bufferIndex++] = SIGN_COMMA;
			displayingStrings[bufferIndex++] = getHighlightedName(names[nameIndex++]);
			displayingStrings[bufferIndex++] = SIGN_COMMA;
			displayingStrings[bufferIndex++] = getHighlightedName(names[nameIndex++]);
			if (numOfSpare != 0) {
				displayingStrings[bufferIndex++] = SIGN_COMMA;
			}
		}
		// Calculate and set the text with relative width.
		calculateViewsWidth();
	}

	/**
	 * Intended for setting simple text search pattern for highlight purposes.
	 */
	public void setSearchParams(Pattern pattern, String term) {
		// Both must be non-null; otherwise both are cleared and highlighting stops.
		if (pattern != null && term != null) {
			searchTermPattern = pattern;
			searchTerm = term;
		} else {
			searchTermPattern = null;
			searchTerm = null;
		}
	}

	public Pattern getSearchPattern() {
		return this.searchTermPattern;
	}

	public String getSearchTerm() {
		return this.searchTerm;
	}

	/**
	 * Applies to highlights built on the next setNames call.
	 */
	public void setSearchTermHighlightColor(int color) {
		this.searchTermHighlightColor = color;
	}

	public int getSearchTermHighlightColor() {
		return this.searchTermHighlightColor;
	}

}
