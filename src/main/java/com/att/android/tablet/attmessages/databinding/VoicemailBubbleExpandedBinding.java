/*
 * Binds an expanded voicemail layout built on ToolbarBaseBinding that embeds the
 * voicemail_bubble_content_expanded include, following the same pattern as
 * ConversationCallBinding2. The public constructor maps five slots: tagged views 0 to 2, the
 * include binding in 3 and the id-mapped checkbox in 4. invalidateAll marks bit 1L and invalidates
 * the include; executeBindings applies the typeface to textView and then runs the include, and
 * hasPendingBindings checks both levels.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class VoicemailBubbleExpandedBinding extends ToolbarBaseBinding {
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(5);
    public static final SparseIntArray VIEW_ID_MAP;
    public long dirtyFlags = -1L;
    /**
     * Binding of the expanded content include, taken from slot 3.
     */
    public final ScreenBaseBinding voicemailContentBinding;

    static {
        // Slot 1, the LinearLayout, hosts the include whose binding lands in slot 3.
        INCLUDES.setIncludes(1, new String[]{"voicemail_bubble_content_expanded"}, new int[]{3}, new int[]{R.layout.voicemail_bubble_content_expanded});
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.MultiSelectCheckBox, 4);
    }

    public VoicemailBubbleExpandedBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, INCLUDES, VIEW_ID_MAP));
    }

    // Receives the views and included bindings mapped from the root view.
    private VoicemailBubbleExpandedBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 1 becomes layoutView, slot 2 textView and slot 0 rootLayout.
        super(bindingComponent, view, (LinearLayout) bindings[1], (TextView) bindings[2], (RelativeLayout) bindings[0]);
        CheckBox multiSelectCheckBox = (CheckBox) bindings[4];
        this.layoutView.setTag(null);
        this.textView.setTag(null);
        this.voicemailContentBinding = (ScreenBaseBinding) bindings[3];
        if (this.voicemailContentBinding != null) {
            setContainedBinding(this.voicemailContentBinding);
        }
        this.rootLayout.setTag(null);
        // Registers this binding on the root view for DataBindingUtil.getBinding.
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
        // After invalidateAll the flags are 1L, so 1L & 1L is nonzero and the typeface is
        // reapplied.
        if ((flags & 1L) != 0L) {
            FontBindingAdapter.bindTypeface(19, this.textView);
        }
        executeBindingsOn(this.voicemailContentBinding);
    }

    @Override // androidx.databinding.ViewDataBinding
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        if (this.voicemailContentBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        // Invalidating the include ensures a full rebind also refreshes the content.
        this.voicemailContentBinding.invalidateAll();
        requestRebind();
    }
}
