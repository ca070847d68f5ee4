/*
 * Binds a layout whose root is a single TextView, passing typeface argument 19 for it on each
 * binding pass that finds the dirty bit set.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class SingleTextBindingImpl extends SingleTextBaseBinding {
  public long dirtyFlags = -1L;

  public SingleTextBindingImpl(DataBindingComponent bindingComponent, View view) {
    // With a count of 1 and no id map, the array holds only slot 0, the root view itself, which
    // becomes statusView. A root that is not a TextView throws ClassCastException here.
    super(bindingComponent, view, (TextView)mapBindings(bindingComponent, view, 1, null, null)[0]);
    this.statusView.setTag(null);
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
    if ((flags & 0x1L) != 0L)
      FontBindingAdapter.bindTypeface(19, this.statusView); 
  }
}
