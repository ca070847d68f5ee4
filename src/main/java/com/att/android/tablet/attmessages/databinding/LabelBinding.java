/*
 * Binds a single TextView and gives it the FontBindingAdapter code 19 typeface. Unlike its
 * siblings, it calls the base constructor first and maps its one slot afterwards. It then clears
 * that view's tag, registers the binding on the root and calls invalidateAll; executeBindings
 * later applies the font when its snapshot of dirtyFlags has bit 1 set.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class LabelBinding extends EmptyBaseBinding {

    public final TextView labelText;
    /**
     * Stays nonzero from construction until the first executeBindings, so hasPendingBindings
     * reports true until then.
     */
    public long dirtyFlags = -1;

    public LabelBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);

        Object[] theseBindings = ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null);
        labelText = (TextView) theseBindings[0];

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
