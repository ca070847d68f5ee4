/*
 * Holds a toolbar's root layout, title text view and a LinearLayout as final fields. The
 * constructor takes them in a different order from the fields: the cancel button layout becomes
 * layoutView, the title becomes textView, and the relative layout becomes rootLayout.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base class where the toolbar is set up
 */
public abstract class ToolbarBaseBinding extends ViewDataBinding {

    // top level views
    public final RelativeLayout rootLayout;
    public final TextView textView;
    public final LinearLayout layoutView;

    public ToolbarBaseBinding(Object _bindingComponent, View _root, LinearLayout cancelButton
            , TextView tittle, RelativeLayout relLayout) {
        super(_bindingComponent, _root, 0);
        this.layoutView = cancelButton;
        this.textView = tittle;
        this.rootLayout = relLayout;

    }

}
