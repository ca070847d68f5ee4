/*
 * Keeps a container view, two text views and an action object for contact-info layouts, with two
 * constructors that differ in the container and action types they accept. The LinearLayout
 * overload tells ViewDataBinding to track one local observable field and the ImageButton overload
 * tracks none, so the count follows whichever overload a subclass calls.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ContactInfoBaseBinding extends ViewDataBinding {

    public final View container;
    public final TextView primaryText;
    public final TextView secondaryText;
    public final Object actionView;

    public ContactInfoBaseBinding(Object bindingComponent, View root, LinearLayout theseBindings, TextView primary, TextView secondary, ItemBaseBinding action) {
        super(bindingComponent, root, 1);

        container = theseBindings;
        primaryText = primary;
        secondaryText = secondary;
        actionView = action;
    }

    public ContactInfoBaseBinding(Object bindingComponent, View root, ImageButton theseBindings, TextView primary, TextView secondary, Button action) {
        super(bindingComponent, root, 0);

        container = theseBindings;
        primaryText = primary;
        secondaryText = secondary;
        actionView = action;
    }
}
