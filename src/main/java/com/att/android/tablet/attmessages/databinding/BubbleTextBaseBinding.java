package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * The base class to house the simple and short chat bubble texts
 */
public abstract class BubbleTextBaseBinding extends ViewDataBinding {
    // views
    public final TextView textView;

    // constructor
    public BubbleTextBaseBinding(Object bindingComponent, View root, TextView textView) {
        super(bindingComponent, root, 0);
        this.textView = textView;
    }
}
