/*
 * Binds the inline player row. Four slots are mapped: the LinearLayout at 0 and the TextView at 1
 * go to SimpleLayoutBaseBinding, while the player button and progress bar at slots 2 and 3 are
 * found by id and kept by no field. A single dirty bit, guarded by the instance lock, decides
 * whether executeBindings applies typeface 10 to titleText.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

/**
 * Binding that houses the main Conversation zoom view's Inline player row's data
 */
public final class InlinePlayerBinding extends SimpleLayoutBaseBinding {
    public static final SparseIntArray sViewsWithIds;
    
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.inlinePlayerButton, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
    }
    public long mDirtyFlags = -1;


    public InlinePlayerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private InlinePlayerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (LinearLayout) bindings[0],
                (TextView) bindings[1]
        );
        this.layoutContainer.setTag(null);
        this.titleText.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // invalidateAll runs last, after the tags are cleared and the binding is registered on the
        // root, so the scheduled pass finds a complete binding.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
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
        if ((dirtyFlags & 0x1L) != 0) {
            // Passes 10, rather than the 19 used by the conversation and panel bindings.
            FontBindingAdapter.bindTypeface(10, this.titleText);
        }
    }
}
