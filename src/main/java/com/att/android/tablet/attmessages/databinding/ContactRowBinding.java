/*
 * Binds a contact row layout to AbstractNamesRowBinding. The public constructor gathers twenty
 * views: six found by binding tag in slots 0 to 5 and fourteen found by id in slots 6 to 19. The
 * private constructor hands five text views up to the base class. Its only binding work is
 * applying a typeface to those five views whenever bit 1L of dirtyFlags is set; invalidateAll sets
 * that bit and requests a rebind, and executeBindings consumes it.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.ui.views.CheckableImageView;
import com.att.ui.views.NamesView;
import com.att.utils.FontBindingAdapter;

public final class ContactRowBinding extends AbstractNamesRowBinding {
    public static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();
    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 1L.
     */
    public long dirtyFlags = -1L;

    static {
        VIEW_ID_MAP.put(R.id.DeleteBt, 6);
        VIEW_ID_MAP.put(R.id.avatar_view, 7);
        VIEW_ID_MAP.put(R.id.contact_row_avatar, 8);
        VIEW_ID_MAP.put(R.id.contact_row_initials, 9);
        VIEW_ID_MAP.put(R.id.contact_avatar_delete, 10);
        VIEW_ID_MAP.put(R.id.info_layout, 11);
        VIEW_ID_MAP.put(R.id.rel_lay_icons, 12);
        VIEW_ID_MAP.put(R.id.attachment_icon, 13);
        VIEW_ID_MAP.put(R.id.rightMsgState, 14);
        VIEW_ID_MAP.put(R.id.leftMsgState, 15);
        VIEW_ID_MAP.put(R.id.gaugeProgress, 16);
        VIEW_ID_MAP.put(R.id.trashCan, 17);
        VIEW_ID_MAP.put(R.id.trashCanDelegate, 18);
        VIEW_ID_MAP.put(R.id.list_divider, 19);
    }

    public ContactRowBinding(DataBindingComponent bindingComponent, View view) {
        // The array size 20 must cover the highest slot, 19.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 20, null, VIEW_ID_MAP));
    }

    // Receives the views mapped from the root view.
    private ContactRowBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 4 becomes primaryText, 3 secondaryText, 1 namesView, 2 timeText and 5 statusText.
        super(bindingComponent, view, (TextView) bindings[4], (TextView) bindings[3], (NamesView) bindings[1], (TextView) bindings[2], (TextView) bindings[5]);
        // These casts throw ClassCastException if the layout's views change type; the views are
        // kept only in locals.
        CheckBox deleteButton = (CheckBox) bindings[6];
        CheckableImageView attachmentIcon = (CheckableImageView) bindings[13];
        RelativeLayout avatarView = (RelativeLayout) bindings[7];
        ImageView contactAvatarDelete = (ImageView) bindings[10];
        ImageView contactRowAvatar = (ImageView) bindings[8];
        ImageView contactRowInitials = (ImageView) bindings[9];
        CheckableImageView gaugeProgress = (CheckableImageView) bindings[16];
        RelativeLayout infoLayout = (RelativeLayout) bindings[11];
        CheckableImageView leftMsgState = (CheckableImageView) bindings[15];
        View listDivider = (View) bindings[19];
        RelativeLayout iconsLayout = (RelativeLayout) bindings[12];
        CheckableImageView rightMsgState = (CheckableImageView) bindings[14];
        ImageView trashCan = (ImageView) bindings[17];
        View trashCanDelegate = (View) bindings[18];
        // Clears the tags that mapBindings used to locate each tagged view.
        this.primaryText.setTag(null);
        this.secondaryText.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.namesView.setTag(null);
        this.timeText.setTag(null);
        this.statusText.setTag(null);
        // Registers this binding on the root view so DataBindingUtil.getBinding can return it.
        view.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void executeBindings() {
        long flags;
        // Reading and resetting under the lock means a concurrent invalidateAll is either seen now
        // or leaves the flags nonzero for another pass.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // With dirtyFlags at 1L, 1L & 1L is nonzero and all five views get the typeface; after a
        // pass the flags are 0 and nothing runs.
        if ((flags & 1L) != 0L) {
            FontBindingAdapter.bindTypeface(19, this.primaryText);
            FontBindingAdapter.bindTypeface(19, this.secondaryText);
            FontBindingAdapter.bindTypeface(19, this.namesView);
            FontBindingAdapter.bindTypeface(19, this.timeText);
            FontBindingAdapter.bindTypeface(19, this.statusText);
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
