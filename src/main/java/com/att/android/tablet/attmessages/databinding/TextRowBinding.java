/*
 * Binds one TextView, the only slot mapBindings returns, and gives it the FontBindingAdapter code
 * 21 typeface rather than the code 19 its siblings use. The view from slot 0 of the mapped array
 * goes straight into the superclass constructor. Then statusView's tag is cleared, the binding is
 * stored on the root, and invalidateAll schedules the font pass that executeBindings runs when bit
 * 1 of its dirtyFlags snapshot is set.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class TextRowBinding extends SingleTextBaseBinding {

    public long dirtyFlags = -1;

    public TextRowBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, (TextView) ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null)[0]);

        statusView.setTag(null);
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

            FontBindingAdapter.bindTypeface(21, statusView);
        }
    }
}
