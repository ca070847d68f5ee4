/*
 * Binds a five-slot layout, a root LinearLayout holding four Buttons, and applies typeface code 19
 * to each Button after every full invalidation. The constructor maps the views and hands them to
 * CheckableRowBaseBinding. It then registers itself on the root and calls invalidateAll, which
 * sets bit 0x1 and schedules a rebind. The later executeBindings pass takes and clears the flags
 * under the lock and runs the typeface calls only when that bit was set.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class ButtonsBinding extends CheckableRowBaseBinding {
    
    
    /**
     * Pending-rebind bits guarded by this object's lock; only bit 0x1 is ever read, and the
     * constructor's closing invalidateAll overwrites the starting -1 with 0x1.
     */
    public long dirtyFlags =  -1;
    
    public ButtonsBinding(DataBindingComponent bindingComponent,View root) {
        // Five slots: index 0 is the root LinearLayout and indexes 1 to 4 are the Buttons; there
        // are no includes and no views found by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, null));
    }

    private ButtonsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed out of index order, 0 and then 3, 4, 2, 1, so the order of the base
        // constructor's parameters decides which Button lands in which field.
        super(bindingComponent, root,  
                
                ((LinearLayout) bindings[0]),
                 
                ((Button) bindings[3]), 
                
                ((Button) bindings[4]), 
                
                ((Button) bindings[2]), 
                
                ((Button) bindings[1]));
        ((LinearLayout) this.dividerView).setTag(null); 
        ((Button) this.rowView).setTag(null); 
        ((Button) this.avatarView).setTag(null); 
        ((Button) this.titleText).setTag(null); 
        ((Button) this.subtitleText).setTag(null); 
        // Tagging the root with this binding lets the data binding library find the existing
        // binding for this view again.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
   
    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and resetting in one locked step means a concurrent invalidateAll that runs
            // during the typeface calls leaves its bit set for the next pass instead of losing it.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Bit 0x1 is set only by invalidateAll, so typefaces are applied after construction or a
        // full invalidation and are skipped on any other pass.
        if ((dirtyFlags & 0x1L) != 0) {
            
                
                FontBindingAdapter.bindTypeface(19, (Button) this.rowView);
                
                
                FontBindingAdapter.bindTypeface(19, (Button) this.avatarView);
                
                
                FontBindingAdapter.bindTypeface(19, (Button) this.titleText);
                
                
                FontBindingAdapter.bindTypeface(19, (Button) this.subtitleText);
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
        // requestRebind schedules executeBindings rather than running it now, so the flag must be
        // set first for that pass to see it.
        requestRebind();
    }
    
}
