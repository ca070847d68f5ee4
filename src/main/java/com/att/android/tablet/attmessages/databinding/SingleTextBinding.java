/*
 * Binds a two-slot layout of a root LinearLayout and one TextView, applying typeface code 19 to
 * the text after each full invalidation. invalidateAll sets bit 0x1 and schedules the pass.
 * executeBindings takes and clears the flags under the lock.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class SingleTextBinding extends SingleTextBindingBase {
    
    
    public long dirtyFlags =  -1;
    
    public SingleTextBinding(DataBindingComponent bindingComponent,View root) {
        // Two slots, the root in 0 and the text in 1, with no includes or id map.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
    }

    private SingleTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 becomes the base's text field.
        super(bindingComponent, root,  
                
                ((TextView) bindings[1]));
        ((LinearLayout) bindings[0]).setTag(null); 
        this.text.setTag(null); 
        // Tagging the root with this binding lets the library find the existing binding for this
        // view again.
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
        // With bit 0x1 clear the pass does nothing, so the typeface is set once per full
        // invalidation.
        if ((dirtyFlags & 0x1L) != 0) {
            
                
                FontBindingAdapter.bindTypeface(19, this.text);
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
        requestRebind();
    }
    
}
