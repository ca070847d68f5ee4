package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Two-view base binding with no observed local fields. Subclasses pass the container first, then
 * the title.
 */
public abstract class SimpleLayoutBaseBinding extends ViewDataBinding {
    public final LinearLayout layoutContainer;
    public final TextView titleText;

    public SimpleLayoutBaseBinding(Object _bindingComponent, View _root, LinearLayout layoutContainer,
        TextView titleText) {
        super(_bindingComponent, _root, 0);
        this.layoutContainer = layoutContainer;
        this.titleText = titleText;
    }
}
