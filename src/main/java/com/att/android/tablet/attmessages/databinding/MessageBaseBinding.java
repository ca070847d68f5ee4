/*
 * Keeps a container LinearLayout and three text views for subclasses such as
 * MessageContentsBindingImpl, which decide which mapped slot fills each field.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class MessageBaseBinding extends ViewDataBinding {
  public final LinearLayout containerLayout;

  public final TextView firstText;

  public final TextView secondText;

  public final TextView thirdText;

  public MessageBaseBinding(Object context, View view, LinearLayout containerLayout, TextView firstText, TextView secondText, TextView thirdText) {
    // The zero means the base class watches no observable fields here.
    super(context, view, 0);
    this.containerLayout = containerLayout;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
  }
}
