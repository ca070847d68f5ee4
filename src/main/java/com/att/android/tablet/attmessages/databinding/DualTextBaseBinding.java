/*
 * Holds a primary and a secondary TextView for two-text layouts. Both constructors store the two
 * views in the same fields and register no observed fields with ViewDataBinding, so a subclass
 * gets the same state whichever one it calls.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class DualTextBaseBinding extends ViewDataBinding {

    public final TextView primaryText;
    public final TextView secondaryText;

    public DualTextBaseBinding(Object bindingComponent, View root, TextView primary, TextView secondary) {
        super(bindingComponent, root, 0);

        primaryText = primary;
        secondaryText = secondary;
    }

    // The extra argument only selects this overload; it is not stored.
    public DualTextBaseBinding(Object bindingComponent, View root, TextView primary, TextView secondary, int variant) {
        super(bindingComponent, root, 0);

        primaryText = primary;
        secondaryText = secondary;
    }
}
