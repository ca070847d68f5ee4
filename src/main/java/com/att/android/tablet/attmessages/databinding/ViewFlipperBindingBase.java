/*
 * Holds a ViewFlipper and two included child bindings, one typed as a recipient box container and
 * one as a thread title binding. It passes 2 as the base class's observed-field count.
 * ConversationBinding supplies the children that mapBindings has already created and registers
 * them as contained bindings.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.ViewFlipper;

import androidx.databinding.ViewDataBinding;

public abstract class ViewFlipperBindingBase extends ViewDataBinding {

    public final com.att.android.tablet.attmessages.databinding.RecipientBoxContainerBase threadTitleBinding;

    public final com.att.android.tablet.attmessages.databinding.ThreadTitleBaseBinding newMessageTitleBinding;

    public final ViewFlipper contentFlipper;

    public ViewFlipperBindingBase(Object _bindingComponent, View _view, com.att.android.tablet.attmessages.databinding.RecipientBoxContainerBase threadTitleBinding, com.att.android.tablet.attmessages.databinding.ThreadTitleBaseBinding newMessageTitleBinding, ViewFlipper contentFlipper) {
        super(_bindingComponent, _view,  2);
        this.threadTitleBinding =  threadTitleBinding;
        this.newMessageTitleBinding =  newMessageTitleBinding;
        this.contentFlipper =  contentFlipper;
    }
}
