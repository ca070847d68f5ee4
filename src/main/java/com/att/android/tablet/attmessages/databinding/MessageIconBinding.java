/*
 * Binds a three-slot layout of a root LinearLayout, a TextView label and an ImageView found by id,
 * and passes the ImageView and TextView to LabelBaseBinding. After a full invalidation,
 * FontBindingAdapter.bindTypeface is called with code 8 on iconView; labelView only has its tag
 * cleared. Flags use the same locked take-and-clear pattern on bit 0x1.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class MessageIconBinding extends LabelBaseBinding {
    
    public static final SparseIntArray viewIds;
    
    public long dirtyFlags =  -1;
    static {
        viewIds = new SparseIntArray();
        // The icon is placed in slot 2 by its id, while the label in slot 1 comes from its binding
        // tag.
        viewIds.put(R.id.messageIcon, 2);
    }
    
    public MessageIconBinding(DataBindingComponent bindingComponent,View root) {
        // Three slots with no includes; only slot 2 depends on the id map.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, viewIds));
    }

    private MessageIconBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,  
                
                ((ImageView) bindings[2]), 
                
                ((TextView) bindings[1]));
        ((LinearLayout) bindings[0]).setTag(null); 
        // Clearing the tag removes the marker that mapBindings used to place this view in slot 1.
        this.labelView.setTag(null); 
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
   
    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Bit 0x1 comes only from invalidateAll, so the typeface is applied once after
        // construction or a full invalidation.
        if ((dirtyFlags & 0x1L) != 0) {
            
                
                // Code 8 here, where most sibling bindings pass 19.
                FontBindingAdapter.bindTypeface(8, this.iconView);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false; 
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings after the flag is set, rather than running it
        // now.
        requestRebind();
    }
    
}
