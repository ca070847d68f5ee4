/*
 * Binds a contact-info dialog: it maps ten view slots, keeps the close button, two text views and
 * an action button, and gives the three text-bearing views the FontBindingAdapter code 19
 * typeface. Because it passes an ImageButton and a Button, Java picks the base constructor with no
 * observed fields. The flow matches the other bindings: tags are cleared, the binding is stored on
 * the root, invalidateAll is called, and then executeBindings makes a single font pass each time
 * dirtyFlags is set.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class ContactInfoDialogBinding extends ContactInfoBaseBinding {

    /**
     * Places the views with these ids at slots 4 through 9 of the mapBindings array, after the
     * tagged views at 0 to 3.
     */
    public static final SparseIntArray viewIdIndexes = new SparseIntArray();

    static {

        viewIdIndexes.put(R.id.dialogLayout, 4);
        viewIdIndexes.put(R.id.avatar_view, 5);
        viewIdIndexes.put(R.id.contact_avatar, 6);
        viewIdIndexes.put(R.id.contact_default, 7);
        viewIdIndexes.put(R.id.contact_info_close_btn, 8);
        viewIdIndexes.put(R.id.listView, 9);
    }

    public long dirtyFlags = -1;

    public ContactInfoDialogBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, viewIdIndexes));
    }

    private ContactInfoDialogBinding(DataBindingComponent bindingComponent, View root, Object[] theseBindings) {
        // Slot 8, the close button id, becomes container; slots 2 and 3 become the primary and
        // secondary text; slot 1 becomes the action button.
        super(bindingComponent, root, (ImageButton) theseBindings[8],
            (TextView) theseBindings[2],
            (TextView) theseBindings[3],
            (Button) theseBindings[1]);

        primaryText.setTag(null);
        secondaryText.setTag(null);

        ((LinearLayout) theseBindings[0]).setTag(null);

        ((Button) actionView).setTag(null);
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

            FontBindingAdapter.bindTypeface(19, (Button) actionView);
        }
    }
}
