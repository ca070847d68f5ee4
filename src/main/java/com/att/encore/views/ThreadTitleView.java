/*
 * Shows the participants of a conversation as clickable name spans, in a collapsed single-line
 * state or an expanded multi-line state. initUiComponents must run before setState, because every
 * state change uses the hosting fragment and both buttons. Collapsed mode fits as many names as
 * the width allows and ends with a "+N" count; expanded mode wraps the names over lines. Expanded
 * mode falls back to the collapsed layout when every name fits on one line. Touch events can be
 * moved to the last generic-motion position while accessibility is active.
 */
package com.att.encore.views;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.att.android.tablet.attmessages.R;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.encore.EncoreApplication;
import com.att.ui.model.ContactName;
import com.att.ui.views.AdjustingTextView;
import com.att.utils.FontBindingAdapter;
import com.att.ui.utils.Utils;

import java.security.InvalidParameterException;

public class ThreadTitleView extends AdjustingTextView {

	public static final int STATE_COLLAPSED = 0;
	public static final int STATE_EXPANDED = 1;

	private static final String TAG = "ThreadTitleView";
	private static final int extraPadding  = 25;
	
	// Last pressed x,y
	private int lastPressedX;
	private int lastPressedY;

	/**
	 * Holds STATE_COLLAPSED or STATE_EXPANDED and is read through the synchronized getState.
	 */
	private int state = STATE_COLLAPSED;

	private Fragment hostingFragment;
	private ImageButton button;
	private ImageButton multiSelectBtn;
	private long conversationId;



