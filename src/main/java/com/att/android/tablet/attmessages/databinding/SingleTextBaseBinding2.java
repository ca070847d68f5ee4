/*
 * Holds one TextView as labelText for single-text layouts and registers no observed fields with
 * ViewDataBinding.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SingleTextBaseBinding2 extends ViewDataBinding {

    public final TextView labelText;

    public SingleTextBaseBinding2(Object bindingComponent, View root, TextView text) {
        super(bindingComponent, root, 0);

        labelText = text;
    }
}
