/*
 * Binds a recipient box layout of six slots. A RelativeLayout, a label, an auto-complete input and
 * an out-of-focus text view are found by tag, and a flipper and a cancel image by id. When
 * executeBindings sees the dirty bit, which invalidateAll sets at the end of construction, three
 * of the four kept views get typeface argument 19.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.databinding.DataBindingComponent;

import com.att.android.tablet.attmessages.R;
import com.att.ui.recipientbox.OutOfFoucsTextView;
import com.att.ui.recipientbox.RecipientBoxMultiAutoComplete;
import com.att.utils.FontBindingAdapter;

public final class RecipientBoxBindingImpl extends RecipientBoxBinding {
  public static final SparseIntArray viewsWithIds = new SparseIntArray();

  public long dirtyFlags;

  static {
    // Slots 4 and 5 are found by id and must stay below the count of 6; the layout's tags fill
    // slots 0 to 3.
    viewsWithIds.put(R.id.vf_recipient_box, 4);
    viewsWithIds.put(R.id.cancel_button, 5);
  }

  public RecipientBoxBindingImpl(DataBindingComponent bindingComponent, View view) {
    this(bindingComponent, view, mapBindings(bindingComponent, view, 6, null, viewsWithIds));
  }

  // Receives the views mapped once by the public constructor.
  private RecipientBoxBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
    // Slots reach the base class in the order 2, 3, 0, 1, and each cast must match the view at its
    // slot or construction throws ClassCastException.
    super(bindingComponent, view, (RecipientBoxMultiAutoComplete)bindings[2], (OutOfFoucsTextView)bindings[3], (RelativeLayout)bindings[0], (TextView)bindings[1]);
    this.dirtyFlags = -1L;
    // Views with ids that are not kept as fields are still type-checked.
    ImageView cancelButton = (ImageView)bindings[5];
    ViewFlipper recipientFlipper = (ViewFlipper)bindings[4];
    this.recipientBox.setTag(null);
    this.recipientInput.setTag(null);
    this.recipientLayout.setTag(null);
    this.recipientLabel.setTag(null);
    view.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized (this) {
      if (this.dirtyFlags != 0L)
        return true; 
      return false;
    } 
  }

  @Override
  public final void invalidateAll() {
    synchronized (this) {
      this.dirtyFlags = 1L;
    } 
    requestRebind();
  }

  @Override
  public final void executeBindings() {
    long flags;
    synchronized (this) {
      flags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    } 
    if ((flags & 0x1L) != 0L) {
      // recipientLayout is the one kept view left unstyled.
      FontBindingAdapter.bindTypeface(19, this.recipientBox);
      FontBindingAdapter.bindTypeface(19, this.recipientInput);
      FontBindingAdapter.bindTypeface(19, this.recipientLabel);
    } 
  }
}
