package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class DialogBinding extends RecyclerBaseBinding {
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The close button is found by id into slot 5 and kept only as a constructor local.
        sViewsWithIds.put(R.id.close_button, 5);
    }
    /**
     * Initially all bits; the constructor's last call, invalidateAll, sets it to 0x1.
     */
    public long mDirtyFlags = -1L;

    public DialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private DialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 is emptyText and slot 1 subtitleText. Casting listView or contentBinding to
        // RecyclerView or SingleTextBaseBinding2 here would throw ClassCastException.
        super(bindingComponent, root
            , (TextView) bindings[2], (TextView) bindings[1]
            , (Button) bindings[4], (Button) bindings[3]);
        // view with an id that is not kept as a field
        ImageButton closeButton = (ImageButton) bindings[5];
        this.emptyText.setTag(null);
        this.subtitleText.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        ((Button) listView).setTag(null);
        ((Button) contentBinding).setTag(null);
        root.setTag(R.id.dataBinding, this);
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
            // Clearing under the same lock as invalidateAll means a flag set mid-pass is kept for
            // the next pass.
            mDirtyFlags = 0;
        }
        // Example: the word is 0x1 after invalidateAll, so all four typefaces are applied; at 0
        // nothing is.
        if ((dirtyFlags & 0x1L) != 0) {
            FontBindingAdapter.bindTypeface(19, this.emptyText);
            FontBindingAdapter.bindTypeface(19, this.subtitleText);
            // The Button casts are needed because the base stores listView as View and
            // contentBinding as Object.
            FontBindingAdapter.bindTypeface(19, (Button) this.listView);
            FontBindingAdapter.bindTypeface(19, (Button) this.contentBinding);
        }
    }
}
