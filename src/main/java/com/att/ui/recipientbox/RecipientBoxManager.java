/*
 * Manages a recipient entry box that shows each chosen contact as a chip: a bitmap ImageSpan drawn
 * over the chip's label text, paired with a RecipientSpan that carries the contact and its
 * addresses. Chips are built in spanBuilder, and setRecipientText then writes them into the box,
 * followed by a comma, any typed text not yet committed and a coloured hint; it also records in
 * recipientEndPos where typing starts. Typed text becomes a chip through selectRecipient,
 * triggered by separators, the soft Enter key, dropdown dismissal, taps and focus loss. Chips are
 * removed by a double delete or a tap. The text watcher is detached around each programmatic edit
 * and attached again afterwards, so those edits don't feed back into it. setState switches between
 * the editable box and a one-line summary that ellipsizeRecipients shortens to fit.
 */
package com.att.ui.recipientbox;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Annotation;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.att.android.tablet.attmessages.R;
import com.att.astb.lib.login.ContactDeletedNotifier;
import com.att.ui.model.ContactsManager;
import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;
import com.att.ui.data.ContactEntry;
import com.att.ui.screen.AlertDialog2;
import com.att.uinbox.metaswitch.MetaswitchSettings;
import com.att.encore.Accessibility.AccessibilityUtils;
import com.att.utils.ContactUtils;
import com.att.utils.FontBindingAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public final class RecipientBoxManager {
  /**
   * Shared by all instances. It is set true whenever the "add another" hint is shown and false
   * once the max-recipients accessibility dialog appears, so the dialog shows once each time the
   * limit is reached rather than on every redraw.
   */
  public static boolean limitNoticeShown;
  /**
   * Dropdown adapter. release sets it to null, and BoxDropdownListener checks for null before
   * using it.
   */
  public RecipientsAdapter adapter;
  public ViewFlipper viewFlipper; // id:vf_recipient_box
  public SpanSelectionListener spanSelectionListener;
  public RecipientBoxMultiAutoComplete recipientBox; // id:rb_multiTextView
  public OutOfFoucsTextView outOfFocusView; // id:rb_outOfFocusTv
  public RecipientTextWatcher textWatcher;
  public DropdownCallback dataSource;
  /**
   * Offset in the box where typed text begins. setRecipientText sets it just after the chips, the
   * comma and any restored typed text, and the watcher sets it to the cursor after each edit. The
   * cursor is placed here, and kept typed text is reinserted here.
   */
  public int recipientEndPos = 0;
  public Context context;
  /**
   * Working copy of the chip text and spans. It is cleared and refilled on changes and then shown
   * in the box through setRecipientText.
   */
  public SpannableStringBuilder spanBuilder;
  /**
   * Typed text not yet turned into a chip. saveState stores it under "uncrystallizedDataKey", the
   * constructor can restore it, setRecipientText appends it after the chips, and selectRecipient
   * clears it.
   */
  public String uncrystallizedData;

  /**
   * Last touch point in view coordinates. BoxTouchListener records it, and BoxClickListener turns
   * it into a text offset.
   */
  public int touchX = 0;
  public int touchY = 0;

  /**
   * The wiring order matters. uncrystallizedData must be set before setRecipients, because
   * setRecipientText appends it. updateAdapterFilter can only run once adapter exists. The first
   * watcher is created up front so the remove inside setRecipientText has one to detach.
   */
  public RecipientBoxManager(ViewGroup rootView, Context ctx, ArrayList<String> recipientNumbers, boolean restoreUncrystallizedData) {
    textWatcher = new RecipientTextWatcher();

    viewFlipper = rootView.findViewById(R.id.vf_recipient_box);

    // cancel button
    ImageView cancelButton = rootView.findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(new CancelClickListener());

    context = ctx;

    spanSelectionListener = new SpanSelectionListener();

    recipientBox = viewFlipper.findViewById(R.id.rb_multiTextView);
    spanBuilder = new SpannableStringBuilder();
    // The comma tokenizer matches the comma that setRecipientText writes after the chips, so
    // completion works on the text typed after it.
    recipientBox.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

    outOfFocusView = viewFlipper.findViewById(R.id.rb_outOfFocusTv);

    uncrystallizedData = "";
    if (restoreUncrystallizedData) {
      uncrystallizedData = MetaswitchSettings.INSTANCE.getString("uncrystallizedDataKey","");
    }

    setRecipients(recipientNumbers);

    recipientBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          // Typed text is committed first, so the summary that setState(1) builds already includes
          // the new chip.
          RecipientBoxManager.this.commitTypedText();
          setState(1); // send state to out of focus
        }
      }
    });

    recipientBox.setThreshold(1); // Start working from first character
    dataSource = new DropdownCallback(this);
    adapter = new RecipientsAdapter(context, dataSource);
    recipientBox.setAdapter(adapter);
    updateAdapterFilter();
    recipientBox.setOnKeyListener(new BoxKeyListener());

    recipientBox.setOnTouchListener(new BoxTouchListener());

    // on click handle the recipient under the touch position
    recipientBox.setOnClickListener(new BoxClickListener());
  }

  /**
   * Turns text into a chip and redraws the box. With no typed address, the text comes from the
   * adapter row at position. Position -1 builds the span from the text itself; any other position
   * uses the row's converted string. Callers that pass (0, null) pick the first dropdown row.
   * Errors are logged, not thrown.
   */
  public void selectRecipient(int position, String userTypedAddress) {
    try {
      String text = userTypedAddress;
      if (TextUtils.isEmpty(text)) {
        Cursor cur = (Cursor) adapter.getItem(position);
        SpannableString s = cur == null ? null : (SpannableString) adapter.convertToString(cur);
        text = s.toString();
      }
      uncrystallizedData = "";
      // This chip consumes the typed text, so the saved copy is dropped as well.
      MetaswitchSettings.INSTANCE.removePreference("uncrystallizedDataKey");

      // Detached so the rebuild below doesn't reach the watcher; setRecipientText attaches a new
      // one.
      removeTextWatcher();
      SpannableString spanStr = null;
      if (position != -1) {
        Cursor cur = (Cursor) adapter.getItem(position);
        if (cur != null) {
          spanStr = (SpannableString) adapter.convertToString(cur);
        }
      } else {
        spanStr = new SpannableString(text);
      }
      try {
        // If the row's text carries an Annotation, its value is parsed as a contact id and stored
        // under "selectedcontactId" while addRecipient runs; addRecipient removes it right after
        // its contact lookup. A value that doesn't parse is removed at once.
        Annotation[] annotations = spanStr.getSpans(0, spanStr.length(), Annotation.class);
        if (annotations != null && annotations.length > 0) {
          if (annotations[0].getValue() != null){
            MetaswitchSettings.INSTANCE.putValue(Long.parseLong(annotations[0].getValue()), "selectedcontactId");
          }
        }
      } catch (Exception ex) {
        MetaswitchSettings.INSTANCE.removePreference("selectedcontactId");
      }
      Logger2.verbose("RecipientBoxManager", "item clicked - " + text);

      addRecipient(spanBuilder, text);

      setRecipientText(spanBuilder);

      // Receivers of this local broadcast learn that the recipient set changed. The adapter filter
      // is then refreshed with the new addresses.
      Intent recipientChangedIntent = new Intent("recipientChangedKey");
      LocalBroadcastManager.getInstance(EncoreApplication.appContext).sendBroadcast(recipientChangedIntent);
      updateAdapterFilter();

      MetaswitchSettings.INSTANCE.removePreference("selectedcontactId");
      // With accessibility on and room for more recipients, the "add another" string is announced
      // on the box.
      if (AccessibilityUtils.isAccessibilityActivated() && !isLimitReached()) {
        Resources resources = EncoreApplication.appContext.getResources();
        String addAnotherText = resources.getString(R.string.addanother);
        AccessibilityUtils.sendAccessibilityEvent(addAnotherText, recipientBox);
      }
    } catch (Exception e) {
      Logger2.errorTagged("RecipientBoxManager", "selectRecipientAtPosition", e);
    }
  }

  /**
   * Replaces the watcher with a fresh instance, which also resets backSpaceClicked,
   * commitOnSeparator and pendingText. Removing the current one first keeps the previous watcher
   * from staying attached beside the new one. It also re-arms the dropdown listener, which the
   * touch, click and key listeners clear.
   */
  public void addTextWatcher() {
    try {
      removeTextWatcher();
    } catch (Exception ex) {
      Logger2.verbose("RecipientBoxManager", "remove text watcher without registering it");
    }

    textWatcher = new RecipientTextWatcher();
    Logger2.verbose("RecipientBoxManager", "TW - Add text watcher");
    recipientBox.addTextChangedListener(textWatcher);
    recipientBox.setDropdownListener(new BoxDropdownListener());
  }

  /**
   * Pairs with addTextWatcher around programmatic edits. textWatcher stays null until the next
   * add.
   */
  public void removeTextWatcher() {
    Logger2.verbose("RecipientBoxManager", "TW - Remove text watcher");
    recipientBox.removeTextChangedListener(textWatcher);
    textWatcher = null;
  }

  /**
   * Rebuilds every chip from scratch. clearSpanBuilder empties spanBuilder, so appendRecipientSpan
   * treats each remaining span as new and gives it a fresh range.
   */
  public void deleteRecipient(RecipientSpan deleteRecipient) {
    Logger2.verbose("RecipientBoxManager", "delete recipient");

    RecipientSpan[] recipients = getRecipientSpans();
    ArrayList<RecipientSpan> recipientsList = new ArrayList<>(Arrays.asList(recipients));
    // Removes the first element equal to the chip being deleted; the others keep their order.
    recipientsList.remove(deleteRecipient);

    // The label is read now for the notice posted below.
    String contactName = deleteRecipient.label;

    clearSpanBuilder();
    if (recipientsList.size() == 0) {
      Logger2.verbose("RecipientBoxManager", "all recipients deleted");
    } else {
      rebuildSpans(spanBuilder, recipientsList.toArray(new RecipientSpan[recipientsList.size()]));
    }

    setRecipientText(spanBuilder);

    Intent recipientChangedIntent = new Intent("recipientChangedKey");
    LocalBroadcastManager.getInstance(EncoreApplication.appContext).sendBroadcast(recipientChangedIntent);
    updateAdapterFilter();

    // notify about the deleted contact after a delay
    Handler mainThreadHandler = new Handler();
    // The Handler uses the calling thread's looper. The notifier runs 1300 ms later with this
    // manager and the deleted chip's label.
    mainThreadHandler.postDelayed(new ContactDeletedNotifier(2, this, contactName), 1300);
  }

  /**
   * Looks up the contact for address and merges it into an existing chip when possible. The match
   * is by contact id when the contact has one (not -1), and otherwise by the normalized address
   * appearing in a chip's addresses. A matching chip gains the address and is redrawn in place,
   * where appendRecipientSpan adds the address count; otherwise a new chip is appended. If no
   * contact is found, nothing is added.
   */
  public void addRecipient(SpannableStringBuilder sb, String address) {
    ContactEntry ce = ContactsManager.instance.getContact(context, address);
    // Removed right after the contact lookup.
    MetaswitchSettings.INSTANCE.removePreference("selectedcontactId");
    if (ce != null) {
      ce.cachedLabel = null;
      RecipientSpan existingSpan = null;
      try {
        int end = sb.length();
        RecipientSpan[] spans = sb.getSpans(0, end, RecipientSpan.class);
        for (RecipientSpan sp : spans) {
          if (ce.contactId != -1L) {
            if (sp.dataSource.contactId == ce.contactId) {
              existingSpan = sp;
              break;
            }
          } else {
            String normalizedAdd = ContactUtils.normalizeAddress(address);
            if (sp.addresses.contains(normalizedAdd)) {
              existingSpan = sp;
              break;
            }
          }
        }
      } catch (Exception e) {
        Logger2.warn("RecipientBoxManager", "No existing contanct for this number");
      }

      if (existingSpan != null) {
        existingSpan.addRecipient(address);
      } else {
        existingSpan = new RecipientSpan(context, ce, address, spanSelectionListener);
      }

      appendRecipientSpan(sb, existingSpan);
    }
  }

  /**
   * The text of a recipient chip: the contact's name when it has one. Otherwise the formatted
   * address for a chip of one address (displayName true), or the typed text for a chip of several.
   */
  private static String getChipLabel(RecipientSpan span, boolean displayName) {
    if (span.dataSource != null && !TextUtils.isEmpty(span.dataSource.displayName)) {
      return span.dataSource.displayName;
    }
    if (displayName && !span.displayNames.isEmpty()) {
      return span.displayNames.get(0);
    }
    return span.text == null ? "" : span.text;
  }

  /**
   * Draws the chip layout into a bitmap and covers the chip's text range with it. A span already
   * in sb keeps its range, from startIndex to endIndex. A new span is
   * appended. For example, "Ann" into an empty builder gets 0..4 ("Ann "), and "Bob" after it gets
   * 4..8.
   */
  public void appendRecipientSpan(SpannableStringBuilder sb, RecipientSpan recipientSpan) {
    String displayedString = recipientSpan.dataSource.displayName;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contactView = inflater.inflate(R.layout.custom_recipient_item, null);
    TextView txtContactLabel = (TextView) contactView.findViewById(R.id.recipient_text);
    txtContactLabel.setTypeface(FontBindingAdapter.loadTypeface(20));
    Paint paint = txtContactLabel.getPaint();

    // The address count is treated as 0 when the chip has no text. Above 1, it adds a " (n) "
    // suffix, and the label stops using the single formatted address.
    int numOfAdds = recipientSpan.text == null ? 0 : recipientSpan.addresses.size();
    String additionalText = (numOfAdds > 1 ? " (" + numOfAdds  + ") " : "");
    boolean displayName = numOfAdds <= 1;
    SpannableStringBuilder labelWithAdditionalText = new SpannableStringBuilder();
    labelWithAdditionalText.append(getChipLabel(recipientSpan, displayName));
    // label keeps the full, untruncated name; deleteRecipient and handleDelete use it in their
    // notice and announcement.
    recipientSpan.label = labelWithAdditionalText.toString();
    // breakText returns how many leading characters fit in maxWidth. If not all fit, three more
    // are dropped to make room for "...": with 12 of 20 characters fitting, 9 are kept plus "...".
    // The count suffix is appended after truncation, so it is never cut.
    int fitToChars = paint.breakText(labelWithAdditionalText, 0, labelWithAdditionalText.length(), true, recipientSpan.maxWidth, null);
    if (fitToChars < labelWithAdditionalText.length()) {
      fitToChars -= 3;
      if (fitToChars <= 0)
        fitToChars = 0;
      labelWithAdditionalText = new SpannableStringBuilder(labelWithAdditionalText.subSequence(0, fitToChars)).append("...");
    }
    labelWithAdditionalText.append(additionalText);


    displayedString = labelWithAdditionalText.toString();
    Logger2.verbose("RecipientSpan", "getDisplayedString - " + labelWithAdditionalText);

    txtContactLabel.setText(displayedString);
    contactView.setPadding(10, 7, 7, 10);
    // A freshly inflated view has no measured size. It is measured without limits to get its
    // natural size, which sets the bitmap size.
    if (contactView.getMeasuredHeight() <= 0) {
      int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      contactView.measure(widthSpec, widthSpec);
    }
    Bitmap b = Bitmap.createBitmap(contactView.getMeasuredWidth(), contactView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    int left = 8;
    // The view is laid out from (8, 8) to its measured size and drawn into the bitmap; the
    // drawable's bounds then start 5 pixels in.
    contactView.layout(left, left, contactView.getMeasuredWidth(), contactView.getMeasuredHeight());
    contactView.draw(c);
    BitmapDrawable d = new BitmapDrawable(b);
    d.setBounds(5, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    RecipientSpan[] existingSpans = sb.getSpans(0, sb.length(), RecipientSpan.class);
    int spanStart = -1, spanEnd = -1;
    ArrayList<RecipientSpan> allRecipientSpans = new ArrayList<RecipientSpan>(Arrays.asList(existingSpans));
    // A span already in sb keeps its range and only gets a new image over it; this is how a chip
    // that addRecipient merged into is redrawn.
    if (allRecipientSpans.contains(recipientSpan))
    {
      spanStart = recipientSpan.startIndex;
      spanEnd = recipientSpan.endIndex;
    } else {
      spanStart = sb.length();
      // The label text plus a space goes under the image, so the chip covers real characters that
      // getSpans and text offsets can find.
      sb.append(displayedString + " ");
      spanEnd = sb.length();
      recipientSpan.startIndex = spanStart;
      recipientSpan.endIndex = spanEnd;
    }
    // The ImageSpan and the RecipientSpan share one range. Exclusive-exclusive keeps text typed at
    // either edge out of the chip.
    sb.setSpan(new ImageSpan(d), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(recipientSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  /**
   * State 0 shows child 0, the editable box, with focus, keyboard and a fresh watcher. State 1
   * shows child 1, a read-only summary of the chips, and makes the box unfocusable. The state
   * number is used directly as the flipper's child index.
   */
  public void setState(int state) {
    switch (state) {
      case 0:
        Logger2.verbose("RecipientBoxManager", "set state - In Focus");
        viewFlipper.setDisplayedChild(state);
        outOfFocusView.setFocusable(false);
        outOfFocusView.setFocusableInTouchMode(false);
        recipientBox.setFocusableInTouchMode(true);
        recipientBox.setFocusable(true);
        recipientBox.requestFocus();

        // show keyboard
        InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.showSoftInput(recipientBox, 0);

        addTextWatcher();
        break;
      case 1:
        Logger2.verbose("RecipientBoxManager", "set state - Out of Focus");
        viewFlipper.setDisplayedChild(state);
        recipientBox.setFocusableInTouchMode(false);
        recipientBox.setFocusable(false);

        RecipientSpan[] recipients = getRecipientSpans();
        SpannableStringBuilder allRecipients = new SpannableStringBuilder();
        Character c = ',';
        for (RecipientSpan r : recipients) {
          // Same label rules as the chip itself: " (n)" is added only for chips with text and more
          // than one address.
          String additionalText = (r.text == null ? "" : (r.addresses.size() > 1 ? " (" + r.addresses.size() + ")" : ""));
          boolean displayName = (r.text == null ? 0 : r.addresses.size()) <= 1;
          SpannableStringBuilder recName = new SpannableStringBuilder();
          recName.append(getChipLabel(r, displayName));
          // Each entry ends with ", ", so two chips give "Ann, Bob (2), ".
          allRecipients.append(recName).append(additionalText).append(c).append(" ");
        }

        // Drops the final ", ", turning "Ann, Bob (2), " into "Ann, Bob (2)".
        if (allRecipients.length() > 0 && allRecipients.charAt(allRecipients.length() - 2) == c) {
          allRecipients.delete(allRecipients.length() - 2, allRecipients.length());
        }

        outOfFocusView.setText(allRecipients);
        // Before layout the width can be 0, in which case ellipsizeRecipients falls back to the
        // measured width. The size listener is handed the same text and this manager.
        ellipsizeRecipients(outOfFocusView, outOfFocusView.getWidth(), allRecipients);
        outOfFocusView.setOnSizeKnownListener(new SizeKnownPayload(this, allRecipients));
        outOfFocusView.setOnClickListener(new DropdownClickListener(this));
        outOfFocusView.setFocusableInTouchMode(true);
        outOfFocusView.setFocusable(true);
        outOfFocusView.setOnFocusChangeListener(new FocusShowListener(this));
        break;
      default:
        Logger2.warn("RecipientBoxManager", "unrecognized state");
    }
  }

  /**
   * True when chips exist and the selection end is less than the last chip's end plus one, which
   * is the position just after the comma setRecipientText adds. For one chip "Ann " at 0..4 the
   * threshold is 5: a cursor at 3 gives true and one at 5 gives false. With no chips the result is
   * false.
   */
  private boolean isCursorNotAtEnd()
  {
    boolean returnVal = false;
    Logger2.verbose("RecipientBoxManager", "Check if cursor is at end or not");

    int lastRecSpanEndPos = -1;
    try
    {
      RecipientSpan[] rs = getRecipientSpans();
      if (rs.length > 0)
        lastRecSpanEndPos = rs[rs.length - 1].endIndex + 1;
    }
    catch(Exception e)
    {
      Logger2.errorTagged("RecipientBoxManager", "getLastRecSpanEndPos", e);
    }

    Logger2.verbose("RecipientBoxManager", "Last span end position is: " + lastRecSpanEndPos);

    if (lastRecSpanEndPos != -1 && recipientBox.getSelectionEnd() < lastRecSpanEndPos)
    {
      Logger2.verbose("RecipientBoxManager", "isCursorNotAtEnd return true");
      returnVal = true;
    }
    else
    {
      Logger2.verbose("RecipientBoxManager", "isCursorNotAtEnd return false");
      returnVal = false;
    }

    return returnVal;
  }

  /**
   * The first delete on a chip only marks it (needsRefresh) and redraws it. A second delete
   * removes it. The key listener calls this with beforeDelete true, before the text changes; the
   * watcher calls it with false, after. A chip matches when its end equals the cursor or, with
   * beforeDelete true, the cursor - 1.
   */
  public static boolean handleDelete(RecipientBoxManager manager, boolean beforeDelete) {
    boolean wasHandeled = false;
    Logger2.verbose("RecipientBoxManager", "Delete was pressed. selection pos: " + manager.recipientBox.getSelectionStart() + ". recipientEndCursorPos: " + manager.recipientEndPos + " isBeforeDelete="+ beforeDelete);

    RecipientSpan deleted = null;
    int endPos;

    Logger2.verbose("RecipientBoxManager", "remove recipient");

    Logger2.verbose("RecipientBoxManager", "find span for cursor position");
    // Chips are read from the box text, not from spanBuilder.
    RecipientSpan[] spans = manager.getRecipientSpans();
    endPos = manager.recipientBox.getSelectionEnd();

    // Example: with chip "Ann " at 0..4 and the cursor at 5, just after the comma, the key
    // listener's call matches because 4 == 5 - 1. The watcher's call only matches an exact end.
    int index = -1;
    for (int i = 0; i < spans.length; i++) {
      // before a delete the span may end one position before the cursor
      if (((beforeDelete && spans[i].endIndex == endPos - 1)||
              (spans[i].endIndex == endPos)))
      {
        index = i;
        break;
      }
    }

    if (index != -1) {
      Logger2.verbose("RecipientBoxManager", "span found");
      deleted = spans[index];
    } else {
      Logger2.verbose("RecipientBoxManager", "span not found");
      deleted = null;
    }

    if (deleted != null) {
      wasHandeled = true;
      // First press: the flag is set and every chip is redrawn from the box's spans.
      // clearSpanBuilder runs before rebuildSpans so each chip is appended anew rather than kept
      // at its old range.
      if (!deleted.needsRefresh) {
        Logger2.verbose("RecipientBoxManager", "highlight span");
        deleted.needsRefresh = true;
        manager.clearSpanBuilder();
        spans = manager.getRecipientSpans();
        manager.rebuildSpans(manager.spanBuilder, spans);
        manager.setRecipientText(manager.spanBuilder);
        String selectedContactMsg = "Contact " + deleted.label + " selected";
        AccessibilityUtils.sendAccessibilityEvent(selectedContactMsg, manager.recipientBox);
      } else {
        // A second press on a chip that is still flagged removes it. Any later non-delete edit
        // clears the flag in afterTextChanged.
        manager.deleteRecipient(deleted);
      }
    }

    manager.recipientBox.accessibilityEnabled = !wasHandeled;

    // When the cursor is past recipientEndPos, it moves one place left and the call counts as
    // handled. From the key listener, a true result consumes the key, so the box itself deletes
    // nothing.
    if (manager.recipientBox.getSelectionStart() > manager.recipientEndPos) {
      try {
        manager.recipientBox.setSelection(manager.recipientBox.getSelectionStart() - 1);
        wasHandeled = true;
      } catch (Exception ex){
        Logger2.errorTagged("RecipientBoxManager", ex);
      }
    }

    return wasHandeled;
  }

  /**
   * clearSpans followed by clear leaves an empty builder with no chips. A null builder is ignored.
   */
  public void clearSpanBuilder() {
    if (spanBuilder != null) {
      spanBuilder.clearSpans();
      spanBuilder.clear();
    }
  }

  /**
   * Appends each span in array order, so chips keep their relative order.
   */
  public void rebuildSpans(SpannableStringBuilder sb, RecipientSpan[] newSpans) {
    Logger2.verbose("RecipientBoxManager", "rebuild spans");

    for (RecipientSpan recipientSpan : newSpans) {
      appendRecipientSpan(sb, recipientSpan);
    }
  }

  /**
   * Reads the box's current text, so the result reflects what is shown, not spanBuilder.
   */
  public RecipientSpan[] getRecipientSpans() {
    return recipientBox.getText().getSpans(0, recipientBox.length(), RecipientSpan.class);
  }

  /**
   * Collects every chip's displayNames in chip order; the array is empty when there are no chips.
   */
  public String[] getRecipientNumbers() {
    RecipientSpan[] recipients = getRecipientSpans();
    ArrayList<String> allNumbers = new ArrayList<String>();
    for (RecipientSpan s : recipients)
      allNumbers.addAll(s.displayNames);
    return allNumbers.toArray(new String[allNumbers.size()]);
  }

  /**
   * Saves the text after the last comma, which is the typed text plus the hint, with the literal
   * "Add another" removed: "Ann ,bo Add another" saves "bo ". With no comma the whole text is
   * taken. The bundle gets every chip's displayNames, and isPopupVisibleKey is written as false.
   */
  public Bundle saveState() {
    int startPos = 0;

    String allRecipients = recipientBox.getText().toString();
    startPos = allRecipients.lastIndexOf(",");
    startPos = (startPos == -1 ? 0 : startPos);
    if (startPos != 0)
      startPos = startPos + 1;

    // Save user entered text
    String uncrysData = allRecipients.substring(startPos);

    uncrysData = uncrysData.replace("Add another","");

    MetaswitchSettings.INSTANCE.putValue(uncrysData, "uncrystallizedDataKey");

    Bundle bundle = new Bundle();
    RecipientSpan[] recipientSpans = getRecipientSpans();
    ArrayList<RecipientSpan> recipients = new ArrayList<RecipientSpan>(Arrays.asList(recipientSpans));
    ArrayList<String> recipientContacts = new ArrayList<String>();

    for (RecipientSpan spanObj : recipients)
      recipientContacts.addAll(spanObj.displayNames);

    int pos = recipients.indexOf(null);

    bundle.putBoolean("isPopupVisibleKey", false);
    bundle.putInt("spanPosKey", pos);
    bundle.putStringArrayList("recipientNumbersKey", recipientContacts);

    return bundle;
  }

  /**
   * Rebuilds the chips from the saved list. When the bundle says a popup was visible and holds a
   * span position, the chip at that position is deleted after the next layout pass. The listener
   * removes itself first so it runs once, and a bad position is only logged.
   */
  public void restoreState(Bundle bundle) {
    setRecipients(bundle.getStringArrayList("recipientNumbersKey"));
    if (bundle.getBoolean("isPopupVisibleKey", false)) {
      final int spanPos = bundle.getInt("spanPosKey", -1);
      if (spanPos != -1) {
        // wait for the layout before handling the saved span
        recipientBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            recipientBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            try {
              RecipientSpan span = new ArrayList<RecipientSpan>(Arrays.asList(getRecipientSpans())).get(spanPos);
              if (span != null) {
                deleteRecipient(span);
              }
            } catch (Exception ex) {
              Logger2.errorTagged("RecipientBoxManager", ex);
            }
          }
        });
      }
    }
  }

  /**
   * Clears the box and the summary, detaches the watcher and the listeners set on both views, and
   * drops the adapter's cursor through changeCursor(null). adapter is null afterwards, which
   * BoxDropdownListener checks for.
   */
  public void release() {
    try {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(null);
    } catch (Exception ex) {
      Logger2.warn("RecipientBoxManager", "multiBroadcastReceiver not registered yet");
    }
    setRecipientText(new SpannableStringBuilder());
    outOfFocusView.setText("");
    removeTextWatcher();
    recipientBox.setTokenizer(null);
    recipientBox.setOnFocusChangeListener(null);
    recipientBox.setOnItemClickListener(null);
    recipientBox.setOnClickListener(null);
    recipientBox.setOnKeyListener(null);
    recipientBox.setOnTouchListener(null);
    outOfFocusView.setOnFocusChangeListener(null);
    outOfFocusView.setOnSizeKnownListener(null);
    outOfFocusView.setOnClickListener(null);
    CursorAdapter cursorAdapter = adapter;
    if (cursorAdapter != null) {
      cursorAdapter.changeCursor(null);
      adapter = null;
    }
  }

  /**
   * Starts from an empty builder. Each number goes through addRecipient, so numbers of one contact
   * merge into one chip. An empty list leaves only any typed text in the box.
   */
  public void setRecipients(ArrayList<String> recipientNumbers) {
    clearSpanBuilder();
    for (String number : recipientNumbers) {
      addRecipient(spanBuilder, number);
    }
    setRecipientText(spanBuilder);
  }

  /**
   * Counts addresses, not chips: chips holding 4, 4 and 2 addresses give 10 and reach the limit.
   */
  public boolean isLimitReached() {
    RecipientSpan[] recipientSpans = getRecipientSpans();
    int limitSum = 0;

    for (RecipientSpan recSpan: recipientSpans) {
      limitSum = limitSum + recSpan.addresses.size();
    }

    return limitSum >= 10 ? true : false;
  }

  /**
   * Reacts to edits in the box. A single deleted character is passed to handleDelete once the
   * change is final, and a typed separator may commit the first dropdown row. A chip flagged by a
   * first delete is unflagged and redrawn, and text typed among the chips is moved after them.
   */
  public final class RecipientTextWatcher implements TextWatcher {

    public boolean commitOnSeparator = false;
    public boolean backSpaceClicked = false;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      Logger2.debugTagged("RecipientBoxManager", "RecipientBoxTextWatcher.onTextChanged start=" + start + " before=" + before + " count=" + count);
      // One character removed and none added is a backspace. The work is left to afterTextChanged,
      // when the text is final.
      if (before == 1 && count == 0) {
        backSpaceClicked = true;
        return;
      }

      // The cursor after the edit becomes the point where typed text starts.
      recipientEndPos = recipientBox.getSelectionStart();
      String typedCharacter = s.toString().subSequence(start, start + count).toString();
      // A comma, semicolon or newline typed on its own, while the dropdown shows and the limit
      // isn't reached, tells afterTextChanged to commit the first row. A paste of several
      // characters never matches.
      if (typedCharacter.equals(",") || typedCharacter.equals(";") || typedCharacter.equals("\n")) {
        if (recipientBox.isPopupShowing() && !isLimitReached()) {
          commitOnSeparator = true;
        }
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      Logger2.debugTagged("RecipientBoxManager", "RecipientBoxTextWatcher - beforeTextChanged");
    }

    /**
     * Holds the character that moveCursorToEnd moves.
     */
    public String pendingText;

    // moves the last typed character behind the recipient spans
    public void moveCursorToEnd(Editable s)
    {
      // Acts only when isCursorNotAtEnd is true. The cut and the insert run with the watcher
      // detached, so they don't call back into it; errors are logged.
      if(isCursorNotAtEnd())
      {
        try
        {
          pendingText = s.toString().substring(recipientBox.getSelectionEnd() - 1, recipientBox.getSelectionEnd());
          Logger2.verbose("RecipientBoxManager", "chars to move: " + pendingText);
          removeTextWatcher();
          s.delete(recipientBox.getSelectionEnd() - 1, recipientBox.getSelectionEnd());
          recipientBox.setSelection(recipientEndPos);
          recipientBox.getText().insert(recipientEndPos, pendingText);
          addTextWatcher();
        }
        catch(Exception e)
        {
          Logger2.errorTagged("RecipientBoxManager", "afterTextChanged", e);
        }
      }
    }

    @Override
    public void afterTextChanged(Editable s) {
      Logger2.debugTagged("RecipientBoxManager", "RecipientBoxTextWatcher.afterTextChanged backSpaceClicked=" + this.backSpaceClicked);
      // Backspace path: handleDelete runs with the watcher detached, since it may rewrite the
      // text, and addTextWatcher then installs a new watcher.
      if (this.backSpaceClicked) {
        removeTextWatcher();
        RecipientBoxManager.handleDelete(RecipientBoxManager.this, false);
        backSpaceClicked = false;
        addTextWatcher();
        return;
      }

      for (RecipientSpan recipientSpan : getRecipientSpans()) {
        // Any other edit while a chip is flagged unflags it. The typed text after the last comma,
        // with the hint stripped, is kept; the chips are redrawn without the mark; and the text
        // goes back at recipientEndPos. Only the first flagged chip is handled.
        if (recipientSpan.needsRefresh) {
          recipientSpan.needsRefresh = false;

          moveCursorToEnd(s);
          removeTextWatcher();
          String allList = s.toString();
          allList = stripLimitText(allList);

          String txtToAdd = "";
          int lastSeparatorIndex = allList.lastIndexOf(",");
          if (lastSeparatorIndex >= 0)
          {
            txtToAdd = allList.substring(lastSeparatorIndex + 1);
          }
          else
          {
            txtToAdd = allList;
          }
          clearSpanBuilder();
          rebuildSpans(spanBuilder, getRecipientSpans());
          setRecipientText(spanBuilder);
          removeTextWatcher();
          recipientBox.getText().insert(recipientEndPos, txtToAdd);
          addTextWatcher();
          break;
        }
      }
        try {
          // A separator flagged in onTextChanged commits the first dropdown row, and the method
          // ends here.
          if (commitOnSeparator) {
            commitOnSeparator = false;
            RecipientBoxManager.this.selectRecipient(0, null);
            return;
          }
        } catch (Exception ex) {
          Logger2.errorTagged("RecipientBoxManager", "afterTextChanged", ex);
        }
      moveCursorToEnd(s);
      // At the limit, the chips are redrawn so that setRecipientText swaps the hint for the limit
      // text.
      if (isLimitReached()) {
        removeTextWatcher();
        clearSpanBuilder();
        rebuildSpans(spanBuilder, getRecipientSpans());
        setRecipientText(spanBuilder);
        addTextWatcher();
      }
    }

  }

  /**
   * Redraws every chip after updateMaxWidth and keeps the typed text: the part after the last
   * comma, with the hint removed, is reinserted at recipientEndPos. These are the same steps as
   * the unflag path in afterTextChanged.
   */
  public void commitRecipients() {
    clearSpanBuilder();
    RecipientSpan[] spans = getRecipientSpans();
    String allRecipients = recipientBox.getText().toString();
    allRecipients = stripLimitText(allRecipients);
    String txtToAdd = "";
    int lastSeparatorIndex = allRecipients.lastIndexOf(",");
    if (lastSeparatorIndex >= 0)
    {
      txtToAdd = allRecipients.substring(lastSeparatorIndex + 1);
    }
    else
    {
      txtToAdd = allRecipients;
    }

    for (RecipientSpan span : spans) {
      span.updateMaxWidth();
    }

    rebuildSpans(spanBuilder, spans);
    setRecipientText(spanBuilder);
    removeTextWatcher();
    recipientBox.getText().insert(recipientEndPos, txtToAdd);
    addTextWatcher();
  }

  /**
   * Cuts the text at the hint or, if the hint is absent, at the limit text, matched
   * case-insensitively, and also drops the space before it. "Ann ,bo", a space and the hint become
   * "Ann ,bo". Text with neither is returned unchanged.
   */
  public String stripLimitText(String allRecipients) {
    Resources r = context.getResources();
    String hintTxt = r.getString(R.string.addanother);
    String limitReachedTxt = r.getString(R.string.limit_recipient);
    String lowerCased = allRecipients.toLowerCase();
    if (lowerCased.contains(hintTxt.toLowerCase())) {
      allRecipients = allRecipients.substring(0, lowerCased.indexOf(hintTxt.toLowerCase()) - 1);
    } else if (lowerCased.contains(limitReachedTxt.toLowerCase())) {
      allRecipients = allRecipients.substring(0, lowerCased.indexOf(limitReachedTxt.toLowerCase()) - 1);
    }
    return allRecipients;
  }

  /**
   * Commits the first dropdown row when there is typed text. After the last comma something must
   * remain ("Ann ,bo" commits, "Ann ," doesn't); with no comma, the text must be non-empty. At the
   * limit it returns false without committing. BoxClickListener uses the result to tell whether a
   * commit happened.
   */
  public boolean commitTypedText() {
    boolean ret = false;
    String sb = recipientBox.getText().toString();

    if (isLimitReached())
      return ret;

    //Strip out unusable text from recipient box text
    sb = stripLimitText(sb);

    int index = sb.lastIndexOf(",");
    if (index != -1) {
      String tmp = sb.substring(index).replace(",", "");
      if (!tmp.isEmpty()) {
        selectRecipient(0, null);
        ret = true;
      }
    } else if (!sb.isEmpty()) {
      selectRecipient(0, null);
      ret = true;
    }
    return ret;
  }

  /**
   * Writes sb into the box. When sb has chips, it then appends "," and the trimmed typed text,
   * sets recipientEndPos, adds " " and the coloured hint, and puts the cursor at recipientEndPos.
   * With chip "Ann " and typed "bo", the box reads "Ann ,bo", a space and the hint, and
   * recipientEndPos is 7. A null sb does nothing. The watcher is detached for the whole rewrite.
   */
  public void setRecipientText(SpannableStringBuilder sb) {
    if (sb != null) {
      removeTextWatcher();

      Logger2.verbose("RecipientBoxManager", "set text: " + sb.toString());
      recipientBox.setText(sb);

      if (!sb.toString().isEmpty()) {
        recipientBox.append(",");

        if (uncrystallizedData != null && !uncrystallizedData.equals(""))
          recipientBox.append(uncrystallizedData.trim());

        recipientEndPos = recipientBox.length();

        Resources r = EncoreApplication.appContext.getResources();
        String hintTxt;
        if (!isLimitReached()) {
          hintTxt = r.getString(R.string.addanother);
          limitNoticeShown = true;
        } else {
          hintTxt = r.getString(R.string.limit_recipient);
          boolean accessibilityOn = AccessibilityUtils.isAccessibilityActivated();
          Logger2.verbose("RecipientBoxManager", "concatLastSapn - isAccessibilityActivated: " + accessibilityOn);
          // The dialog shows only while limitNoticeShown is true. Showing it clears the flag until
          // the hint appears again below the limit.
          if (accessibilityOn && limitNoticeShown) {
            limitNoticeShown = false;
            new AlertDialog2(EncoreApplication.instance.currentActivity, R.string.accessibility_dlg_title, R.string.accessibility_dlg_max_recipients_msg, 0, R.string.accessibility_dlg_max_recipients_dismiss_btn, 0, new com.att.ui.bubbles.menuitems.EmptyScreenListener()).show();
          }
        }
        Logger2.verbose("RecipientBoxManager", "concat last span - " + hintTxt);

        //Create customized typeface span
        Typeface tf = FontBindingAdapter.loadTypeface(19);
        ColoredTypefaceSpan colorSpan = new ColoredTypefaceSpan(hintTxt, tf, r.getColor(R.color.recipient_box_hint_color));

        //Append text to recipient
        recipientBox.append(" ");
        int start = recipientBox.length();
        recipientBox.append(hintTxt);
        int end = recipientBox.length();
        // The colour span covers just the hint, which stays after recipientEndPos; the cursor goes
        // back before it.
        recipientBox.getText().setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        recipientBox.setSelection(recipientEndPos);

      } else {
        // No chips: no comma or hint is added, and restored typed text is appended untrimmed.
        recipientBox.getText().clearSpans(); // remove leftovers of previous spans
        recipientBox.setText(sb);
        if (uncrystallizedData != null && !uncrystallizedData.equals(""))
          recipientBox.append(uncrystallizedData);

        recipientEndPos = recipientBox.length();
      }

      addTextWatcher();
      // to make the recipient box scroll to the end and see the last span
      recipientBox.scrollTo(0, recipientBox.getBottom());
    }
  }

  /**
   * Hands the adapter a new list of every address in the chips.
   */
  public void updateAdapterFilter() {
    // pass the already selected addresses to the adapter
    RecipientSpan[] spans = getRecipientSpans();
    ArrayList<String> selectedNumbers = new ArrayList<>();
    for (RecipientSpan span : spans)
      selectedNumbers.addAll(span.addresses);

    adapter.selectedNumbers = new ArrayList<>(selectedNumbers);
  }

  /**
   * Returns 0 for a null view or empty text.
   */
  public static float measureTextWidth(TextView t, CharSequence text) {
    if (t != null) {
      if (!TextUtils.isEmpty(text))
        return t.getPaint().measureText(text, 0, text.length());
    }

    return 0f;
  }

  /**
   * Fits a ", "-separated list into maxWidth as names followed by " +N". Each round takes the
   * first unused name that fits together with the width so far and the width of " +N" for the
   * names that would remain, so a long name can be skipped for a later, shorter one. If no name
   * fits at all, the first one is cut and given the ellipsis string. For example, "Ann, Bob,
   * Carol" with room for two names gives "Ann, Bob +1".
   */
  public static void ellipsizeRecipients(TextView t, int maxWidth, CharSequence recipients) {
    // Break the strings and compute the width of each name + the widths of each separator
    CharSequence[] names;
    if (TextUtils.isEmpty(recipients)) {
      names = null;
    } else if (TextUtils.isEmpty(", ")) {
      names = new CharSequence[] {recipients};
    } else {
      // split on the separator but keep the original text of each name
      String[] parts = TextUtils.split(recipients.toString(), ", ".toString());
      names = new CharSequence[parts.length];
      int offset = 0;
      for (int i = 0; i < parts.length; i++) {
        names[i] = recipients.subSequence(offset, parts[i].length() + offset);
        offset += ", ".length() + parts[i].length();
      }
    }

    if (names != null) {
      // A view that isn't laid out yet may report 0 width, so its measured width is used instead.
      if (maxWidth <= 0)
        maxWidth = t.getMeasuredWidth();

      int size = names.length;
      float separatorWidth = measureTextWidth(t, ", ");
      float w = 0;
      float[] widths = new float[size];
      boolean[] excludeList = new boolean[size];

      for (int i = 0; i < size; i++) {
        widths[i] = measureTextWidth(t, names[i]);
        excludeList[i] = false;
      }

      SpannableStringBuilder result = new SpannableStringBuilder();

      while (size > 0) {
        int position = 0;
        float textWidthWithAdds = measureTextWidth(t, " +" + (size - 1));

        for (; position < names.length; position++) {
          if (excludeList[position])
            continue;

          if (widths[position] + w + textWidthWithAdds < maxWidth) {
            // size equals names.length only before the first name is added, so every later name
            // gets a separator.
            if (size != names.length) {
              result.append(", ");
              w = w + separatorWidth;
            }

            result.append(names[position]);
            w = w + widths[position];
            excludeList[position] = true;
            size--;
            break;
          }
        }

        // stop when no remaining name fits
        if (position == names.length)
          break;
      }

      // Nothing fitted. The first name is cut at its last space inside the fitting part when there
      // is one. Otherwise, if more than 4 characters fit, some are taken off the end, always
      // leaving at least 2. The cut name then counts as shown.
      if (size == names.length) {
        Paint paint = t.getPaint();
        float w2 = (size - 1) != 0 ? measureTextWidth(t, " +" + (size -1)) : 0f;
        int fitToChars = paint.breakText(names[0], 0, names[0].length(), true, maxWidth - w2, null);
        String fittingPart = names[0].subSequence(0, fitToChars).toString();
        int ind = fittingPart.lastIndexOf(" ");
        String ellipses = t.getResources().getString(R.string.names_text_ellipsis);
        if (ind > 0)
          fitToChars = ind;
        else {
          float widthEllipses = (int) paint.measureText(ellipses);
          if (fitToChars > 4) {
            int minusChars = 1;
            while (minusChars < fitToChars - 2 && paint.measureText(names[0], fitToChars - minusChars, fitToChars) > widthEllipses)
              minusChars++;

            fitToChars = fitToChars - minusChars;
          }
        }

        result.append(names[0], 0, fitToChars);
        result.append(ellipses);
        size--;
      }

      // Names left over are summarised as " +N".
      if (size != 0)
        result.append(" +" + size);

      t.setText(result);
    }
  }

  @SuppressWarnings("unused")
  public final class BoxClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // The dropdown listener is cleared so a dropdown closed by this tap doesn't select a row.
      recipientBox.setDropdownListener(null);

      if (commitTypedText())
        return;

      touchX = touchX - recipientBox.getTotalPaddingLeft();
      touchY = touchY - recipientBox.getTotalPaddingTop();
      touchX = touchX + recipientBox.getScrollX();
      touchY = touchY + recipientBox.getScrollY();

      Layout layout = recipientBox.getLayout();
      int line = layout.getLineForVertical(touchY);
      int offset = layout.getOffsetForHorizontal(line, touchX);
      RecipientSpan[] span = recipientBox.getText().getSpans(offset, offset, RecipientSpan.class);
      RecipientSpan toDelete = null;

      switch (span.length) {
        case 0:
          break;
        case 1:
          toDelete = span[0];
          break;
        case 2:
          toDelete = (touchX > layout.getSecondaryHorizontal(offset)) ? span[1] : span[0];
          break;
        default:
          Logger2.errorTagged("RecipientBoxManager", "Too much spans found");
          break;
      }

      if (toDelete != null)
        deleteRecipient(toDelete);
    }
  }

  /**
   * When the dropdown closes with a highlighted row (not -1), that row becomes a chip. Nothing
   * happens after release, when adapter is null.
   */
  public final class BoxDropdownListener implements RecipientBoxMultiAutoComplete.DropdownListener
  {
    @Override
    public void onDropDownDismiss() {
      RecipientsAdapter retriever = adapter;
      if (retriever != null) {
        int item = retriever.highlightPosition;
        if (item != -1) {
          selectRecipient(item, null);
        }
      }
    }
  }

  @SuppressWarnings("unused")
  public final class BoxKeyListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      recipientBox.setDropdownListener(null);

      try {
        switch(keyCode) {
          case KeyEvent.KEYCODE_DEL:
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
              return true; // consume the events other than key down
            }
            return handleDelete(RecipientBoxManager.this, true);
          case KeyEvent.KEYCODE_FORWARD_DEL:
            return true;
          case KeyEvent.KEYCODE_ENTER:
            if ((event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) == KeyEvent.FLAG_SOFT_KEYBOARD) {
              if (recipientBox.isPopupShowing() && !isLimitReached()) {
                selectRecipient(0, null);
              }
              return true;
            }
            break;
        }
      } catch (Exception ex) {
        Logger2.errorTagged("RecipientBoxManager", ex);
      }
      return false;
    }
  }

  @SuppressWarnings("unused")
  public final class BoxTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      recipientBox.setDropdownListener(null);

      touchX = (int)event.getX();
      touchY = (int)event.getY();

      return false;
    }
  }

  public interface BoxStateListener {
  }

  /**
   * The manager's own chip listener; a chip reaches its manager through it.
   */
  public final class SpanSelectionListener implements BoxStateListener {
    public final RecipientBoxManager manager = RecipientBoxManager.this;
  }
}
