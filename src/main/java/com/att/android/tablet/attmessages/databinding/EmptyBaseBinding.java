/*
 * Base binding with no view fields and no observed fields; subclasses map and store their own
 * views.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class EmptyBaseBinding extends ViewDataBinding {

    public EmptyBaseBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
