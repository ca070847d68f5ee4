/*
 * Base binding for a row layout that exposes four text views and a NamesView; subclasses such as
 * ContactRowBinding map the views and implement the binding methods.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.att.ui.views.NamesView;

public abstract class AbstractNamesRowBinding extends ViewDataBinding {
    public final TextView primaryText;
    public final TextView secondaryText;
    public final NamesView namesView;
    public final TextView timeText;
    public final TextView statusText;

    public AbstractNamesRowBinding(Object bindingComponent, View view, TextView primaryText, TextView secondaryText, NamesView namesView, TextView timeText, TextView statusText) {
        // Zero observable local fields, so a subclass tracks only its own dirty flags.
        super(bindingComponent, view, 0);
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.namesView = namesView;
        this.timeText = timeText;
        this.statusText = statusText;
    }
}
