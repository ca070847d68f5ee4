/*
 * Models one recipient chip: it keeps parallel lists of normalized addresses and display forms,
 * where non-email entries are formatted as phone numbers and duplicates by address are dropped. It
 * also computes the maximum chip width from the shared recipient text view, converting pixels to
 * density-independent units. If that view has not been laid out yet, the width comes out negative,
 * so it falls back to 300 and registers a one-shot layout listener that asks the manager to commit
 * recipients once real sizes exist. The constructor needs an Activity context and a listener that
 * is a RecipientBoxManager.SpanSelectionListener.
 */
package com.att.ui.recipientbox;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import com.att.android.tablet.attmessages.R;
import com.att.bl.managers.syncmanager.ContactHelper;
import com.att.logger.Logger2;
import com.att.ui.data.ContactEntry;
import com.att.utils.ContactUtils;

import java.util.ArrayList;

public final class RecipientSpan {
	public Context context;
	/**
	 * Static and shared by all spans; each constructor looks it up again from its own Activity.
	 */
	public static View multiTextView;
	/**
	 * Default used when the shared view is not found; updateMaxWidth replaces it otherwise.
	 */
	public int maxWidth = 200;
	public ContactEntry dataSource;
	public RecipientBoxManager.BoxStateListener listener;
	public int startIndex = -1;
	public int endIndex = -1;
	public String text;
	public String label;
	public ArrayList<String> displayNames;
	public ArrayList<String> addresses;
	/**
	 * Ensures the layout listener is registered at most once per span; cleared when that listener
	 * fires.
	 */
	public boolean observerPending = true;

	public boolean needsRefresh;

	public RecipientSpan(Context thisContext, ContactEntry data, String value,
			RecipientBoxManager.BoxStateListener boxListener) {
		listener = boxListener;
		context = thisContext;
		dataSource = data;
		text = value;
		addresses = new ArrayList<String>();
		displayNames = new ArrayList<String>();
		addRecipient(value);
		// Requires an Activity context, since the cast fails for any other Context.
		multiTextView = ((Activity) thisContext)
				.findViewById(R.id.rb_multiTextView);
		updateMaxWidth();
	}

	/**
	 * Adds the given recipient to the model of this span, keeping its
	 * normalized address and a form for display.
	 *
	 * @param newRecipient
	 *            the recipient to add
	 */
	public final void addRecipient(String newRecipient) {
		String displayNumber = ContactUtils.normalizeAddress(newRecipient);
		boolean isEmail = ContactUtils.isEmailAddress(displayNumber);
		if (!isEmail) {
			// Only a ten-digit number that matches phoneNumberPattern gets a leading "1" before
			// formatting.
			if (ContactHelper.phoneNumberPattern.matcher(displayNumber)
					.matches() && displayNumber.length() == 10) {
				displayNumber = "1" + displayNumber;
			}
			newRecipient = ContactHelper.formatPhoneNumber(displayNumber);
		}
		// Duplicates by normalized address are skipped, which keeps addresses and displayNames
		// aligned index by index.
		if (!addresses.contains(displayNumber)) {
			addresses.add(displayNumber);
			displayNames.add(newRecipient);
		}
	}

	public final void updateMaxWidth() {
		if (multiTextView != null) {
			maxWidth = multiTextView.getWidth()
					- multiTextView.getPaddingLeft() - multiTextView
						.getPaddingRight() - 40;
			// Converts pixels to density-independent units: a width of 1000 with 20 padding each
			// side gives 920, and at densityDpi 320 that becomes 460.
			maxWidth = (int) ((float) maxWidth / (context.getResources()
					.getDisplayMetrics().densityDpi / 160.0F));
		}
		Logger2.verbose("RecipientSpan", new StringBuilder("max width - ").append(maxWidth).toString());
		// A negative result means the view has no width yet, as with width 0 before layout.
		if (maxWidth < 0) {
			if (observerPending) {
				Logger2.verbose("RecipientSpan", "set span treeObserver");
	            ViewTreeObserver observer = multiTextView.getViewTreeObserver();
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public final void onGlobalLayout() {
						multiTextView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						Logger2.verbose("RecipientSpan",
								"span observer called");
						observerPending = false;
						((RecipientBoxManager.SpanSelectionListener) listener).manager.commitRecipients();
					}
				});
			}
			// Temporary width used until the layout listener triggers commitRecipients.
			maxWidth = 300;
		}
	}
}
