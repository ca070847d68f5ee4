/*
 * Holds eight views of a contact-list panel for subclasses, set by one of two constructors. The
 * first takes TextViews, LinearLayouts and ImageViews, storing the second LinearLayout as
 * contentGroup and the first as secondDivider. The second takes general View and ViewGroup types
 * in field order. Both register no observed fields with ViewDataBinding.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ContactListBaseBinding extends ViewDataBinding {

    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView countText;
    public final View contentView;
    public final ViewGroup contentGroup;
    public final View firstDivider;
    public final View secondDivider;
    public final View footerView;

    public ContactListBaseBinding(Object bindingComponent, View root, TextView label, TextView subtitle, TextView count, TextView content, LinearLayout theseBindings, LinearLayout group, ImageView divider, ImageView footer) {
        super(bindingComponent, root, 0);

        titleText = label;
        subtitleText = subtitle;
        countText = count;
        contentView = content;
        contentGroup = group;
        firstDivider = divider;
        secondDivider = theseBindings;
        footerView = footer;
    }

    /**
     * A subclass passing an ImageButton first can only match this overload, since the other one
     * wants a TextView in that position.
     */
    public ContactListBaseBinding(Object bindingComponent, View root, View content, ViewGroup group, TextView label, TextView subtitle, TextView count, View divider1, View divider2, View footer) {
        super(bindingComponent, root, 0);

        contentView = content;
        contentGroup = group;
        titleText = label;
        subtitleText = subtitle;
        countText = count;
        firstDivider = divider1;
        secondDivider = divider2;
        footerView = footer;
    }
}
