/*
 * Holds a label view and an icon text view. The two constructors assign them differently. The
 * TextView pair stores its first argument as iconView and its second as labelView, while the
 * ImageView constructor stores the image as labelView and the text as iconView.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base class to hold the label data
 */
public abstract class LabelBaseBinding extends ViewDataBinding {
    // views
    public final View labelView;
    public final TextView iconView;

    // constructor
    public LabelBaseBinding(Object bindingComponent, View root, TextView textView
            , TextView iconTextView) {
        super(bindingComponent, root, 0);
        this.iconView = textView;
        this.labelView = iconTextView;
    }

    /**
     * Chosen only when the first view is an ImageView. ActionBarBinding's pair of TextViews goes
     * to the other constructor.
     */
    public LabelBaseBinding(Object bindingComponent, View root, ImageView buttonView
                                , TextView tileText) {
        super(bindingComponent, root, 0);
        this.labelView = buttonView;
        this.iconView = tileText;
    }
}
