/*
 * Binds the thread title layout. Four slots are mapped: the ThreadTitleView at slot 1 goes to
 * ThreadTitleBaseBinding, while the drop-down and multi-select views at slots 2 and 3 are found by
 * id and kept by no field. A single dirty bit under the instance lock decides whether
 * executeBindings applies typeface 21 to the title view.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

import com.att.android.tablet.attmessages.R;
import com.att.ui.views.ThreadTitleView;
import com.att.utils.FontBindingAdapter;

/**
 * The binding which houses the overall thread title data
 */
public final class ThreadTitleBinding extends ThreadTitleBaseBinding {
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.threadTitle_dropDown, 2);
        sViewsWithIds.put(R.id.threadTitle_multi_select, 3);
    }
    public long mDirtyFlags = -1;

    public ThreadTitleBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ThreadTitleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (ThreadTitleView) bindings[1]);
        ((LinearLayout) bindings[0]).setTag(null);
        this.threadTitleView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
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

            // Passes 21, unlike the 19 used in the conversation and panel bindings.
            FontBindingAdapter.bindTypeface(21, this.threadTitleView);
        }
    }

}
