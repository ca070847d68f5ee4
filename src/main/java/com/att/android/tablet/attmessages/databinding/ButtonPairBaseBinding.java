/*
 * Holds the two buttons of a button-pair layout as final fields for subclasses to bind; passing 0
 * to ViewDataBinding means no observable fields are watched.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

public abstract class ButtonPairBaseBinding extends ViewDataBinding {

    public final Button firstButton;
    public final Button secondButton;

    public ButtonPairBaseBinding(Object bindingComponent, View root, Button button1, Button button2) {
        super(bindingComponent, root, 0);

        firstButton = button1;
        secondButton = button2;
    }
}
