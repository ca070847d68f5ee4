/*
 * Holds a title, a subtitle and a divider view for header layouts. The constructor takes them as
 * title, divider, subtitle, which is not field order, and observes no fields.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class HeaderBaseBinding extends ViewDataBinding {

    public final TextView titleText;
    public final TextView subtitleText;
    public final View dividerView;

    public HeaderBaseBinding(Object bindingComponent, View root, TextView label, View divider, TextView subtitle) {
        super(bindingComponent, root, 0);

        titleText = label;
        dividerView = divider;
        subtitleText = subtitle;
    }
}
