/*
 * Holds a call row's enclosing layout and four text views as final fields, set once by the
 * constructor. ConversationCallBinding fills them from its mapped slots and reads them when it
 * applies typefaces.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * The base class to house the main Conversation Call row's data
 */
public abstract class CallContentBaseBinding extends ViewDataBinding {

    public final RelativeLayout callLayout;

    public final TextView titleView;

    public final TextView timeView;

    public final TextView nameView;

    public final TextView durationView;

    public CallContentBaseBinding(Object _bindingComponent, View _root,
                                  RelativeLayout callLayout, TextView titleView, TextView timeView, TextView nameView, TextView durationView) {
        // Passing 0 as the observable field count means this binding tracks no observable data of
        // its own.
        super(_bindingComponent, _root, 0);
        this.callLayout = callLayout;
        this.titleView = titleView;
        this.timeView = timeView;
        this.nameView = nameView;
        this.durationView = durationView;
    }

}
