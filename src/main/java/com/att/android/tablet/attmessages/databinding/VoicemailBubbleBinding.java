/*
 * Binds a voicemail row layout to CheckableRowBaseBinding and embeds the
 * voicemail_bubble_content_expanded include. The public constructor maps six slots: tagged views 0
 * to 3, the include binding in 4 and the id-mapped checkbox in 5. invalidateAll marks bit 1L and
 * invalidates the include; executeBindings applies the typeface to both text fields and then runs
 * the include, and hasPendingBindings checks both levels.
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

public final class VoicemailBubbleBinding extends CheckableRowBaseBinding {
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(6);
    public static final SparseIntArray VIEW_ID_MAP;
    public long dirtyFlags = -1L;
    /**
     * Binding of the expanded voicemail content include, taken from slot 4.
     */
    public final ScreenBaseBinding voicemailContentBinding;

    static {
        // Slot 1, the LinearLayout, hosts the include whose binding lands in slot 4.
        INCLUDES.setIncludes(1, new String[]{"voicemail_bubble_content_expanded"}, new int[]{4}, new int[]{R.layout.voicemail_bubble_content_expanded});
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.MultiSelectCheckBox, 5);
    }

    public VoicemailBubbleBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6, INCLUDES, VIEW_ID_MAP));
    }

    // Receives the views and included bindings mapped from the root view.
    private VoicemailBubbleBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots 5 (checkbox), 1 (row), 3 and 2 (text views) and 0 (root) feed the base constructor
        // in that order; rowView and avatarView are later cast back to the LinearLayout and
        // RelativeLayout passed in.
        super(bindingComponent, view, (CheckBox) bindings[5], (LinearLayout) bindings[1], (TextView) bindings[3], (TextView) bindings[2],
                (RelativeLayout) bindings[0]);
        ((LinearLayout) this.rowView).setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.voicemailContentBinding = (ScreenBaseBinding) bindings[4];
        if (this.voicemailContentBinding != null) {
            setContainedBinding(this.voicemailContentBinding);
        }
        ((RelativeLayout) this.avatarView).setTag(null);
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
        if ((flags & 1L) != 0L) {
            FontBindingAdapter.bindTypeface(19, this.titleText);
            FontBindingAdapter.bindTypeface(19, this.subtitleText);
        }
        // Runs after this row's own bindings, so the content refreshes in the same pass.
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
        // Invalidating the include ensures a full rebind also refreshes the voicemail content.
        this.voicemailContentBinding.invalidateAll();
        requestRebind();
    }
}
