package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.ui.views.ComposerEditText;
import com.att.ui.views.NonFocusingScrollView;
import com.att.utils.FontBindingAdapter;

public final class ComposerBinding extends ItemBaseBinding {
    public static final SparseIntArray sViewsWithIds;
    static {
        // These ids let mapBindings place views found by id into slots 2 through 7; the
        // constructor keeps them only as locals.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.insertAttachment, 2);
        sViewsWithIds.put(R.id.insertEmoticons, 3);
        sViewsWithIds.put(R.id.composer_view, 4);
        sViewsWithIds.put(R.id.scroll_view, 5);
        sViewsWithIds.put(R.id.insertTextButton, 6);
        sViewsWithIds.put(R.id.sendButton, 7);
    }
    /**
     * All bits set at first; the constructor's final invalidateAll narrows it to 0x1.
     */
    public long mDirtyFlags = -1L;

    public ComposerBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ComposerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (LinearLayout) bindings[0]
            , (TextView) bindings[1]);
        // views with ids that are not kept as fields
        LinearLayout composerView = (LinearLayout) bindings[4];
        ImageView insertAttachment = (ImageView) bindings[2];
        ImageView insertEmoticons = (ImageView) bindings[3];
        ComposerEditText insertTextButton = (ComposerEditText) bindings[6];
        NonFocusingScrollView scrollView = (NonFocusingScrollView) bindings[5];
        ImageView sendButton = (ImageView) bindings[7];
        this.rootLayout.setTag(null);
        this.labelText.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Schedules the first binding pass; until it runs, hasPendingBindings reports true.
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
            // Clearing inside the lock lets an invalidateAll made during the pass set the bit
            // again for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only bit 0x1 is tested, and invalidateAll sets exactly that bit, so each pass after it
        // applies the typeface.
        if ((dirtyFlags & 0x1L) != 0) {
            FontBindingAdapter.bindTypeface(19, this.labelText);
        }
    }
}
