/*
 * Holds a single TextView set at construction and passes 0 as the base class's observed-field
 * count.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SingleTextBindingBase extends ViewDataBinding {

    public final TextView text;

    public SingleTextBindingBase(Object _bindingComponent, View _view, TextView text) {
        super(_bindingComponent, _view,  0);
        this.text =  text;
    }
}
