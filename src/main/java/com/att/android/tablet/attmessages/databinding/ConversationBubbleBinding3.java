/*
 * Binds a conversation bubble layout with two text views to AbstractSingleTextBinding. It maps
 * five slots: tagged views 0 to 2 and id-mapped views 3 and 4. invalidateAll sets bit 1L and
 * requests a rebind; executeBindings clears the flags and applies the typeface to both text views.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class ConversationBubbleBinding3 extends AbstractSingleTextBinding {
    public static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();
    public long dirtyFlags = -1L;

    static {
        VIEW_ID_MAP.put(R.id.conversationBubble, 3);
        VIEW_ID_MAP.put(R.id.gaugeProgress, 4);
    }

    public ConversationBubbleBinding3(DataBindingComponent bindingComponent, View baseView) {
        this(bindingComponent, baseView, ViewDataBinding.mapBindings(bindingComponent, baseView, 5, null, VIEW_ID_MAP));
    }

    // Receives the views mapped from the root view.
    private ConversationBubbleBinding3(DataBindingComponent bindingComponent, View baseView, Object[] bindings) {
        // Uses the base constructor that takes the root view first; slot 2 becomes titleText and
        // slot 1, a TextView, becomes iconView.
        super(baseView, (TextView) bindings[2], (TextView) bindings[1], bindingComponent);
        // Casting checks the types of the bubble and gauge views, though only locals keep them.
        LinearLayout conversationBubble = (LinearLayout) bindings[3];
        ImageView gaugeProgress = (ImageView) bindings[4];
        this.titleText.setTag(null);
        ((TextView) this.iconView).setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        // Registers this binding on the root view for DataBindingUtil.getBinding.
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
        if ((flags & 1L) != 0L) {
            FontBindingAdapter.bindTypeface(19, this.titleText);
            // iconView is declared as View, so it is cast back to the TextView passed in.
            FontBindingAdapter.bindTypeface(19, (TextView) this.iconView);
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
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }
}
