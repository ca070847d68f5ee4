/*
 * Binds a recipient row of nine view slots through AbstractComposerBinding and gives editText and
 * scrollContainer the FontBindingAdapter code 19 typeface. The id table places the letter-head
 * layout, divider, item layout, check mark, avatar and data layout at slots 3 to 8, after the
 * tagged views at 0 to 2. Construction clears tags, registers the binding on the root under
 * R.id.dataBinding and calls invalidateAll, and executeBindings applies the fonts only when its
 * snapshot of dirtyFlags has bit 1 set.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.ui.views.AdjustingTextView;
import com.att.ui.views.RecipientAvatar;
import com.att.utils.FontBindingAdapter;

public final class RecipientRowBinding extends AbstractComposerBinding {

    public static final SparseIntArray viewIdIndexes = new SparseIntArray();

    static {

        viewIdIndexes.put(R.id.letter_head_layout, 3);
        viewIdIndexes.put(R.id.letter_head_divider, 4);
        viewIdIndexes.put(R.id.item_layout, 5);
        viewIdIndexes.put(R.id.checkMark, 6);
        viewIdIndexes.put(R.id.avatar, 7);
        viewIdIndexes.put(R.id.dataLayout, 8);
    }

    public long dirtyFlags = -1;

    public RecipientRowBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, viewIdIndexes));
    }

    private RecipientRowBinding(DataBindingComponent bindingComponent, View root, Object[] theseBindings) {
        // Eight views go to the base constructor in this order: avatar slot 7, check mark 6, text
        // 1, data layout 8, item layout 5, divider 4, letter-head layout 3 and the
        // AdjustingTextView 2. These casts throw ClassCastException if a layout puts another view
        // type in a slot.
        super(bindingComponent, root, (RecipientAvatar) theseBindings[7],
            (ImageView) theseBindings[6],
            (TextView) theseBindings[1],
            (LinearLayout) theseBindings[8],
            (LinearLayout) theseBindings[5],
            (ImageView) theseBindings[4],
            (LinearLayout) theseBindings[3],
            (AdjustingTextView) theseBindings[2]);

        editText.setTag(null);
        ((LinearLayout) theseBindings[0]).setTag(null);
        ((AdjustingTextView) scrollContainer).setTag(null);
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

            FontBindingAdapter.bindTypeface(19, editText);

            FontBindingAdapter.bindTypeface(19, (AdjustingTextView) scrollContainer);
        }
    }
}
