/*
 * Binds a conversation row that includes the call content layout as a nested binding. mapBindings
 * fills seven slots, and the constructor hands the row views to the base class. It then registers
 * the included binding as contained, so that binding rebinds together with this one.
 * invalidateAll, hasPendingBindings and executeBindings each act on this binding's own flag first
 * and then on the included binding, so the row reports pending work if either part has some. A
 * pass applies typeface 19 to both top texts before running the call content's bindings.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

/**
 * The binding to house the main Conversation zoom view's
 * bubble, and call and inline MMS/Audio player/Gallery data
 */
public final class ConversationBubbleRowBinding extends ConversationBubbleBaseBinding2 {
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    static {
        // IncludedLayouts
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        // Slot 1, the row's LinearLayout, holds the conversation_call_content include, whose
        // binding is stored at slot 4.
        sIncludes.setIncludes(1,
                new String[]{"conversation_call_content"},
                new int[]{4}, new int[]{R.layout.conversation_call_content});

        // SparseIntArray
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.MultiSelectCheckBox, 5);
        // Slot 5 is mapped, but no field keeps it. Slot 6 becomes rightView.
        sViewsWithIds.put(R.id.conversationBubbleRelLayout, 6);
    }
    public final CallContentBaseBinding callContentBinding;
    public long mDirtyFlags = -1;


    public ConversationBubbleRowBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ConversationBubbleRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Selects the layout constructor: slot 1 becomes leftView, slot 6 rightView, slot 3
        // topLeftText, slot 2 topRightText, and the root at slot 0 bottomView.
        super(bindingComponent, root
                , (LinearLayout) bindings[1]
                , (RelativeLayout) bindings[6]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
                , (RelativeLayout) bindings[0]
        );
        ((LinearLayout) this.leftView).setTag(null);
        this.topLeftText.setTag(null);
        this.topRightText.setTag(null);
        // Must be assigned before the invalidateAll call below, which calls into
        // callContentBinding.
        this.callContentBinding = (CallContentBaseBinding) bindings[4];
        setContainedBinding(this.callContentBinding);

        ((RelativeLayout) this.bottomView).setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        // Invalidating the child here lets a single call refresh the whole row.
        callContentBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (callContentBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x1L) != 0) {

            FontBindingAdapter.bindTypeface(19, this.topLeftText);
            FontBindingAdapter.bindTypeface(19, this.topRightText);
        }
        // Runs after this binding's own typefaces, so the included row's pending bindings are
        // applied in the same pass.
        executeBindingsOn(this.callContentBinding);
    }

}
