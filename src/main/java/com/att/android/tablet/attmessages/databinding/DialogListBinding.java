/*
 * Binds a list dialog layout to CheckableRowBaseBinding. It maps two tagged text views in slots 1
 * and 2 and three id-mapped views in slots 3 to 5. Its only binding work is applying a typeface to
 * the title and subtitle text when bit 1L is dirty; invalidateAll sets that bit and requests a
 * rebind.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.ui.uiobject.AttLinearLayout;
import com.att.utils.FontBindingAdapter;

public final class DialogListBinding extends CheckableRowBaseBinding {
    public static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();
    public long dirtyFlags = -1L;

    static {
        // The dialog layout, close button and list view are found by id, not by binding tag.
        VIEW_ID_MAP.put(R.id.dialogLayout, 3);
        VIEW_ID_MAP.put(R.id.close_button, 4);
        VIEW_ID_MAP.put(R.id.listView, 5);
    }

    public DialogListBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, null, VIEW_ID_MAP));
    }

    // Receives the views mapped from the root view.
    private DialogListBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots 4 (close button), 3 (dialog layout) and 5 (list) fill the base constructor in that
        // order, followed by the text views in slots 2 and 1, which become the base class's text
        // fields.
        super(bindingComponent, view, (ImageButton) bindings[4], (AttLinearLayout) bindings[3], (ListView) bindings[5], (TextView) bindings[2],
                (TextView) bindings[1]);
        ((LinearLayout) bindings[0]).setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        // Registers this binding on the root view for DataBindingUtil.getBinding.
        view.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        if ((flags & 1L) != 0L) {
            FontBindingAdapter.bindTypeface(19, this.titleText);
            FontBindingAdapter.bindTypeface(19, this.subtitleText);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }
}
