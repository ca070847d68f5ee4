package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerBaseBinding extends ViewDataBinding {
    public final View listView;
    public final Object contentBinding;
    public final TextView emptyText;
    public final TextView subtitleText;

    public RecyclerBaseBinding(Object _bindingComponent, View _root, TextView emptyText,
        TextView subtitleText, Button listView, Button contentBinding) {
        // Button form: no nested binding, so zero observed local fields.
        super(_bindingComponent, _root, 0);
        this.emptyText = emptyText;
        this.subtitleText = subtitleText;
        this.listView = listView;
        this.contentBinding = contentBinding;
    }

    public RecyclerBaseBinding(Object _bindingComponent, View _root, RecyclerView listView,
        SingleTextBaseBinding2 contentBinding, TextView emptyText,
        TextView subtitleText) {
        // RecyclerView form: one observed local field, and contentBinding holds a
        // SingleTextBaseBinding2 that subclasses cast back before use.
        super(_bindingComponent, _root, 1);
        this.listView = listView;
        this.contentBinding = contentBinding;
        this.emptyText = emptyText;
        this.subtitleText = subtitleText;
    }
}
