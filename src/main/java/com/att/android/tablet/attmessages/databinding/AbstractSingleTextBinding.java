/*
 * Base binding exposing a title TextView and an icon view declared as View, so either a TextView
 * or an ImageView fits.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractSingleTextBinding extends ViewDataBinding {
    public final TextView titleText;

    public final View iconView;

    /**
     * Takes the root view first and the binding component last, unlike the other constructor; both
     * register zero observable local fields.
     */
    public AbstractSingleTextBinding(View view, TextView titleText, TextView iconView, Object bindingComponent) {
        super(bindingComponent, view, 0);
        this.titleText = titleText;
        this.iconView = iconView;
    }

    public AbstractSingleTextBinding(Object bindingComponent, View view, TextView titleText, ImageView iconView) {
        super(bindingComponent, view, 0);
        this.titleText = titleText;
        this.iconView = iconView;
    }
}
