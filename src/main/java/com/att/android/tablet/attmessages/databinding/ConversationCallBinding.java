/*
 * Binds a call row of eight mapped slots into CallContentBaseBinding's layout and four text views.
 * Construction clears the tagged views' tags, registers the binding on the root and sets one dirty
 * bit. executeBindings takes and clears that bit under the lock, then applies typeface 19 to all
 * four text views.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class ConversationCallBinding extends CallContentBaseBinding {
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.callHistory, 5);
        sViewsWithIds.put(R.id.conversationZoomHint, 6);
        // Slots 5 to 7 are filled by id, but no field keeps them.
        sViewsWithIds.put(R.id.conversationIcon, 7);
    }
    public long mDirtyFlags = -1;
    public ConversationCallBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ConversationCallBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from field order. Slot 1 is durationView, while slots 2, 3 and 4 are
        // titleView, timeView and nameView.
        super(bindingComponent, root
                , (RelativeLayout) bindings[0]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[1]
        );
        this.callLayout.setTag(null);
        this.titleView.setTag(null);
        this.timeView.setTag(null);
        this.nameView.setTag(null);
        this.durationView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Sets the dirty flag to 1, so the first pass applies the typefaces.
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
            // invalidateAll uses the same lock, so a request arriving mid-pass sets the bit again
            // and triggers another pass.
            mDirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x1L) != 0) {
            FontBindingAdapter.bindTypeface(19, this.titleView);
            FontBindingAdapter.bindTypeface(19, this.timeView);
            FontBindingAdapter.bindTypeface(19, this.nameView);
            FontBindingAdapter.bindTypeface(19, this.durationView);
        }
    }
}
