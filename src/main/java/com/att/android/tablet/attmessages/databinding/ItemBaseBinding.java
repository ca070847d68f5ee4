/*
 * Keeps a root LinearLayout and a label TextView that a subclass finds and passes in, for code
 * that reaches them through the binding.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ItemBaseBinding extends ViewDataBinding {
  public final LinearLayout rootLayout;

  public final TextView labelText;

  public ItemBaseBinding(Object context, View view, LinearLayout rootLayout, TextView labelText) {
    super(context, view, 0);
    this.rootLayout = rootLayout;
    this.labelText = labelText;
  }
}