	/**
	 * Each constructor applies the same FontBindingAdapter typeface after the superclass setup.
	 */
	public ThreadTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Typeface myTypeFace = FontBindingAdapter.loadTypeface(10);
		this.setTypeface(myTypeFace);
	}

	public ThreadTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface myTypeFace = FontBindingAdapter.loadTypeface(10);
		this.setTypeface(myTypeFace);
	}

	public ThreadTitleView(Context context) {
		super(context);
		Typeface myTypeFace = FontBindingAdapter.loadTypeface(10);
		this.setTypeface(myTypeFace);
	}

	public void initUiComponents(Fragment f, ImageButton v, ImageButton multiSelectBtn) {
		hostingFragment = f;
		button = v;
		this.multiSelectBtn = multiSelectBtn;
		// The multi-select button starts hidden, but calculateTotalWidth still measures it.
		this.multiSelectBtn.setVisibility(View.GONE);
	}

	public synchronized int getState() {
		return state;
	}
	public void setState(final int newState, long convId, ContactName[] names, boolean shouldAnimate) {
		// Expansion survives only for the same conversation id. For example, with conversation 5
		// expanded, setState(STATE_EXPANDED, 7, ...) collapses, and a differing id ignores
		// newState, so it never reaches the throwing default.
		state = (conversationId == convId) ? newState : STATE_COLLAPSED;
		conversationId = convId;
		switch (state) {
		case STATE_COLLAPSED:
			setCollapsedState(names);
			break;
		case STATE_EXPANDED:
			setExpandedState(names);
			break;
		default:
			throw new InvalidParameterException("Invalid value for state:" + newState);
		}
	}

	private void setCollapsedState(ContactName[] names) {
		applySingleLineLayout();
		TextPaint paint = getPaint();
		setDropDownButtonVisible();
		int left;
		int totalWidth = calculateTotalWidth();
		Log.v("", "total width  = " + totalWidth);
		left = totalWidth; 
		int count = names.length;
		SpannableStringBuilder content = new SpannableStringBuilder();
		for( int i = 0; i < names.length; i++) {
			String name = names[i].getFullName();
			// moreWidth reserves room for a "+N" covering the names after this one; for the last
			// name it is 0.
			String more = "+" + (count-1);
			int moreWidth = (count - 1 > 0) ? (int)paint.measureText(more) : 0;
			int currentNameWidth = ClickableNameSpan.estimateSpanWidth(hostingFragment, name, left);
			// Worked example: left 300, name 120 and "+2" 20 gives 300 > 140, so the name is
			// appended and left becomes 180.
			if (left > currentNameWidth + moreWidth){
				ClickableNameSpan s = new ClickableNameSpan(hostingFragment, names[i], left - moreWidth);
				s.appendTo(content);
				left -= currentNameWidth;
				count--;
			}else {
				// The first name is always added. left can then go negative, which makes every
				// later check fail and stops the loop.
				if (i == 0){
					// if first name is too long, we add it anyway
					ClickableNameSpan s = new ClickableNameSpan(hostingFragment, names[i], left - moreWidth);
					s.appendTo(content);
					left = totalWidth - currentNameWidth;
					count--;
				}else {
					// The first later name that does not fit ends the loop, and the unplaced names
					// are counted into "+N".
					button.setImageDrawable( getResources().getDrawable(R.drawable.thread_title_drop_down));
					setDropDownButtonVisible();
					break;
				}
			}
		}
		// count is the number of names not appended: for 5 names with 2 placed, "+3" is shown as a
		// TextView span over its characters.
		if (count > 0 ){
			String more = "+" + count;
			TextView tv = ClickableNameSpan.createTextView(hostingFragment, more, (int) (paint.measureText(more) + 10));
			int start = content.length();
			content.append(more);
			int end = content.length();
			content.append(" ");
			content.setSpan(tv, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else {
			// When every name fits, the drop-down button is hidden.
			setDropDownButtonGone();
		}
		setText(content, TextView.BufferType.SPANNABLE);
		button.setContentDescription(EncoreApplication.getContext().getResources().getString(R.string.cd_expend_thread_title));
		invalidate();
	}

	private void applySingleLineLayout() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		View v;
		if (hostingFragment != null && hostingFragment.getActivity() != null){
			v = hostingFragment.getActivity().findViewById(R.id.threadTitle_include);
			if (v != null){
				// Collapsed mode stretches the enclosing include to fill its parent; expanded mode
				// wraps its height instead.
				v.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}

		setHorizontallyScrolling(false);
		setGravity(Gravity.CENTER_VERTICAL);
		setSingleLine(true);
		// measure(0, 0) passes UNSPECIFIED specs, so this yields the text's unconstrained size.
		measure(0, 0);
	}

	private void setExpandedState(ContactName[] names) {
		applyMultiLineLayout();
		int totalWidth = calculateTotalWidth();		
		Log.v("", "Expanded State total width " + totalWidth);

		int left = totalWidth;;
		
		int numOfLines = 1;
		SpannableStringBuilder content = new SpannableStringBuilder();
		button.setImageDrawable(getResources().getDrawable(R.drawable.thread_title_pull_up));
		for( ContactName n: names){
			String name = n.getFullName();
			// The width is estimated on the decorated name plus a space, measured against the full
			// width.
			name = Utils.getDecotaredName(name) + " ";
			int currentNameWidth = ClickableNameSpan.estimateSpanWidth(hostingFragment, name, totalWidth);
			int spanMaxWidth = left;
			// When a name does not fit the remaining width, it starts a new line with the full
			// width available, and left becomes totalWidth minus the name width.
			if (left < currentNameWidth){
				//Start a new line
				spanMaxWidth = totalWidth;
				numOfLines++;
			}
			ClickableNameSpan s = new ClickableNameSpan(hostingFragment, n, spanMaxWidth);
			s.appendTo(content);
			left = spanMaxWidth - currentNameWidth;
		}
		// If every name fits on one line, the collapsed layout is applied instead, while the state
		// field stays STATE_EXPANDED.
		if (numOfLines > 1){
			content.append(" ");
			setText(content, TextView.BufferType.SPANNABLE);
			measure(0, 0);
		}else {
			setCollapsedState(names);
		}
		button.setContentDescription(EncoreApplication.getContext().getResources().getString(R.string.cd_colapse_thread_title));
	}

	private void applyMultiLineLayout() {
		// Requires a hosting fragment that is attached to an activity.
		View v = hostingFragment.getActivity().findViewById(R.id.threadTitle_include); 
		if ( v!= null){
			v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		setHorizontallyScrolling(false);
		setGravity(Gravity.CENTER_VERTICAL);
		setSingleLine(false);
		measure(0, 0);
	}
	
	public void setDropDownButtonGone (){
		Log.v("thread title","!!! button gone");
		// INVISIBLE keeps the button's layout space.
		button.setVisibility(View.INVISIBLE);
	}

	private void setDropDownButtonVisible() {
		if(button.getVisibility() != View.VISIBLE) {
			Log.v("thread title","!!! button visible");
			button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns getWidth() minus the measured widths of the drop-down and multi-select buttons.
	 */
	private int calculateTotalWidth() {
		// Measuring with zero specs gives each button's desired width; before layout getWidth() is
		// 0, so the result can be negative.
		multiSelectBtn.measure(0, 0);
		button.measure(0, 0);
		int dropDown = button.getMeasuredWidth();
		int multiSelect = multiSelectBtn.getMeasuredWidth();
		float scale = EncoreApplication.getContext().getResources().getDisplayMetrics().density;
		int totalWidth = this.getWidth() - dropDown - multiSelect;
		return totalWidth; 
	}
		
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Records the coordinates of generic motion events such as hover, for onTouchEvent to
		// reuse.
		lastPressedX = (int) event.getX();
		lastPressedY = (int) event.getY();
		return super.onGenericMotionEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later with accessibility active, the touch is relocated to the last
			// recorded point; a zero coordinate on either axis counts as unset.
			if (AccessibilityUtils.isAccessibilityActivated() && lastPressedX != 0 && lastPressedY != 0) {
				event.setLocation(lastPressedX, lastPressedY);
			}
		}
		
		return super.onTouchEvent(event);
	}
}
