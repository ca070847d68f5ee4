/*
 * Binds a recipient filter row of nine slots. A LinearLayout and four text views are found by tag,
 * then two background layouts and two check images by id. ContactListBaseBinding keeps every slot
 * except 0, which only has its tag cleared. On the dirty bit, executeBindings passes typeface
 * argument 19 for each of the four text views.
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

public final class RecipientFilterBindingImpl extends ContactListBaseBinding {
  public static final SparseIntArray viewsWithIds = new SparseIntArray();

  public long dirtyFlags;

  static {
    // The ids pair up: a background in slot 5 with its check in 6, and a home background in 7 with
    // its check in 8. All stay below the count of 9.
    viewsWithIds.put(R.id.recipient_filter_background, 5);
    viewsWithIds.put(R.id.selectedCheck, 6);
    viewsWithIds.put(R.id.recipient_filter_background_home, 7);
    viewsWithIds.put(R.id.selectedCheck_home, 8);
  }

  public RecipientFilterBindingImpl(DataBindingComponent bindingComponent, View view) {
    this(bindingComponent, view, mapBindings(bindingComponent, view, 9, null, viewsWithIds));
  }

  // Receives the views mapped once by the public constructor.
  private RecipientFilterBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
    // Arguments take slots 1, 3, 2, 4 and then 5, 7, 6, 8, so each position must keep its matching
    // cast.
    super(bindingComponent, view, (TextView)bindings[1], (TextView)bindings[3], (TextView)bindings[2], (TextView)bindings[4], (LinearLayout)bindings[5], (LinearLayout)bindings[7], (ImageView)bindings[6], (ImageView)bindings[8]);
    this.dirtyFlags = -1L;
    ((LinearLayout)bindings[0]).setTag(null);
    this.titleText.setTag(null);
    this.subtitleText.setTag(null);
    this.countText.setTag(null);
    ((TextView)this.contentView).setTag(null);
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
      FontBindingAdapter.bindTypeface(19, this.countText);
      FontBindingAdapter.bindTypeface(19, (TextView)this.contentView);
    } 
  }
}
