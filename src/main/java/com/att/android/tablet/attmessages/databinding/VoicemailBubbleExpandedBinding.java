package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

/**
 * Same slot layout as ConversationCallBinding2, but slot 3 holds the expanded voicemail content
 * binding.
 */
public final class VoicemailBubbleExpandedBinding extends ToolbarBaseBinding {
    public static final ViewDataBinding.c INCLUDES = new ViewDataBinding.c(5);
    public static final SparseIntArray VIEW_ID_MAP;
    /**
     * All bits set at first; the constructor's t() narrows it to 1.
     */
    public long dirtyFlags = -1L;
    public final ScreenBaseBinding voicemailContentBinding;

    static {
        INCLUDES.a(1, new String[]{"voicemail_bubble_content_expanded"}, new int[]{3}, new int[]{R.layout.voicemail_bubble_content_expanded});
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.MultiSelectCheckBox, 4);
    }

    public VoicemailBubbleExpandedBinding(androidx.databinding.b bindingComponent, View view) {
        // 5 slots: 0 root, 1 content layout, 2 label, 3 included binding, 4 check box.
        this(bindingComponent, view, ViewDataBinding.v(bindingComponent, view, 5, INCLUDES, VIEW_ID_MAP));
    }

    // Receives the views and included bindings mapped from the root view.
    private VoicemailBubbleExpandedBinding(androidx.databinding.b bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, (LinearLayout) bindings[1], (TextView) bindings[2], (RelativeLayout) bindings[0]);
        CheckBox multiSelectCheckBox = (CheckBox) bindings[4];
        this.contentLayout.setTag(null);
        this.labelText.setTag(null);
        this.voicemailContentBinding = (ScreenBaseBinding) bindings[3];
        if (this.voicemailContentBinding != null) {
            this.voicemailContentBinding.O = this;
        }
        this.rootLayout.setTag(null);
        view.setTag(R.id.dataBinding, this);
        t();
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void p() {
        long flags;
        synchronized (this) {
            // Snapshot and clear under the lock so a later t() sets the bit again rather than
            // being cleared unseen.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        if ((flags & 1L) != 0L) {
            FontBindingAdapter.bindTypeface(19, this.labelText);
        }
        this.voicemailContentBinding.q();
    }

    @Override // androidx.databinding.ViewDataBinding
    public final boolean s() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        // The included binding is asked outside this lock; its pending work counts as this
        // binding's.
        if (this.voicemailContentBinding.s()) {
            return true;
        }
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void t() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        // Parent and child are marked together, so one call refreshes both.
        this.voicemailContentBinding.t();
        w();
    }
}
