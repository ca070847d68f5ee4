package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Parent class for views containing only a single textview
 */
public abstract class SingleTextBaseBinding extends ViewDataBinding {

    // fields
    public final TextView statusView;

    /**
     * Passes 0 observed local fields. statusView is the only view this base exposes.
     */
    public SingleTextBaseBinding(Object _bindingComponent, View _root, TextView statusView) {
        super(_bindingComponent, _root, 0);
        this.statusView = statusView;
    }
}
