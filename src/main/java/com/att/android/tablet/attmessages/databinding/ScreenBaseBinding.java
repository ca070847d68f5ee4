package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base class for a screen with an included layout, a label and a container
 */
public abstract class ScreenBaseBinding extends ViewDataBinding {

    // includes binding
    public final SimpleLayoutBaseBinding includedBinding;

    // views
    public final TextView labelView;
    public final LinearLayout containerLayout;

    public ScreenBaseBinding(Object _bindingComponent, View _root, SimpleLayoutBaseBinding includedBinding
            , TextView labelView, LinearLayout containerLayout) {
        // Passes 1 as the local field count, unlike the other bases here, giving this binding one
        // slot for observing a field.
        super(_bindingComponent, _root, 1);
        this.includedBinding = includedBinding;
        this.labelView = labelView;
        this.containerLayout = containerLayout;
    }

}
