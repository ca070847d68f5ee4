/*
 * Binds a RelativeLayout holding two TextViews and gives both the FontBindingAdapter code 19
 * typeface. Four slots are mapped, with the ReplyTextMsg id at slot 3, and the four-argument base
 * constructor takes slot 1 as primaryText and slot 2 as secondaryText. Construction clears tags,
 * registers on the root and calls invalidateAll; executeBindings takes and zeroes dirtyFlags under
 * the lock, then runs the font step only if bit 1 was set.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class ReplyTextBinding extends DualTextBaseBinding {

    public static final SparseIntArray viewIdIndexes = new SparseIntArray();

    static {

        viewIdIndexes.put(R.id.ReplyTextMsg, 3);
    }

    public long dirtyFlags = -1;

    public ReplyTextBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIdIndexes));
    }

    private ReplyTextBinding(DataBindingComponent bindingComponent, View root, Object[] theseBindings) {
        super(bindingComponent, root, (TextView) theseBindings[1], (TextView) theseBindings[2]);

        ((RelativeLayout) theseBindings[0]).setTag(null);

        primaryText.setTag(null);
        secondaryText.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }

        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        if ((dirtyFlags & 1) != 0) {

            FontBindingAdapter.bindTypeface(19, primaryText);

            FontBindingAdapter.bindTypeface(19, secondaryText);
        }
    }
}
