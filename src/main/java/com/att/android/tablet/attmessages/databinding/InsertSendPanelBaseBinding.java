/*
 * Holds the bottom panel's layout, send button and message text view as final fields, set once by
 * the constructor. InsertSendPanelBinding fills them, and MessageComposerBinding holds one as an
 * included binding.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * The base class to house the bottom send/insert panel's data
 */
public abstract class InsertSendPanelBaseBinding extends ViewDataBinding {

    public final RelativeLayout panelLayout;

    public final Button sendButton;

    public final TextView messageView;

    public InsertSendPanelBaseBinding(Object _bindingComponent, View _root
            , RelativeLayout panelLayout, Button sendButton, TextView messageView) {
        super(_bindingComponent, _root, 0);
        this.panelLayout = panelLayout;
        this.sendButton = sendButton;
        this.messageView = messageView;
    }

}
