package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.att.android.tablet.attmessages.R;

public final class ThreadListBinding extends RecyclerBaseBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Eight slots: two include parents at 0 and 1, the included bindings at 2 and 3, then four
        // views found by id at 4 to 7.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, 
            new String[] {"filter_bar"},
            new int[] {2},
            new int[] {R.layout.filter_bar});
        sIncludes.setIncludes(1, 
            new String[] {"new_message_view"},
            new int[] {3},
            new int[] {R.layout.new_message_view});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.listView, 4);
        sViewsWithIds.put(R.id.emptyView, 5);
        sViewsWithIds.put(R.id.noThreadsText, 6);
        sViewsWithIds.put(R.id.noThreadsText_subtitle, 7);
    }
    public long mDirtyFlags = -1L;
    // views
    public final FilterBarBaseBinding filterBarBinding;

    public ThreadListBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ThreadListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 6 and 7, the no-threads text and its subtitle, become emptyText and subtitleText
        // in the base.
        super(bindingComponent, root, (RecyclerView) bindings[4]
            , (SingleTextBaseBinding2) bindings[3], (TextView) bindings[6]
            , (TextView) bindings[7]);
        // view with an id that is not kept as a field
        LinearLayout emptyView = (LinearLayout) bindings[5];
        this.filterBarBinding = (FilterBarBaseBinding) bindings[2];
        if (this.filterBarBinding != null) {
            setContainedBinding(this.filterBarBinding);
        }
        ((LinearLayout) bindings[0]).setTag(null);
        ((LinearLayout) bindings[1]).setTag(null);
        // contentBinding is typed Object in the base, so it is cast back before being linked.
        ViewDataBinding newMessageBinding = (SingleTextBaseBinding2) contentBinding;
        if (newMessageBinding != null) {
            setContainedBinding(newMessageBinding);
        }
        root.setTag(R.id.dataBinding, this);
        // Last, since invalidateAll dereferences both included bindings.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Any nonzero word makes hasPendingBindings report true until the next pass clears
                // it.
                mDirtyFlags = 0x2L;
        }
        filterBarBinding.invalidateAll();
        ((SingleTextBaseBinding2) contentBinding).invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (filterBarBinding.hasPendingBindings()) {
            return true;
        }
        // Same cast as in the constructor, since the field is typed Object.
        if (((SingleTextBaseBinding2) contentBinding).hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            // The word is only reset: with nothing of its own to bind, the pass clears pending
            // state and then runs both includes.
            mDirtyFlags = 0;
        }
        executeBindingsOn(filterBarBinding);
        executeBindingsOn((SingleTextBaseBinding2) contentBinding);
    }
}
