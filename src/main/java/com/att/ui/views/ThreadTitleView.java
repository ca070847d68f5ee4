/*
 * Shows a conversation's participant names as clickable spans in a title that switches between a
 * collapsed single line and an expanded multi-line layout. setState picks the layout and forces
 * collapsed whenever the thread id changes. The collapsed pass fits names left to right and ends
 * with a "+N" count of the names left out. The expanded pass wraps names onto lines and falls back
 * to the collapsed pass when they fit on one line. toggleButton and actionButton must be set
 * before either pass runs.
 */
package com.att.ui.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.att.android.tablet.attmessages.R;
import com.att.ui.model.ContactName;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.utils.AppUtils;
import com.att.utils.FontBindingAdapter;

import java.security.InvalidParameterException;

public class ThreadTitleView extends AdjustingTextView {

	public Fragment fragment;
	public ImageButton toggleButton;
	public ImageButton actionButton;
	public long threadId;
	public int touchX;
	public int touchY;
	// 0 = collapsed, 1 = expanded
	public int state = 0;

	public ThreadTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontBindingAdapter.loadTypeface(19));

	}

	private void setCollapsedState(ContactName [] contactNames) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		if(fragment != null){
			FragmentActivity activity = fragment.getActivity();
			if(activity != null){
				View v = activity.findViewById(R.id.threadTitle_include);
				if(v != null){
					// Collapsed mode stretches the title container to fill its parent; expanded
					// mode lets its height wrap the lines instead.
					v.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
			}
		}
		
		setHorizontallyScrolling(false);
		setGravity(Gravity.CENTER_VERTICAL);
		setSingleLine(true);
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		Paint paint = this.getPaint();
		
		if(toggleButton.getVisibility() != View.VISIBLE){
			Logger2.verbose("thread title", "!!! button visible");
			toggleButton.setVisibility(View.VISIBLE);
		}
		
		int availableWidth = getAvailableWidth();
		Logger2.verbose("", "total width  = " + availableWidth);

		int remainingWidth = availableWidth;

		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
		int dotWidth = -1;
		int remainingContacts = contactNames.length;
		for (int i = 0; i < contactNames.length; i++) {
			String name = (contactNames[i].getFullName());
			String dot = "+" + (remainingContacts - 1);

			if(remainingContacts <= 1){
				dotWidth = 0;
			}else{
				dotWidth = (int) paint.measureText(dot);
			}
			
			int labelWidth = ClickableNameSpan.measureLabelWidth(remainingWidth, fragment, name);
			// Example with availableWidth 300, names 120, 150 and 100 wide, and "+2" 20 wide: 300
			// > 140 appends and leaves 180; 180 > 150 + 15 for "+1" appends and leaves 30; the
			// last name has no reserve, 30 > 100 fails, and the loop breaks, leaving "+1".
			if (remainingWidth > labelWidth + dotWidth) {
				ClickableNameSpan cn = new ClickableNameSpan(fragment, contactNames[i], remainingWidth - dotWidth);
				cn.appendLabel(spannableBuilder);
				remainingWidth -= labelWidth;
			} else {
				// A first name that does not fit is still appended, so the title is never empty;
				// remainingWidth may then go negative, and every later name hits the break.
				if (i != 0) {                    
					toggleButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.thread_title_drop_down));
					if(toggleButton.getVisibility() != View.VISIBLE){
						Logger2.verbose("thread title", "!!! button visible");
						toggleButton.setVisibility(View.VISIBLE);
					}
					break;
				} else {
					ClickableNameSpan cn = new ClickableNameSpan(fragment, contactNames[i], remainingWidth - dotWidth);
					cn.appendLabel(spannableBuilder);
					remainingWidth = availableWidth - labelWidth;
				}
			}

			// Counts only appended names; the break skips this line, so the leftover count is
			// exactly the number shown as "+N".
			remainingContacts--;
		}
		
		if (remainingContacts > 0){
			
			String dot = "+" + remainingContacts;
			// The label's width is its text width plus 10 pixels, and the TextView from
			// renderLabel becomes the span over the "+N" text.
			int dotRequiredWidth = (int) (paint.measureText(dot) + 10) ;

			TextView dropdownLabel = ClickableNameSpan.renderLabel(dotRequiredWidth, fragment, dot);
			int start = spannableBuilder.length();
			spannableBuilder.append(dot);
			int end = spannableBuilder.length();
			spannableBuilder.append(" ");
			spannableBuilder.setSpan(dropdownLabel, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			Logger2.verbose("thread title", "!!! button gone");
			// Every name fit, so the toggle is hidden with INVISIBLE, which keeps its space in the
			// layout.
			toggleButton.setVisibility(View.INVISIBLE);

		}
		
		this.setText(spannableBuilder, BufferType.SPANNABLE);
		toggleButton.setContentDescription(EncoreApplication.appContext.getResources().getString(R.string.cd_expend_thread_title));

		this.invalidate();

	}

	private void setExpandedState(ContactName [] contacts) {
		View v = fragment.getActivity().findViewById(R.id.threadTitle_include);
		if(v != null){
			v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		setHorizontallyScrolling(false);
		setGravity(Gravity.CENTER_VERTICAL);
		setSingleLine(false);
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		
		final int availableWidth = getAvailableWidth();		
		Logger2.verbose("", "Expanded State total width " + availableWidth);

		int remainingExpandedWidth = availableWidth;
		int lineNumber = 1;

		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
		toggleButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.thread_title_pull_up));

		for (ContactName contact: contacts) {

			String name = contact.getFullName();

			String pn = AppUtils.formatPhoneNumber(name);
			pn += " ";
			int labelWidth = ClickableNameSpan.measureLabelWidth(availableWidth, fragment, pn);
			// Widths come from the formatted text plus a space. For example, with three 120-wide
			// labels and 300 available, the remaining width goes 300, 180, 60; the third does not
			// fit, so lineNumber becomes 2 and the width restarts at 300.
			if (remainingExpandedWidth < labelWidth) {
				lineNumber = lineNumber + 1;
				remainingExpandedWidth = availableWidth;
			}

			ClickableNameSpan cns = new ClickableNameSpan(fragment, contact, remainingExpandedWidth);
			cns.appendLabel(spannableBuilder);

			remainingExpandedWidth = remainingExpandedWidth - labelWidth;

		}

		if (lineNumber > 1) {
			spannableBuilder.append(" ");
			this.setText(spannableBuilder, BufferType.SPANNABLE);
			setTypeface (FontBindingAdapter.loadTypeface(19));
			measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		} else {
			// A single line gains nothing from expanding, so the collapsed layout is built
			// instead, which shows the drop-down icon or hides the toggle.
			setCollapsedState(contacts);
		}
		
		toggleButton.setContentDescription(EncoreApplication.appContext.getResources().getString(R.string.cd_colapse_thread_title));
	}

	/**
	 * Returns the view's current laid-out width, which is 0 before the first layout pass.
	 */
	public final int getAvailableWidth() {
		
		float padding = 0;
		int moreWidth = 0;
		actionButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		toggleButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		moreWidth = toggleButton.getMeasuredWidth();
		actionButton.getMeasuredWidth();
		
		float conversion = EncoreApplication.appContext.getResources().getDisplayMetrics().density;
		padding = 0 *conversion;
		return (int)(getWidth()  - padding );
	}

	/**
	 * Accepts only 0 (collapsed) or 1 (expanded) and throws on anything else. For example,
	 * setState(1, 42, names) after thread 7 stores state 0 and builds the collapsed layout.
	 */
	public final void setState(int state, long threadId, ContactName [] contactNames) {
		// A thread id different from the current one means a new thread,
		// which always starts collapsed
		if (this.threadId != threadId) {
			state = 0;
		}
		this.state = state;
		this.threadId = threadId;
		switch (state) {
		case 0:
			setCollapsedState(contactNames);
			break;
		case 1:
			setExpandedState(contactNames);
			break;
		default:
			throw new InvalidParameterException("Invalid value for state:" + state);
		}
	}

	public synchronized int getState() {
		return state;
	}


	@Override
	public final boolean onGenericMotionEvent(MotionEvent event) {
		// Records the latest generic pointer position, such as a hover, for onTouchEvent to reuse.
		touchX = (int)event.getX();
		touchY = (int)event.getY();
		return super.onGenericMotionEvent(event);
	}



	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if(AccessibilityUtils.isAccessibilityActivated()){
			// With accessibility on, a touch is moved to the last recorded position; a recorded 0
			// on either axis leaves the event where it was.
			if(touchX != 0 && touchY != 0){
				event.setLocation(touchX, touchY);
			}
		}
		return super.onTouchEvent(event);
	}


	

}
