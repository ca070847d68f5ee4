package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class ConversationDetailBinding extends TextViewsBaseBinding {
    public long mDirtyFlags = -1L;
    // views
    public final TextView dateText;

    public ConversationDetailBinding(DataBindingComponent bindingComponent, View root) {
        // Both tables are null: there are no included layouts and no id-only views, so only tagged
        // views fill the 9 slots.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, null));
    }

    private ConversationDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order: slot 5 becomes
        // titleText, 8 subtitleText, 3 detailText, 2 timeText, 4 statusText, 1 countText and 7
        // footerText.
        super(bindingComponent, root
            , (TextView) bindings[5], (TextView) bindings[8]
            , (TextView) bindings[3], (TextView) bindings[2]
            , (TextView) bindings[4], (TextView) bindings[1]
            , (TextView) bindings[7]);
        this.titleText.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        // dateText is the one text view kept outside the shared base fields.
        this.dateText = (TextView) bindings[6];
        this.dateText.setTag(null);
        this.subtitleText.setTag(null);
        this.detailText.setTag(null);
        this.timeText.setTag(null);
        this.statusText.setTag(null);
        this.countText.setTag(null);
        this.footerText.setTag(null);
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            // Copy and clear under the lock keeps an invalidation made mid-pass for the next pass.
            mDirtyFlags = 0;
        }
        // With the word at 0x1 after invalidateAll, all eight views get the typeface; at 0 none
        // do.
        if ((dirtyFlags & 0x1L) != 0) {
            FontBindingAdapter.bindTypeface(19, this.titleText);
            FontBindingAdapter.bindTypeface(19, this.dateText);
            FontBindingAdapter.bindTypeface(19, this.subtitleText);
            FontBindingAdapter.bindTypeface(19, this.detailText);
            FontBindingAdapter.bindTypeface(19, this.timeText);
            FontBindingAdapter.bindTypeface(19, this.statusText);
            FontBindingAdapter.bindTypeface(19, this.countText);
            FontBindingAdapter.bindTypeface(19, this.footerText);
        }
    }
}
