/*
 * Binds the send panel. Five slots are mapped: the panel layout, send button and message view at
 * 0, 1 and 2 go to InsertSendPanelBaseBinding, while the attachment and emoticon views at 3 and 4
 * are found by id and kept by no field. A single dirty bit under the instance lock decides whether
 * executeBindings applies typeface 19 to the send button and message view. When
 * MessageComposerBinding includes it, that parent invalidates and executes it along with its own
 * views.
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

public final class InsertSendPanelBinding extends InsertSendPanelBaseBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.insertAttachment, 3);
        sViewsWithIds.put(R.id.insertEmoticons, 4);
    }

    public long mDirtyFlags = -1;

    public InsertSendPanelBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private InsertSendPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,
                (RelativeLayout) bindings[0],
                (Button) bindings[1],
                (TextView) bindings[2]
        );
        this.panelLayout.setTag(null);
        this.sendButton.setTag(null);
        this.messageView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Called last, so the first scheduled pass sees the cleared tags and the registered
        // binding.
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
        // Returns false only after a pass has cleared the flag and no invalidateAll has run since.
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

            FontBindingAdapter.bindTypeface(19, this.sendButton);
            FontBindingAdapter.bindTypeface(19, this.messageView);
        }
    }

}
