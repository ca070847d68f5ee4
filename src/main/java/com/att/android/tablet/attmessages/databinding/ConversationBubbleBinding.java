package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.EncoreRelativeLayout;
import com.att.utils.FontBindingAdapter;

public final class ConversationBubbleBinding extends MessageItemBaseBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot 3, the content layout, parents the included conversation_bubble_content_expanded
        // layout, whose binding goes to slot 7.
        sIncludes = new ViewDataBinding.IncludedLayouts(18);
        sIncludes.setIncludes(3, 
            new String[] {"conversation_bubble_content_expanded"},
            new int[] {7},
            new int[] {R.layout.conversation_bubble_content_expanded});
        // Views found only by id get slots 8 to 17, after the bound views and the include.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.avatar_view, 8);
        sViewsWithIds.put(R.id.sender_row_avatar, 9);
        sViewsWithIds.put(R.id.contact_avatar_default, 10);
        sViewsWithIds.put(R.id.MultiSelectCheckBox, 11);
        sViewsWithIds.put(R.id.bubbleFrameLayOut, 12);
        sViewsWithIds.put(R.id.time_stamp_error_type, 13);
        sViewsWithIds.put(R.id.bubble_status_icon_area, 14);
        sViewsWithIds.put(R.id.conversationZoomHint, 15);
        sViewsWithIds.put(R.id.bubble_status_icon, 16);
        sViewsWithIds.put(R.id.space1, 17);
    }
    /**
     * Every bit set at first; the constructor's final invalidateAll replaces this with 0x1.
     */
    public long mDirtyFlags = -1L;
    // views
    public final MessageBaseBinding expandedBinding;

    public ConversationBubbleBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    private ConversationBubbleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (LinearLayout) bindings[3]
            , (TextView) bindings[2], (TextView) bindings[6]
            , (TextView) bindings[5], (TextView) bindings[1]
            , (TextView) bindings[4], (EncoreRelativeLayout) bindings[0]
            );
        // views with ids that are not kept as fields
        CheckBox multiSelectCheckBox = (CheckBox) bindings[11];
        RelativeLayout avatarView = (RelativeLayout) bindings[8];
        FrameLayout bubbleFrameLayOut = (FrameLayout) bindings[12];
        ImageView bubbleStatusIcon = (ImageView) bindings[16];
        LinearLayout bubbleStatusIconArea = (LinearLayout) bindings[14];
        ImageView contactAvatarDefault = (ImageView) bindings[10];
        ImageView conversationZoomHint = (ImageView) bindings[15];
        ImageView senderRowAvatar = (ImageView) bindings[9];
        LinearLayout space1 = (LinearLayout) bindings[17];
        RelativeLayout timeStampErrorType = (RelativeLayout) bindings[13];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        this.subjectText.setTag(null);
        this.senderText.setTag(null);
        this.expandedBinding = (MessageBaseBinding) bindings[7];
        // Links the nested binding only when mapBindings produced one for slot 7.
        if (this.expandedBinding != null) {
            setContainedBinding(this.expandedBinding);
        }
        this.dateText.setTag(null);
        this.bodyText.setTag(null);
        this.contentLayout.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Last step, because invalidateAll calls expandedBinding.invalidateAll and needs the field
        // assigned.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // One call thus marks both levels dirty.
        expandedBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A clean parent still reports pending while the nested binding has work left.
        if (expandedBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copy and clear under one lock, so an invalidation made mid-pass survives for the
            // next pass.
            mDirtyFlags = 0;
        }
        // Example: after invalidateAll the word is 0x1, the test passes and five text views get
        // the typeface; the next pass without invalidation reads 0 and leaves them as they are.
        if ((dirtyFlags & 0x1L) != 0) {
            FontBindingAdapter.bindTypeface(19, this.titleText);
            FontBindingAdapter.bindTypeface(19, this.subjectText);
            FontBindingAdapter.bindTypeface(19, this.senderText);
            FontBindingAdapter.bindTypeface(19, this.dateText);
            FontBindingAdapter.bindTypeface(19, this.bodyText);
        }
        // Runs on every pass, even when this binding's flag was clear, so the nested binding acts
        // on its own pending state.
        executeBindingsOn(expandedBinding);
    }
}
