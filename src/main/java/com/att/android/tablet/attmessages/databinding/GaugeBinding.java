package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class GaugeBinding extends BubbleTextBaseBinding {
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.conversationBubble, 2);
        // Views found by id take the slots after the two bound views, which is why the array size
        // is 4.
        sViewsWithIds.put(R.id.gaugeProgress, 3);
    }
    /**
     * All bits set until the constructor's invalidateAll narrows the word to 0x1.
     */
    public long mDirtyFlags = -1L;

    public GaugeBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private GaugeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (TextView) bindings[1]);
        // views with ids that are not kept as fields
        LinearLayout conversationBubble = (LinearLayout) bindings[2];
        ImageView gaugeProgress = (ImageView) bindings[3];
        this.textView.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Schedules the first pass; hasPendingBindings stays true until executeBindings clears the
        // word.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            // Clearing inside the lock keeps a concurrent invalidateAll for the next pass.
            mDirtyFlags = 0;
        }
        // Example: 0x1 after invalidateAll passes the test once; the following pass reads 0 and
        // does nothing.
        if ((dirtyFlags & 0x1L) != 0) {
            FontBindingAdapter.bindTypeface(19, this.textView);
        }
    }
}
