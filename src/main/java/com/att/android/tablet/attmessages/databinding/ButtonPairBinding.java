/*
 * Binds a LinearLayout with two buttons, slot 1 as firstButton and slot 2 as secondButton, and
 * gives both a typeface. Construction maps the three views, clears their lookup tags, stores the
 * binding on the root under R.id.dataBinding and calls invalidateAll, which sets dirtyFlags to 1
 * and requests a rebind. executeBindings takes and clears the flag under the lock, and it applies
 * FontBindingAdapter code 19 to both buttons only when bit 1 was set.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class ButtonPairBinding extends ButtonPairBaseBinding {

    /**
     * Worked case: -1 & 1 is 1, so even before invalidateAll the font step would run; after a pass
     * the value is 0 and the step is skipped.
     */
    public long dirtyFlags = -1;

    public ButtonPairBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }

    private ButtonPairBinding(DataBindingComponent bindingComponent, View root, Object[] theseBindings) {
        super(bindingComponent, root, (Button) theseBindings[1],
            (Button) theseBindings[2]);

        ((LinearLayout) theseBindings[0]).setTag(null);

        firstButton.setTag(null);
        secondButton.setTag(null);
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

            FontBindingAdapter.bindTypeface(19, firstButton);

            FontBindingAdapter.bindTypeface(19, secondButton);
        }
    }
}
