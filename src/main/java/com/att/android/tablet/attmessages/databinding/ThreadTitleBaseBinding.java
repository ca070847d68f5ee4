/*
 * Holds the thread title view as a final field, set once by the constructor. ThreadTitleBinding
 * fills it from its mapped slot 1 and applies a typeface to it.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.att.ui.views.ThreadTitleView;

/**
 * Base class to hold the thread title view
 */
public abstract class ThreadTitleBaseBinding extends ViewDataBinding {
    // views
    public final ThreadTitleView threadTitleView;

    // constructor
    public ThreadTitleBaseBinding(Object bindingComponent, View root, ThreadTitleView threadTitleView) {
        super(bindingComponent, root, 0);
        this.threadTitleView = threadTitleView;
    }
}
