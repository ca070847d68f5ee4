/*
 * Binds the message composer, which includes the recipient box and the insert/send panel as nested
 * bindings. mapBindings fills eight slots, placing both includes at slots 3 and 4 under the
 * RelativeLayout at slot 1. The constructor passes the views and bindings to
 * AbstractComposerBinding, then registers both includes as contained. invalidateAll,
 * hasPendingBindings and executeBindings each handle this binding's flag first and then both
 * includes, recipient box before panel. One pass therefore applies typeface 19 to the edit text
 * and then runs the included bindings.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.ui.views.ComposerEditText;
import com.att.utils.FontBindingAdapter;

/**
 * Binding for the message composer with the recipient box and insert/send panel included
 */
public final class MessageComposerBinding extends AbstractComposerBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        // Slot 1 holds both includes: the recipient box binding goes to slot 3 and the insert/send
        // panel binding to slot 4.
        sIncludes.setIncludes(1,
                new String[] {"recipient_box_layout", "insert_send_panel"},
                new int[] {3, 4}, new int[] {R.layout.recipient_box_layout,
                R.layout.insert_send_panel});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider, 5);
        sViewsWithIds.put(R.id.scroll_view, 6);
        // Slots 5, 6 and 7 are found by id and passed to the base class as the divider View, the
        // ScrollView and the container LinearLayout.
        sViewsWithIds.put(R.id.composer_container, 7);
    }

    public long mDirtyFlags = -1;

    public MessageComposerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private MessageComposerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                (InsertSendPanelBaseBinding) bindings[4],
                (android.widget.LinearLayout) bindings[7],
                (android.view.View) bindings[5],
                (RelativeLayout) bindings[0],
                (ScrollView) bindings[6],
                (ComposerEditText) bindings[2],
                (RelativeLayout) bindings[1],
                (RecipientBoxBinding) bindings[3]
        );

        // Once the panel is registered as contained, its rebind requests go through this parent.
        setContainedBinding((InsertSendPanelBaseBinding) this.primaryView);

        ((RelativeLayout) this.containerView).setTag(null);
        ((ComposerEditText) this.editText).setTag(null);
        ((RelativeLayout) this.footerView).setTag(null);
        setContainedBinding((RecipientBoxBinding) this.actionView);

        root.setTag(R.id.dataBinding, this);
        // Runs after both includes are registered, because invalidateAll calls into both of them.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Uses bit 0x4 rather than 0x1, and executeBindings tests the same bit. For
                // example, 4 & 0x4 = 4, which is non-zero, so the typeface is applied.
                mDirtyFlags = 4;
        }
        ((RecipientBoxBinding) this.actionView).invalidateAll();
        ((InsertSendPanelBaseBinding) this.primaryView).invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (((RecipientBoxBinding) this.actionView).hasPendingBindings()) {
            return true;
        }
        if (((InsertSendPanelBaseBinding) this.primaryView).hasPendingBindings()) {
            return true;
        }
        // Reports pending work if this binding or either include has unapplied flags.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x4L) != 0) {

                FontBindingAdapter.bindTypeface(19, (ComposerEditText) this.editText);
        }
        executeBindingsOn((RecipientBoxBinding) this.actionView);
        executeBindingsOn((InsertSendPanelBaseBinding) this.primaryView);
    }

}
