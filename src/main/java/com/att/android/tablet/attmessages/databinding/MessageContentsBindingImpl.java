/*
 * Binds a message-contents layout. mapBindings fills six slots: a LinearLayout and three text
 * views found by tag, plus two inner layouts found by id. The constructor clears tags and calls
 * invalidateAll, which sets the dirty bit and requests a rebind. executeBindings then passes
 * typeface argument 19 for each of the three text views.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class MessageContentsBindingImpl extends MessageBaseBinding {
  /**
   * Maps a view id to its slot in the binding array. Both slots, 4 and 5, must stay below the
   * count of 6 given to mapBindings.
   */
  public static final SparseIntArray viewsWithIds = new SparseIntArray();

  public long dirtyFlags;

  static {
    viewsWithIds.put(R.id.msgContents, 4);
    viewsWithIds.put(R.id.attachments_content_view, 5);
  }

  public MessageContentsBindingImpl(DataBindingComponent bindingComponent, View view) {
    this(bindingComponent, view, mapBindings(bindingComponent, view, 6, null, viewsWithIds));
  }

  // Receives the views mapped once by the public constructor.
  private MessageContentsBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
    // Slot 3 fills secondText and slot 2 fills thirdText, so slot order does not follow field
    // order.
    super(bindingComponent, view, (LinearLayout)bindings[0], (TextView)bindings[1], (TextView)bindings[3], (TextView)bindings[2]);
    this.dirtyFlags = -1L;
    // Views with ids that are not kept as fields are still type-checked.
    LinearLayout attachmentsContentView = (LinearLayout)bindings[5];
    LinearLayout msgContents = (LinearLayout)bindings[4];
    this.containerLayout.setTag(null);
    this.firstText.setTag(null);
    this.secondText.setTag(null);
    this.thirdText.setTag(null);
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
      FontBindingAdapter.bindTypeface(19, this.firstText);
      FontBindingAdapter.bindTypeface(19, this.secondText);
      FontBindingAdapter.bindTypeface(19, this.thirdText);
    } 
  }
}
