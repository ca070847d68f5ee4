package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TextViewsBaseBinding extends ViewDataBinding {
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView detailText;
    public final TextView timeText;
    public final TextView statusText;
    public final TextView countText;
    public final TextView footerText;

    public TextViewsBaseBinding(Object _bindingComponent, View _root, TextView titleText,
        TextView subtitleText, TextView detailText, TextView timeText,
        TextView statusText, TextView countText, TextView footerText) {
        // Zero observed local fields, so rebinding in subclasses depends only on their own dirty
        // flags.
        super(_bindingComponent, _root, 0);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.timeText = timeText;
        this.statusText = statusText;
        this.countText = countText;
        this.footerText = footerText;
    }
}
