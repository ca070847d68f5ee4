/*
 * Holds one included recipient box child binding, fixed at construction, and passes 1 as the base
 * class's observed-field count.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class RecipientBoxContainerBase extends ViewDataBinding {

    public final com.att.android.tablet.attmessages.databinding.RecipientBoxBinding recipientBox;

    public RecipientBoxContainerBase(Object _bindingComponent, View _view, com.att.android.tablet.attmessages.databinding.RecipientBoxBinding recipientBox) {
        super(_bindingComponent, _view,  1);
        this.recipientBox =  recipientBox;
    }
}
