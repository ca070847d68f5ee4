/*
 * Binds a bubble layout of four mapped slots and gives the TextView in slot 1 to
 * BubbleTextBaseBinding as textView. Creation clears the layout tags, registers the binding on the
 * root view and sets one dirty bit. The next executeBindings takes and clears that bit under the
 * lock, then applies typeface 19 to textView.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

/**
 * The binding to house the main Conversation zoom view's bubble row's data
 */
public final class ConversationBubbleBinding2 extends BubbleTextBaseBinding {
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.conversationBubble, 2);
        // Slots 2 and 3 are filled by id, but no field in this binding keeps them.
        sViewsWithIds.put(R.id.gaugeProgress, 3);
    }
    public long mDirtyFlags = -1;


    public ConversationBubbleBinding2(DataBindingComponent bindingComponent, View root) {
        // The four slots are the root RelativeLayout at 0, the tagged text at 1, and the two
        // id-mapped views at 2 and 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ConversationBubbleBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (TextView) bindings[1]);
        this.textView.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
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
            // Copying and zeroing the flag under the lock means a flag set during the pass is kept
            // for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x1L) != 0) {
            FontBindingAdapter.bindTypeface(19, this.textView);
        }
    }
}
