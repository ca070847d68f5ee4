/*
 * Binds a scroll content layout into ContactListBaseBinding. Eight slots are mapped, and the
 * constructor passes the HorizontalScrollView found by id at slot 7 and the root ScrollView at
 * slot 0 first, followed by six TextViews. Construction clears the tagged views' tags, registers
 * the binding on the root and sets one dirty bit. executeBindings takes and clears that bit under
 * the lock and applies typeface 19 to all six text views.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

/**
 * Binding for the scroll content layout and its text views
 */
public final class ScrollContentBinding extends ContactListBaseBinding {
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // This is the only id-mapped view; the other seven slots come from layout tags.
        sViewsWithIds.put(R.id.hsv_right_reserved, 7);
    }
    public long mDirtyFlags = -1;


    public ScrollContentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ScrollContentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The TextViews are passed in slot order 1, 2, 4, 6, 5, 3 rather than ascending order. Any
        // change to the layout's tags must keep this order in step.
        super(bindingComponent, root, (HorizontalScrollView) bindings[7]
                , (ScrollView) bindings[0]
                , (TextView) bindings[1]
                , (TextView) bindings[2]
                , (TextView) bindings[4]
                , (TextView) bindings[6]
                , (TextView) bindings[5]
                , (TextView) bindings[3]);
        ((ScrollView) this.contentGroup).setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.countText.setTag(null);
        ((TextView) this.firstDivider).setTag(null);
        ((TextView) this.secondDivider).setTag(null);
        ((TextView) this.footerView).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Sets the flag to 1, so the first pass applies the typefaces.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x1L) != 0) {

                FontBindingAdapter.bindTypeface(19, this.titleText);
                FontBindingAdapter.bindTypeface(19, this.subtitleText);
                FontBindingAdapter.bindTypeface(19, this.countText);
                // These three fields are cast to TextView here, as they are in the constructor
                // when their tags are cleared.
                FontBindingAdapter.bindTypeface(19, (TextView) this.firstDivider);
                FontBindingAdapter.bindTypeface(19, (TextView) this.secondDivider);
                FontBindingAdapter.bindTypeface(19, (TextView) this.footerView);
        }
    }
}
