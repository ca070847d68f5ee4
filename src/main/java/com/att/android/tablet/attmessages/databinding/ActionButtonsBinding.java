/*
 * Binds a layout with a LinearLayout and two buttons and gives both buttons a typeface. The
 * constructors pull the views out of the root with mapBindings, clear their lookup tags, register
 * the binding on the root and call invalidateAll. executeBindings then runs the font step once per
 * invalidation, applying FontBindingAdapter code 19 to secondaryButton and statusView.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class ActionButtonsBinding extends SingleTextBaseBinding {

    public long dirtyFlags = -1;

    public final Button secondaryButton;

    public ActionButtonsBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a three-slot array: slot 0 is the LinearLayout, and slots 1 and 2 are
        // the buttons.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, null));
    }

    private ActionButtonsBinding(DataBindingComponent bindingComponent, View root, Object[] theseBindings) {
        super(bindingComponent, root, (Button) theseBindings[2]);

        ((LinearLayout) theseBindings[0]).setTag(null);

        secondaryButton = (Button) theseBindings[1];

        secondaryButton.setTag(null);
        ((Button) statusView).setTag(null);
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
            // Reading and zeroing under the lock means an invalidateAll that lands after this
            // point sets the flag again and gets its own pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        if ((dirtyFlags & 1) != 0) {

            FontBindingAdapter.bindTypeface(19, secondaryButton);

            FontBindingAdapter.bindTypeface(19, (Button) statusView);
        }
    }
}
