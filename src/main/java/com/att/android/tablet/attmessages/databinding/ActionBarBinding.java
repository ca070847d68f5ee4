/*
 * Binds the action bar layout. mapBindings fills a three-slot array, and the constructor hands the
 * title TextView and the Button to LabelBaseBinding, then marks the binding dirty so a rebind is
 * scheduled. invalidateAll, hasPendingBindings and executeBindings share one dirty bit in
 * mDirtyFlags, guarded by the instance lock. A pass that finds the bit set applies typeface 19 to
 * the Button.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

/**
 * The binding to house ActionBar title texts
 */
public final class ActionBarBinding extends LabelBaseBinding {
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // ActionBarTitle is found by its id and lands in slot 2. Slot 0 holds the root
        // RelativeLayout and slot 1 the tagged Button.
        sViewsWithIds.put(R.id.ActionBarTitle, 2);
    }
    public long mDirtyFlags = -1;


    public ActionBarBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ActionBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Button extends TextView, so both arguments are TextViews and the first LabelBaseBinding
        // constructor runs. It stores slot 2 as iconView and the Button as labelView.
        super(bindingComponent, root, (TextView) bindings[2]
                , (Button) bindings[1]);
        ((Button) this.labelView).setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Replaces the initial -1 with 1 and requests a rebind, so the first pass applies the
        // typeface.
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

                FontBindingAdapter.bindTypeface(19, (Button) this.labelView);
        }
    }
}
