/*
 * Binds a selected-recipient row of a LinearLayout, two text views and a check image in four
 * slots. Three are found by tag and the image by the id map. executeBindings gives typeface
 * argument 19 only to the two text views, after invalidateAll sets the dirty bit.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class SelectedRecipientBindingImpl extends HeaderBaseBinding {
  public static final SparseIntArray viewsWithIds = new SparseIntArray();

  public long dirtyFlags;

  static {
    // Slot 3 is the only one found by id and must stay below the count of 4 given to mapBindings.
    viewsWithIds.put(R.id.selectedCheck, 3);
  }

  public SelectedRecipientBindingImpl(DataBindingComponent bindingComponent, View view) {
    this(bindingComponent, view, mapBindings(bindingComponent, view, 4, null, viewsWithIds));
  }

  // Receives the views mapped once by the public constructor.
  private SelectedRecipientBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
    // HeaderBaseBinding receives slot 2, then the image in slot 3, then slot 1.
    super(bindingComponent, view, (TextView)bindings[2], (ImageView)bindings[3], (TextView)bindings[1]);
    this.dirtyFlags = -1L;
    ((LinearLayout)bindings[0]).setTag(null);
    this.titleText.setTag(null);
    this.subtitleText.setTag(null);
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
      FontBindingAdapter.bindTypeface(19, this.titleText);
      FontBindingAdapter.bindTypeface(19, this.subtitleText);
    } 
  }
}
