/*
 * Binds a trash confirmation popup to AbstractSingleTextBinding. It maps five slots: tagged views
 * 0 and 1 and id-mapped views 2 to 4. Only the title text view gets binding work, a typeface
 * applied when bit 1L is dirty; invalidateAll sets that bit and requests a rebind.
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
import com.att.utils.FontBindingAdapter;

public final class TrashPopupBinding extends AbstractSingleTextBinding {
    public static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();
    public long dirtyFlags = -1L;

    static {
        // The button row and the cancel and OK buttons are found by id.
        VIEW_ID_MAP.put(R.id.trash_popup_buttons, 2);
        VIEW_ID_MAP.put(R.id.trashPopupCancelBtn, 3);
        VIEW_ID_MAP.put(R.id.trashPopupOKBtn, 4);
    }

    public TrashPopupBinding(DataBindingComponent bindingComponent, View baseView) {
        this(bindingComponent, baseView, ViewDataBinding.mapBindings(bindingComponent, baseView, 5, null, VIEW_ID_MAP));
    }

    // Receives the views mapped from the root view.
    private TrashPopupBinding(DataBindingComponent bindingComponent, View baseView, Object[] bindings) {
        // Slot 1 becomes titleText and slot 4, the OK button, becomes iconView.
        super(bindingComponent, baseView, (TextView) bindings[1], (ImageView) bindings[4]);
        // Casting checks the types of these views, though only locals keep them.
        LinearLayout trashPopupButtons = (LinearLayout) bindings[2];
        ImageView trashPopupCancelBtn = (ImageView) bindings[3];
        ((LinearLayout) bindings[0]).setTag(null);
        this.titleText.setTag(null);
        baseView.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // With flags at 1L the typeface is applied to the title; iconView is an ImageView and gets
        // none.
        if ((flags & 1L) != 0L) {
            FontBindingAdapter.bindTypeface(19, this.titleText);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            // Marking bit 1L is enough for the next executeBindings to redo the typeface.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }
}
