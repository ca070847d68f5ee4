/*
 * Multi-token autocomplete box for recipients that sets its own dropdown background and routes
 * dropdown dismissal to a pluggable DropdownListener through DropdownDismissListener. The
 * long-press menu is built from a paste item and an input-method item, and both go through
 * onTextContextMenuItem. Paste strips a fixed set of characters and newlines before inserting at
 * the cursor. Whenever the cursor lands at the end of the text it is moved to one past the last
 * RecipientSpan's endIndex. Clearing accessibilityEnabled silences accessibility event population.
 */
package com.att.ui.recipientbox;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Logger2;

public class RecipientBoxMultiAutoComplete extends AppCompatMultiAutoCompleteTextView {

    /**
     * Bridges each menu item back to onTextContextMenuItem, so menu clicks and other context-menu
     * actions share one handler.
     */
    public final class ContextMenuClickListener implements MenuItem.OnMenuItemClickListener {
        @Override
        public final boolean onMenuItemClick(MenuItem item) {
            return onTextContextMenuItem(item.getItemId());
        }
    }

    /**
     * Called by DropdownDismissListener when the dropdown closes; the adapter's row click handlers
     * set it to null before selecting, so a click does not also trigger the dismiss path.
     */
    public DropdownListener dropdownListener;
    public boolean accessibilityEnabled = true;

    public RecipientBoxMultiAutoComplete(Context context, AttributeSet attr) {
        super(context, attr);
        setDropDownBackgroundDrawable(getContext().getResources().
                getDrawable(R.drawable.recipientboxdropdown));
        // The dismiss listener holds this view and reads dropdownListener at dismiss time, so
        // replacing the listener later takes effect without re-registering.
        setOnDismissListener(new DropdownDismissListener(this));
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // When disabled, returns false without populating, so the view contributes no text to
        // accessibility events.
        if (accessibilityEnabled) {
            return super.dispatchPopulateAccessibilityEvent(event);
        }
        return false;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu) {
        boolean added = false;
        MenuItem.OnMenuItemClickListener listener = new ContextMenuClickListener();
        // Paste is offered only while the clipboard holds a primary clip, so an empty clipboard
        // gives no paste item.
        if (((ClipboardManager)getContext().getSystemService(
                        Context.CLIPBOARD_SERVICE)).hasPrimaryClip()) {
            MenuItem item = menu.add(0, android.R.id.paste, 0,
                    android.R.string.paste);
            item.setOnMenuItemClickListener(listener).setAlphabeticShortcut('v');
            added = true;
        }
        // The input-method picker item is added only when this view is the current input method
        // target.
        if (isInputMethodTarget()) {
            MenuItem item = menu.add(1,
                    android.R.id.switchInputMethod, 0,
                    R.string.inputMethod);
            item.setOnMenuItemClickListener(listener);
            added = true;
        }
        // The header is set only when at least one item was added, so an empty menu gets no title.
        if (added) {
            menu.setHeaderTitle(R.string.editMenuTitle);
        }
    }

    @Override
    public final void onSelectionChanged(int start, int end) {
        super.onSelectionChanged(start, end);
        int length = length();
        try {
            // When the cursor reaches the end, move it just past the last
            // recipient span.
            if (end == length) {
                // getSpans covers the whole text; with no recipient spans the cursor is left where
                // it is.
                RecipientSpan[] spans = getText().getSpans(0, length(),
                        RecipientSpan.class);
                if (spans.length > 0) {
                    // Uses the last span getSpans returned; its endIndex plus one becomes the
                    // cursor position.
                    int newPos = spans[spans.length - 1].endIndex + 1;
                    // For example, with a last span whose endIndex is 17, the cursor moves to 18.
                    setSelection(newPos);
                    String method = "Set selection to: ";
                    Logger2.verbose("RecipientBoxMultiAutoComplete",
							new StringBuilder(method).append(newPos).toString());
                }
            }
        } catch (Exception ex) {
            // Any failure while moving the cursor, such as a position beyond the text, is logged
            // and the selection stays as set by super.
            Logger2.verbose("RecipientBoxMultiAutoComplete",
            		"move selection error - do nothing");
        }
    }

    @Override
    public final boolean onTextContextMenuItem(int id) {
        ClipboardManager clipboard = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        switch (id) {
            case android.R.id.paste: {
                try {
                    ClipData clip = clipboard.getPrimaryClip();
                    // Only the first clip item is used; a missing clip or item throws and is
                    // caught below.
                    CharSequence clipText = clip.getItemAt(0).getText();
                    if (!TextUtils.isEmpty(clipText)) {
						// Removes each of a fixed set of characters and every newline, so pasted
						// text stays on one line.
						String pasteData = clipText.toString().replace("\uFFFD", "").toString()
								.replace("\uFFFC", "").toString()
								.replace("\uFFFA", "").toString()
								.replace("\uEFFE", "").toString()
								.replace("\uEFFF", "").toString()
								.replace("\uFFFB", "").toString()
								.replace("\uEFF9", "").toString()
								.replace("\n", "");
						// Inserts at the selection start without replacing any selected text.
						int start = getSelectionStart();
						getText().insert(start, pasteData);
					}
                    return true;
                } catch (Exception ex) {
                    // Errors while pasting are logged, and the item still counts as handled by
                    // returning true.
                    Logger2.errorTagged("RecipientBoxTextView", ex);
                    return true;
                }
                
            }
            case android.R.id.switchInputMethod: {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The picker is shown only if the input method service is available; the item
                    // is reported as handled either way.
                    imm.showInputMethodPicker();
                }
                return true;
            }
            default: {
                // Any other menu id falls through to the standard text view handling.
                return super.onTextContextMenuItem(id);
            }
        }
    }

	/**
	 * Sets the dropdown listener for this autocomplete view, used when the
	 * dropdown is dismissed.
	 *
	 * @param listener
	 *            the dropdown listener to set
	 */
	public void setDropdownListener(final DropdownListener listener) {
		dropdownListener = listener;
	}

    /**
     * Implemented by the owner of this box to react when the suggestion dropdown closes without a
     * row click.
     */
    public interface DropdownListener {
        void onDropDownDismiss();
    }
}
