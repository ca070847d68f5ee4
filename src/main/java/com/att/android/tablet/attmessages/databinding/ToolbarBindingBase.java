/*
 * Carries no view fields, passing the binding component and root through with an observed-field
 * count of 0.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ToolbarBindingBase extends ViewDataBinding {

    public ToolbarBindingBase(Object _bindingComponent, View _view) {
        super(_bindingComponent, _view,  0);
    }
}
