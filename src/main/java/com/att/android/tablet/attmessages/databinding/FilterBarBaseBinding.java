/*
 * Holds the title, subtitle and view-switcher views of a filter bar, which a subclass finds and
 * passes in; nothing is bound here.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.databinding.ViewDataBinding;

public abstract class FilterBarBaseBinding extends ViewDataBinding {
  public final TextView titleText;

  public final ViewSwitcher viewSwitcher;

  public final TextView subtitleText;

  public FilterBarBaseBinding(Object context, View root, TextView titleText, ViewSwitcher viewSwitcher, TextView subtitleText) {
    // Zero local fields, so no observable values are watched.
    super(context, root, 0);
    this.titleText = titleText;
    this.viewSwitcher = viewSwitcher;
    this.subtitleText = subtitleText;
  }
}
