/*
 * Binds a detailed-message layout of a RelativeLayout and twenty-five text views, and passes the
 * same typeface argument, 19, for each of those text views to FontBindingAdapter. The public
 * constructor maps the tagged views into a 26-slot array. The private one hands slots 1 to 23 to
 * fields and slots 24 and 25 to the base class, clears the tags and calls invalidateAll.
 * invalidateAll sets the dirty bit and asks for a rebind, and executeBindings later consumes that
 * bit under the same lock.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class DetailedMessageBindingImpl extends LabelBaseBinding {
  /**
   * Starts with every bit set, so bit 0 is already on at construction. executeBindings resets it
   * to 0 and invalidateAll sets it back to 1.
   */
  public long dirtyFlags = -1L;

  /**
   * boundView1 to boundView23 hold slots 1 to 23 of the mapped array, each matching its numeric
   * suffix.
   */
  public final TextView boundView1;

  public final TextView boundView10;

  public final TextView boundView11;

  public final TextView boundView12;

  public final TextView boundView13;

  public final TextView boundView14;

  public final TextView boundView15;

  public final TextView boundView16;

  public final TextView boundView17;

  public final TextView boundView18;

  public final TextView boundView19;

  public final TextView boundView2;

  public final TextView boundView20;

  public final TextView boundView21;

  public final TextView boundView22;

  public final TextView boundView23;

  public final TextView boundView3;

  public final TextView boundView4;

  public final TextView boundView5;

  public final TextView boundView6;

  public final TextView boundView7;

  public final TextView boundView8;

  public final TextView boundView9;

  /**
   * mapBindings walks the view tree once and fills 26 slots. With no includes and no id map, each
   * slot is found by its binding tag.
   */
  public DetailedMessageBindingImpl(DataBindingComponent bindingComponent, View view) {
    this(bindingComponent, view, mapBindings(bindingComponent, view, 26, null, null));
  }

  // Receives the views mapped once by the public constructor.
  private DetailedMessageBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
    // Slots 25 and 24 go to LabelBaseBinding in that order, so swapping them would give each base
    // parameter a different view.
    super(bindingComponent, view, (TextView)bindings[25], (TextView)bindings[24]);
    ((RelativeLayout)bindings[0]).setTag(null);
    // Each setTag(null) clears the binding tag that mapBindings used to find the view.
    this.boundView1 = (TextView)bindings[1];
    this.boundView1.setTag(null);
    this.boundView10 = (TextView)bindings[10];
    this.boundView10.setTag(null);
    this.boundView11 = (TextView)bindings[11];
    this.boundView11.setTag(null);
    this.boundView12 = (TextView)bindings[12];
    this.boundView12.setTag(null);
    this.boundView13 = (TextView)bindings[13];
    this.boundView13.setTag(null);
    this.boundView14 = (TextView)bindings[14];
    this.boundView14.setTag(null);
    this.boundView15 = (TextView)bindings[15];
    this.boundView15.setTag(null);
    this.boundView16 = (TextView)bindings[16];
    this.boundView16.setTag(null);
    this.boundView17 = (TextView)bindings[17];
    this.boundView17.setTag(null);
    this.boundView18 = (TextView)bindings[18];
    this.boundView18.setTag(null);
    this.boundView19 = (TextView)bindings[19];
    this.boundView19.setTag(null);
    this.boundView2 = (TextView)bindings[2];
    this.boundView2.setTag(null);
    this.boundView20 = (TextView)bindings[20];
    this.boundView20.setTag(null);
    this.boundView21 = (TextView)bindings[21];
    this.boundView21.setTag(null);
    this.boundView22 = (TextView)bindings[22];
    this.boundView22.setTag(null);
    this.boundView23 = (TextView)bindings[23];
    this.boundView23.setTag(null);
    this.boundView3 = (TextView)bindings[3];
    this.boundView3.setTag(null);
    this.boundView4 = (TextView)bindings[4];
    this.boundView4.setTag(null);
    this.boundView5 = (TextView)bindings[5];
    this.boundView5.setTag(null);
    this.boundView6 = (TextView)bindings[6];
    this.boundView6.setTag(null);
    this.boundView7 = (TextView)bindings[7];
    this.boundView7.setTag(null);
    this.boundView8 = (TextView)bindings[8];
    this.boundView8.setTag(null);
    this.boundView9 = (TextView)bindings[9];
    this.boundView9.setTag(null);
    this.iconView.setTag(null);
    ((TextView)this.labelView).setTag(null);
    // Storing the binding under R.id.dataBinding on the root lets the data binding library find
    // this binding again from the view.
    view.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  /**
   * True while any dirty bit is set, as after construction or invalidateAll; false once
   * executeBindings has cleared the flags to 0.
   */
  @Override
  public final boolean hasPendingBindings() {
    synchronized (this) {
      if (this.dirtyFlags != 0L)
        return true; 
      return false;
    } 
  }

  /**
   * After a binding pass, this is the only way bit 0 is set again. requestRebind schedules
   * executeBindings through the base class rather than running it here.
   */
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
    // Reading and clearing in one locked step means a concurrent invalidateAll either lands in
    // this pass or leaves bit 0 set for the next.
    synchronized (this) {
      flags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    } 
    // Bit 0 is the single trigger. Flags of 1 or -1 both pass and style all 25 views with argument
    // 19, while 0 skips the block.
    if ((flags & 0x1L) != 0L) {
      FontBindingAdapter.bindTypeface(19, this.boundView1);
      FontBindingAdapter.bindTypeface(19, this.boundView10);
      FontBindingAdapter.bindTypeface(19, this.boundView11);
      FontBindingAdapter.bindTypeface(19, this.boundView12);
      FontBindingAdapter.bindTypeface(19, this.boundView13);
      FontBindingAdapter.bindTypeface(19, this.boundView14);
      FontBindingAdapter.bindTypeface(19, this.boundView15);
      FontBindingAdapter.bindTypeface(19, this.boundView16);
      FontBindingAdapter.bindTypeface(19, this.boundView17);
      FontBindingAdapter.bindTypeface(19, this.boundView18);
      FontBindingAdapter.bindTypeface(19, this.boundView19);
      FontBindingAdapter.bindTypeface(19, this.boundView2);
      FontBindingAdapter.bindTypeface(19, this.boundView20);
      FontBindingAdapter.bindTypeface(19, this.boundView21);
      FontBindingAdapter.bindTypeface(19, this.boundView22);
      FontBindingAdapter.bindTypeface(19, this.boundView23);
      FontBindingAdapter.bindTypeface(19, this.boundView3);
      FontBindingAdapter.bindTypeface(19, this.boundView4);
      FontBindingAdapter.bindTypeface(19, this.boundView5);
      FontBindingAdapter.bindTypeface(19, this.boundView6);
      FontBindingAdapter.bindTypeface(19, this.boundView7);
      FontBindingAdapter.bindTypeface(19, this.boundView8);
      FontBindingAdapter.bindTypeface(19, this.boundView9);
      FontBindingAdapter.bindTypeface(19, this.iconView);
      FontBindingAdapter.bindTypeface(19, (TextView)this.labelView);
    } 
  }
}
