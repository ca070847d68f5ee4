/*
 * Binds a LinearLayout holding three buttons through the header base class and gives each the
 * typeface for FontBindingAdapter code 10. The buttons in slots 1, 2 and 3 become titleText,
 * dividerView and subtitleText, in that order, so each must be a Button for the casts in the
 * constructor and executeBindings to hold. Like the sibling bindings, construction clears lookup
 * tags, registers on the root and calls invalidateAll, and executeBindings runs only when its
 * snapshot of dirtyFlags has bit 1 set.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class ButtonTrioBinding extends HeaderBaseBinding {

    public long dirtyFlags = -1;

    public ButtonTrioBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots: the LinearLayout at 0 and the buttons at 1 to 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, null));
    }

    private ButtonTrioBinding(DataBindingComponent bindingComponent, View root, Object[] theseBindings) {
        super(bindingComponent, root, (Button) theseBindings[1],
            (Button) theseBindings[2],
            (Button) theseBindings[3]);

        ((Button) titleText).setTag(null);

        ((LinearLayout) theseBindings[0]).setTag(null);

        ((Button) dividerView).setTag(null);

        ((Button) subtitleText).setTag(null);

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

            FontBindingAdapter.bindTypeface(10, (Button) titleText);

            FontBindingAdapter.bindTypeface(10, (Button) dividerView);

            FontBindingAdapter.bindTypeface(10, (Button) subtitleText);
        }
    }
}
