/*
 * Binds a two-slot screen: a root RelativeLayout that includes recipient_box_layout, whose child
 * binding lands in slot 1. With no values of its own, every operation forwards to the child.
 * invalidateAll marks itself with 0x2 and invalidates the child. executeBindings clears the local
 * word and runs the child, and hasPendingBindings checks the local word and then the child.
 */
package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.att.android.tablet.attmessages.R;

public final class RecipientsScreenBinding extends RecipientBoxContainerBase {
    
    /**
     * Sized to the two slots; only slot 0 has an include.
     */
    public static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(2);
    
    public long dirtyFlags =  -1;
    static {
        // The root in slot 0 includes recipient_box_layout, and its binding goes into slot 1.
        includes.setIncludes(0, new String[] {"recipient_box_layout"}, new int[] {1}, new int[] {R.layout.recipient_box_layout});
    }
    
    public RecipientsScreenBinding(DataBindingComponent bindingComponent,View root) {
        // No id map is needed because every view comes from a tag or the include.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includes, null));
    }

    private RecipientsScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,  
                
                ((com.att.android.tablet.attmessages.databinding.RecipientBoxBinding) bindings[1]));
        ((RelativeLayout) bindings[0]).setTag(null); 
        if(this.recipientBox != null) {
            // setContainedBinding routes the child's rebind requests through this parent.
            setContainedBinding(this.recipientBox);
        }

        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
   
    @Override
    public final void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
        // The local word is cleared first; the child then runs its own pending bindings.
        executeBindingsOn(this.recipientBox);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The child is asked only when the local word is clear.
        if(this.recipientBox.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 0x2L;
        }
        // The child is invalidated before requestRebind, so the scheduled pass finds it dirty too.
        this.recipientBox.invalidateAll();
        requestRebind();
    }
    
}
