/*
 * Binds a LinearLayout with two TextViews and applies the FontBindingAdapter code 19 typeface to
 * both. Four slots are mapped, with the numberselectedcheck id taking slot 3. The texts go through
 * the five-argument base constructor, with slot 2 as primaryText and slot 1 as secondaryText.
 * Construction clears tags, registers on the root and calls invalidateAll; executeBindings
 * snapshots and clears dirtyFlags under the lock and runs the font step only when bit 1 was set.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class NumberSelectedBinding extends DualTextBaseBinding {

    public static final SparseIntArray viewIdIndexes = new SparseIntArray();

    static {

        viewIdIndexes.put(R.id.numberselectedcheck, 3);
    }

    public long dirtyFlags = -1;

    public NumberSelectedBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIdIndexes));
    }

    private NumberSelectedBinding(DataBindingComponent bindingComponent, View root, Object[] theseBindings) {
        // Swapping the slot order here would swap which view becomes primaryText and which becomes
        // secondaryText.
        super(bindingComponent, root, (TextView) theseBindings[2], (TextView) theseBindings[1], 0);

        primaryText.setTag(null);
        secondaryText.setTag(null);

        ((LinearLayout) theseBindings[0]).setTag(null);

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
