/*
 * Holds typed references to the four text views and two included bindings of an action bar layout,
 * so subclasses and callers reach them without view lookups; each field is final and set once in
 * the constructor.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ActionBarBaseBinding extends ViewDataBinding {
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView detailText;
    public final TextView statusText;
    public final TwoTextBindingBase networkBinding;
    public final ToolbarBindingBase searchBinding;

    public ActionBarBaseBinding(Object _bindingComponent, View _root, TextView titleText,
        ToolbarBindingBase searchBinding, TwoTextBindingBase networkBinding,
        TextView subtitleText, TextView detailText, TextView statusText) {
        // The third argument tells ViewDataBinding how many observed local fields to track, here
        // 2.
        super(_bindingComponent, _root, 2);
        this.titleText = titleText;
        this.searchBinding = searchBinding;
        this.networkBinding = networkBinding;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.statusText = statusText;
    }
}
