/*
 * Holds the recipient views as final fields for subclasses: the multi-autocomplete box, the input
 * text view, its RelativeLayout and a label. No observed fields are registered with
 * ViewDataBinding. It defines no binding logic of its own, so invalidation and executeBindings are
 * left to subclasses.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.att.ui.recipientbox.OutOfFoucsTextView;
import com.att.ui.recipientbox.RecipientBoxMultiAutoComplete;

public abstract class RecipientBoxBinding extends ViewDataBinding {

    public final RecipientBoxMultiAutoComplete recipientBox;
    public final OutOfFoucsTextView recipientInput;
    public final RelativeLayout recipientLayout;
    public final TextView recipientLabel;

    public RecipientBoxBinding(Object bindingComponent, View root, RecipientBoxMultiAutoComplete box, OutOfFoucsTextView input, RelativeLayout theseBindings, TextView label) {
        super(bindingComponent, root, 0);

        recipientBox = box;
        recipientInput = input;
        recipientLayout = theseBindings;
        recipientLabel = label;
    }
}
