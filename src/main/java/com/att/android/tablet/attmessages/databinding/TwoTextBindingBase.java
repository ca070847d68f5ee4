/*
 * Holds two TextViews fixed at construction; its constructor takes the root view first and the
 * binding component last, and it passes 0 as the base class's observed-field count.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TwoTextBindingBase extends ViewDataBinding {

    public final TextView leftText;

    public final TextView rightText;

    public TwoTextBindingBase(View _view, TextView leftText, TextView rightText, Object _bindingComponent) {
        super(_bindingComponent, _view,  0);
        this.leftText =  leftText;
        this.rightText =  rightText;
    }
}
