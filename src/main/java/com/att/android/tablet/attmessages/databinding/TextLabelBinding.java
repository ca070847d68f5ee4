/*
 * Binds a two-slot layout of a root LinearLayout and one TextView passed to SingleTextBaseBinding,
 * applying typeface code 19 to statusView after each full invalidation. The flag handling matches
 * the other single-bit bindings: invalidateAll sets 0x1 and schedules a pass, and executeBindings
 * takes and clears it under the lock.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class TextLabelBinding extends SingleTextBaseBinding {
    
    
    public long dirtyFlags =  -1;
    
    public TextLabelBinding(DataBindingComponent bindingComponent,View root) {
        // Two slots, root in 0 and the text in 1.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
    }

    private TextLabelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,  
                
                ((TextView) bindings[1]));
        ((LinearLayout) bindings[0]).setTag(null); 
        // Clearing the tag removes the marker that mapBindings used to place this view.
        this.statusView.setTag(null); 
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
        // Only bit 0x1, from invalidateAll, triggers the typeface call.
        if ((dirtyFlags & 0x1L) != 0) {
            
                
                FontBindingAdapter.bindTypeface(19, this.statusView);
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
        // The flag is set before requestRebind so the scheduled pass sees it.
        requestRebind();
    }
    
}
