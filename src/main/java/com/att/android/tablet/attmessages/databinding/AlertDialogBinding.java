/*
 * Binds an alert dialog layout that embeds an alert_dialog_header include. The public constructor
 * maps the view tree into nine slots. The private constructor passes those slots to
 * AbstractComposerBinding, adopts the header as a contained binding and calls invalidateAll.
 * invalidateAll marks bit 2L dirty and requests a rebind; executeBindings clears the flags,
 * applies the typeface to four text-bearing views, then runs the header's bindings, while
 * hasPendingBindings checks both levels.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.ui.uiobject.AttLinearLayout;
import com.att.utils.FontBindingAdapter;

public final class AlertDialogBinding extends AbstractComposerBinding {
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(9);
    public static final SparseIntArray VIEW_ID_MAP;
    public long mDirtyFlags = -1L;

    static {
        // Slot 1, the AttLinearLayout, hosts the alert_dialog_header include, whose binding is
        // stored in slot 6.
        INCLUDES.setIncludes(1, new String[]{"alert_dialog_header"}, new int[]{6}, new int[]{R.layout.alert_dialog_header});
        VIEW_ID_MAP = new SparseIntArray();
        // Views found by id rather than by binding tag go to slots 7 and 8, after the tagged slots
        // 0 to 6.
        VIEW_ID_MAP.put(R.id.scroll_view, 7);
        VIEW_ID_MAP.put(R.id.buttons, 8);
    }

    public AlertDialogBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 9, INCLUDES, VIEW_ID_MAP));
    }

    // Receives the views and included bindings mapped from the root view.
    private AlertDialogBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot order matches the first AbstractComposerBinding constructor: for example, slot 8
        // (the buttons view) becomes primaryView and slot 6 (the header binding) becomes
        // contentView.
        super(bindingComponent, view, (FrameLayout) bindings[8], (CheckBox) bindings[5], (SingleTextBindingBase) bindings[6], (AttLinearLayout) bindings[1], (TextView) bindings[3],
                (Button) bindings[4], (TextView) bindings[2], (ScrollView) bindings[7]);
        ((CheckBox) this.secondaryView).setTag(null);
        ViewDataBinding binding = (SingleTextBindingBase) this.contentView;
        if (binding != null) {
            setContainedBinding(binding);
        }
        ((AttLinearLayout) this.containerView).setTag(null);
        this.editText.setTag(null);
        ((Button) this.actionView).setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        ((TextView) this.footerView).setTag(null);
        // Lets DataBindingUtil.getBinding find this binding from the root view.
        view.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Bit 2L is the only bit invalidateAll sets, so a full invalidation re-applies the
        // typeface; with flags at 0 the block is skipped.
        if ((flags & 2L) != 0L) {
            FontBindingAdapter.bindTypeface(19, (CheckBox) this.secondaryView);
            FontBindingAdapter.bindTypeface(19, this.editText);
            FontBindingAdapter.bindTypeface(19, (Button) this.actionView);
            FontBindingAdapter.bindTypeface(19, (TextView) this.footerView);
        }
        // Runs after this layout's own bindings, so the header updates in the same pass.
        executeBindingsOn((SingleTextBindingBase) this.contentView);
    }

    @Override // androidx.databinding.ViewDataBinding
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        if (((SingleTextBindingBase) this.contentView).hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }
        ((SingleTextBindingBase) this.contentView).invalidateAll();
        requestRebind();
    }
}
