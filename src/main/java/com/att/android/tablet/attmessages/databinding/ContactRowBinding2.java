/*
 * Binds a contact row by keeping the TextView at slot 1 as labelText and giving it the
 * FontBindingAdapter code 19 typeface. Seven slots are mapped: slot 0 is the row's LinearLayout,
 * slot 1 is the label, and slots 2 to 6 are filled from the id table. Construction clears the
 * tags, registers the binding on the root and calls invalidateAll, and executeBindings runs the
 * font step only when bit 1 is set in its snapshot of dirtyFlags.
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

public final class ContactRowBinding2 extends SingleTextBaseBinding2 {

    public static final SparseIntArray viewIdIndexes = new SparseIntArray();

    static {

        viewIdIndexes.put(R.id.avatar_view, 2);
        viewIdIndexes.put(R.id.contact_row_avatar, 3);
        viewIdIndexes.put(R.id.contact_row_initials, 4);
        viewIdIndexes.put(R.id.trashCan, 5);
        viewIdIndexes.put(R.id.list_divider, 6);
    }

    public long dirtyFlags = -1;

    public ContactRowBinding2(DataBindingComponent bindingComponent, View root) {
        // The count must be at least 7 so that the highest id slot, 6 for R.id.list_divider, fits
        // in the array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewIdIndexes));
    }

    private ContactRowBinding2(DataBindingComponent bindingComponent, View root, Object[] theseBindings) {
        super(bindingComponent, root, (TextView) theseBindings[1]);

        ((LinearLayout) theseBindings[0]).setTag(null);

        labelText.setTag(null);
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

            FontBindingAdapter.bindTypeface(19, labelText);
        }
    }
}
