/*
 * Binds a message bubble layout built on ScreenBaseBinding that embeds an inline_player include.
 * The public constructor maps eight slots: tagged views 0 to 2, the include binding in 3 and
 * id-mapped views 4 to 7. invalidateAll marks bit 2L and invalidates the include; executeBindings
 * applies the typeface to labelView and then runs the include's bindings, and hasPendingBindings
 * asks both levels.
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

public final class InlinePlayerBubbleBinding extends ScreenBaseBinding {
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(8);
    public static final SparseIntArray VIEW_ID_MAP;
    public long dirtyFlags = -1L;

    static {
        // Slot 1, the LinearLayout, hosts the inline_player include; its binding goes to slot 3.
        INCLUDES.setIncludes(1, new String[]{"inline_player"}, new int[]{3}, new int[]{R.layout.inline_player});
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.conversationErrorType, 4);
        VIEW_ID_MAP.put(R.id.balloonText, 5);
        VIEW_ID_MAP.put(R.id.conversationZoomHint, 6);
        VIEW_ID_MAP.put(R.id.bubble_status_icon, 7);
    }

    public InlinePlayerBubbleBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 8, INCLUDES, VIEW_ID_MAP));
    }

    // Receives the views and included bindings mapped from the root view.
    private InlinePlayerBubbleBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // In the base class, slot 3 becomes includedBinding, slot 2 labelView and slot 1
        // containerLayout.
        super(bindingComponent, view, (SimpleLayoutBaseBinding) bindings[3], (TextView) bindings[2], (LinearLayout) bindings[1]);
        // Casting checks the types of these id-mapped views, though only locals keep them.
        TextView balloonText = (TextView) bindings[5];
        ImageView bubbleStatusIcon = (ImageView) bindings[7];
        TextView conversationErrorType = (TextView) bindings[4];
        ImageView conversationZoomHint = (ImageView) bindings[6];
        // Adopting the include as a contained binding ties it to this binding as its parent.
        ViewDataBinding binding = this.includedBinding;
        if (binding != null) {
            setContainedBinding(binding);
        }
        ((RelativeLayout) bindings[0]).setTag(null);
        this.labelView.setTag(null);
        this.containerLayout.setTag(null);
        view.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // 2L is the only bit invalidateAll sets, so after a full invalidation 2L & 2L selects the
        // typeface step.
        if ((flags & 2L) != 0L) {
            FontBindingAdapter.bindTypeface(19, this.labelView);
        }
        executeBindingsOn(this.includedBinding);
    }

    @Override // androidx.databinding.ViewDataBinding
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        if (this.includedBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        // Invalidating the include here keeps hasPendingBindings true until the next pass, which
        // also refreshes the player.
        this.includedBinding.invalidateAll();
        requestRebind();
    }
}
