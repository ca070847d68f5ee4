package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.databinding.DataBindingComponent;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class FilterBarBindingImpl extends FilterBarBaseBinding {
  public static final SparseIntArray viewsWithIds = new SparseIntArray();

  public long dirtyFlags;

  static {
    // Slots 3 to 6 are found by id: the option group, two of its options and the spinner. All must
    // stay below the count of 7 passed to mapBindings.
    viewsWithIds.put(R.id.filter_options, 3);
    viewsWithIds.put(R.id.optionAll, 4);
    viewsWithIds.put(R.id.optionUnread, 5);
    viewsWithIds.put(R.id.filterBarSpinner, 6);
  }

  public FilterBarBindingImpl(DataBindingComponent bindingComponent, View view) {
    // Only slots 0 to 2 come from layout tags. Everything else is located through viewsWithIds.
    this(bindingComponent, view, mapBindings(bindingComponent, view, 7, null, viewsWithIds));
  }

  // Receives the views mapped once by the public constructor.
  private FilterBarBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
    // The root in slot 0 is the ViewSwitcher itself. The title comes from slot 2 and the subtitle
    // from slot 1.
    super(bindingComponent, view, (TextView)bindings[2], (ViewSwitcher)bindings[0], (TextView)bindings[1]);
    this.dirtyFlags = -1L;
    // Views with ids that are not kept as fields are still type-checked.
    LinearLayout filterBarSpinner = (LinearLayout)bindings[6];
    RadioGroup filterOptions = (RadioGroup)bindings[3];
    RadioButton optionAll = (RadioButton)bindings[4];
    RadioButton optionUnread = (RadioButton)bindings[5];
    this.titleText.setTag(null);
    this.viewSwitcher.setTag(null);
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
      // This binding uses typeface code 10, where the other bindings here use 19. Only the two
      // text views receive it.
      FontBindingAdapter.bindTypeface(10, this.titleText);
      FontBindingAdapter.bindTypeface(10, this.subtitleText);
    } 
  }
}
