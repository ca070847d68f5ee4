package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class SearchActionBarBinding extends ActionBarBaseBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Both includes sit under slot 1; their bindings go to slots 7 and 8 in the order the
        // layout names are listed.
        sIncludes = new ViewDataBinding.IncludedLayouts(17);
        sIncludes.setIncludes(1, 
            new String[] {"create_search_button", "network_notification"},
            new int[] {7, 8},
            new int[] {R.layout.create_search_button, R.layout.network_notification});
        // Views found only by id get slots 6 and 9 to 16 and are kept as constructor locals.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sync_indication, 6);
        sViewsWithIds.put(R.id.actionBarViewSwitcher, 9);
        sViewsWithIds.put(R.id.search_view, 10);
        sViewsWithIds.put(R.id.ActionBarSearchView, 11);
        sViewsWithIds.put(R.id.line, 12);
        sViewsWithIds.put(R.id.numberOfSelectedConversations, 13);
        sViewsWithIds.put(R.id.editModeDeleteButton, 14);
        sViewsWithIds.put(R.id.editModeDivider, 15);
        sViewsWithIds.put(R.id.editModeCancelButton, 16);
    }
    /**
     * All bits set until the constructor's invalidateAll replaces the word with 0x4.
     */
    public long mDirtyFlags = -1L;

    public SearchActionBarBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private SearchActionBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor: title from slot 2, search binding slot 7, network
        // binding slot 8, then subtitle, detail and status from slots 3, 4 and 5.
        super(bindingComponent, root
            , (TextView) bindings[2], (ToolbarBindingBase) bindings[7]
            , (TwoTextBindingBase) bindings[8], (TextView) bindings[3]
            , (TextView) bindings[4], (TextView) bindings[5]);
        // views with ids that are not kept as fields
        SearchView actionBarSearchView = (SearchView) bindings[11];
        ViewFlipper actionBarViewSwitcher = (ViewFlipper) bindings[9];
        Button editModeCancelButton = (Button) bindings[16];
        Button editModeDeleteButton = (Button) bindings[14];
        ImageView editModeDivider = (ImageView) bindings[15];
        View line = (View) bindings[12];
        TextView numberOfSelectedConversations = (TextView) bindings[13];
        LinearLayout searchView = (LinearLayout) bindings[10];
        View syncIndication = (View) bindings[6];
        this.titleText.setTag(null);
        ViewDataBinding searchButtonBinding = this.searchBinding;
        // Each include is linked only if mapBindings produced a binding for it.
        if (searchButtonBinding != null) {
            setContainedBinding(searchButtonBinding);
        }
        ((LinearLayout) bindings[0]).setTag(null);
        ((LinearLayout) bindings[1]).setTag(null);
        ViewDataBinding notificationBinding = this.networkBinding;
        if (notificationBinding != null) {
            setContainedBinding(notificationBinding);
        }
        this.subtitleText.setTag(null);
        this.detailText.setTag(null);
        this.statusText.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // Last, because invalidateAll calls into searchBinding and networkBinding, which must
        // already be set.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // executeBindings tests this same bit, so changing one without the other would
                // stop the typefaces from being applied.
                mDirtyFlags = 0x4L;
        }
        searchBinding.invalidateAll();
        networkBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Either include with pending work makes the whole bar pending.
        if (searchBinding.hasPendingBindings()) {
            return true;
        }
        if (networkBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: invalidateAll leaves 0x4, 0x4 & 0x4 is nonzero, so the four text views get the
        // typeface; a word of 0 skips them.
        if ((dirtyFlags & 0x4L) != 0) {
            FontBindingAdapter.bindTypeface(19, this.titleText);
            FontBindingAdapter.bindTypeface(19, this.subtitleText);
            FontBindingAdapter.bindTypeface(19, this.detailText);
            FontBindingAdapter.bindTypeface(19, this.statusText);
        }
        // Includes run after this binding's own work and on every pass, whatever its flag was.
        executeBindingsOn(searchBinding);
        executeBindingsOn(networkBinding);
    }
}
