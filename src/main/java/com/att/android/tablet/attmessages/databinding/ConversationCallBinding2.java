/*
 * Binds a call entry layout built on ToolbarBaseBinding that embeds a conversation_call_content
 * include. The public constructor maps five slots. The private constructor passes the layout, text
 * and root views up, adopts the include as callContentBinding and calls invalidateAll.
 * invalidateAll marks bit 1L and also invalidates the included binding; executeBindings sets the
 * text view's typeface and then runs the include, and hasPendingBindings reports true if either
 * level is dirty.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class ConversationCallBinding2 extends ToolbarBaseBinding {
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(5);
    public static final SparseIntArray VIEW_ID_MAP;
    public long dirtyFlags = -1L;
    /**
     * Binding of the included content layout, taken from slot 3.
     */
    public final CallContentBaseBinding callContentBinding;

    static {
        // Slot 1, the LinearLayout, hosts the include whose binding lands in slot 3.
        INCLUDES.setIncludes(1, new String[]{"conversation_call_content"}, new int[]{3}, new int[]{R.layout.conversation_call_content});
        VIEW_ID_MAP = new SparseIntArray();
        // The checkbox is found by id and placed in slot 4.
        VIEW_ID_MAP.put(R.id.MultiSelectCheckBox, 4);
    }

    public ConversationCallBinding2(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, INCLUDES, VIEW_ID_MAP));
    }

    // Receives the views and included bindings mapped from the root view.
    private ConversationCallBinding2(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 1 becomes layoutView, slot 2 textView and slot 0 rootLayout.
        super(bindingComponent, view, (LinearLayout) bindings[1], (TextView) bindings[2], (RelativeLayout) bindings[0]);
        CheckBox multiSelectCheckBox = (CheckBox) bindings[4];
        this.layoutView.setTag(null);
        this.textView.setTag(null);
        this.callContentBinding = (CallContentBaseBinding) bindings[3];
        if (this.callContentBinding != null) {
            setContainedBinding(this.callContentBinding);
        }
        this.rootLayout.setTag(null);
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
            FontBindingAdapter.bindTypeface(19, this.textView);
        }
        // Runs the included binding after this one, so both update in one pass.
        executeBindingsOn(this.callContentBinding);
    }

    @Override // androidx.databinding.ViewDataBinding
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        if (this.callContentBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        // Invalidating the include too makes a full rebind refresh the nested content as well.
        this.callContentBinding.invalidateAll();
        requestRebind();
    }
}
