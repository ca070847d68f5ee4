/*
 * Binds a contact-list panel of nine view slots and sets the typeface for FontBindingAdapter code
 * 19 on its title, subtitle and count texts. The constructor hands the close button, list, three
 * texts, divider, header text layout and main layout to the base class. It then clears the tags on
 * the texts and the root LinearLayout and registers on the root before invalidateAll.
 * executeBindings applies the fonts only when its snapshot of dirtyFlags has bit 1 set.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.ui.uiobject.AttLinearLayout;
import com.att.utils.FontBindingAdapter;

public final class ContactListPanelBinding extends ContactListBaseBinding {

    /**
     * These ids are placed at slots 4 to 8 of the mapBindings array, after the tagged views in
     * slots 0 to 3.
     */
    public static final SparseIntArray viewIdIndexes = new SparseIntArray();

    static {

        viewIdIndexes.put(R.id.main_layout, 4);
        viewIdIndexes.put(R.id.header_text_layout, 5);
        viewIdIndexes.put(R.id.header_divider, 6);
        viewIdIndexes.put(R.id.contactList, 7);
        viewIdIndexes.put(R.id.close_button, 8);
    }

    public long dirtyFlags = -1;

    public ContactListPanelBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, viewIdIndexes));
    }

    private ContactListPanelBinding(DataBindingComponent bindingComponent, View root, Object[] theseBindings) {
        // An ImageButton in first position rules out the all-TextView overload, so the
        // View/ViewGroup constructor runs: slot 8 becomes contentView, 7 contentGroup, 3
        // titleText, 2 subtitleText, 1 countText, 6 firstDivider, 5 secondDivider and 4
        // footerView.
        super(bindingComponent, root, (ImageButton) theseBindings[8],
            (ListView) theseBindings[7],
            (TextView) theseBindings[3],
            (TextView) theseBindings[2],
            (TextView) theseBindings[1],
            (ImageView) theseBindings[6],
            (LinearLayout) theseBindings[5],
            (AttLinearLayout) theseBindings[4]);

        titleText.setTag(null);
        subtitleText.setTag(null);
        countText.setTag(null);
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

            FontBindingAdapter.bindTypeface(19, titleText);

            FontBindingAdapter.bindTypeface(19, subtitleText);

            FontBindingAdapter.bindTypeface(19, countText);
        }
    }
}
