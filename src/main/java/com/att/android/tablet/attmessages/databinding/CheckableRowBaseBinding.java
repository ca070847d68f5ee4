/*
 * Holds a row's divider, row, avatar and two text views as final fields. Both constructors fill
 * the same five fields: the first takes plain Views, while the second takes concrete widget types
 * in a different order, with a CheckBox as dividerView and the avatar layout last.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base class for a row with a checkable view and two text views
 */
public abstract class CheckableRowBaseBinding extends ViewDataBinding {
    // views
    public final View dividerView;
    public final View rowView;
    public final View avatarView;
    public final TextView titleText;
    public final TextView subtitleText;

    public CheckableRowBaseBinding(Object _bindingComponent, View _root
            , View dividerView, View rowView, View avatarView, TextView titleText, TextView subtitleText) {
        super(_bindingComponent, _root, 0);
        this.dividerView = dividerView;
        this.rowView = rowView;
        this.avatarView = avatarView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    /**
     * The argument order differs from the first constructor because avatarView comes after the two
     * texts. A caller switching constructors must reorder its arguments.
     */
    public CheckableRowBaseBinding(Object _bindingComponent, View _root, CheckBox dividerView
            , LinearLayout rowView, TextView titleText, TextView subtitleText, RelativeLayout avatarView) {
        super(_bindingComponent, _root, 0);
        this.dividerView = dividerView;
        this.rowView = rowView;
        this.avatarView = avatarView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}
