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
import com.att.utils.FontBindingAdapter;

public final class BubbleItemBinding extends ConversationBubbleBaseBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot 3 is the parent view of the included layout, whose binding mapBindings stores in
        // slot 6.
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes.setIncludes(3, 
            new String[] {"conversation_bubble_content_expanded"},
            new int[] {6},
            new int[] {R.layout.conversation_bubble_content_expanded});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.MultiSelectCheckBox, 7);
        sViewsWithIds.put(R.id.bubbleFrameLayOut, 8);
        sViewsWithIds.put(R.id.topLayout, 9);
        sViewsWithIds.put(R.id.time_stamp_error_type, 10);
        sViewsWithIds.put(R.id.bubble_status_icon_area, 11);
        sViewsWithIds.put(R.id.conversationZoomHint, 12);
        sViewsWithIds.put(R.id.bubble_status_icon, 13);
    }
    /**
     * Starts with every bit set; invalidateAll at the end of the constructor replaces it with 0x1.
     */
    public long mDirtyFlags = -1L;
    // views
    public final MessageBaseBinding expandedBinding;

    public BubbleItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private BubbleItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (LinearLayout) bindings[3], (TextView) bindings[2]
            , (TextView) bindings[5], (TextView) bindings[1]
            , (RelativeLayout) bindings[0], (TextView) bindings[4]
            );
        // views with ids that are not kept as fields
        CheckBox multiSelectCheckBox = (CheckBox) bindings[7];
        FrameLayout bubbleFrameLayOut = (FrameLayout) bindings[8];
        ImageView bubbleStatusIcon = (ImageView) bindings[13];
        LinearLayout bubbleStatusIconArea = (LinearLayout) bindings[11];
        ImageView conversationZoomHint = (ImageView) bindings[12];
        RelativeLayout timeStampErrorType = (RelativeLayout) bindings[10];
        FrameLayout topLayout = (FrameLayout) bindings[9];
        this.bubbleContentLayout.setTag(null);
        this.titleText.setTag(null);
        this.timeText.setTag(null);
        // The null check skips setContainedBinding when mapBindings found no included binding for
        // slot 6.
        this.expandedBinding = (MessageBaseBinding) bindings[6];
        if (this.expandedBinding != null) {
            setContainedBinding(this.expandedBinding);
        }
        this.dateTextView.setTag(null);
        this.rootLayout.setTag(null);
        this.typeAndCountTextView.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Must come last: invalidateAll dereferences expandedBinding, so the field has to be
        // assigned first.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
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
        // Pending work in the nested binding also counts, even when this binding's own flags are
        // clear.
        if (expandedBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing in one locked step means an invalidateAll arriving during the
            // pass sets the flag again for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: right after construction dirtyFlags is 0x1, so 0x1 & 0x1 is nonzero and all
        // four text views get their typeface; a later pass with no new invalidation reads 0 and
        // skips them.
        if ((dirtyFlags & 0x1L) != 0) {
            FontBindingAdapter.bindTypeface(19, this.titleText);
            FontBindingAdapter.bindTypeface(19, this.timeText);
            FontBindingAdapter.bindTypeface(19, this.dateTextView);
            FontBindingAdapter.bindTypeface(19, this.typeAndCountTextView);
        }
        executeBindingsOn(expandedBinding);
    }
}
