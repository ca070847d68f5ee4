package com.att.android.tablet.attmessages.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import com.att.android.tablet.attmessages.R;

/**
 * Binds a screen whose only content is the recipient box include in slot 1.
 */
public final class RecipientsScreenBinding extends RecipientBoxContainerBase {
    
    /**
     * Sized 2, matching the slot count handed to v in the constructor.
     */
    public static final ViewDataBinding.c includes = new ViewDataBinding.c(2);
    
    public long dirtyFlags =  -1;
    static {
        // Slot 1 goes with recipient_box_layout under slot 0.
        includes.a(0, new String[] {"recipient_box_layout"}, new int[] {1}, new int[] {R.layout.recipient_box_layout});
    }
    
    public RecipientsScreenBinding(androidx.databinding.b bindingComponent,View root) {
        this(bindingComponent, root, ViewDataBinding.v(bindingComponent, root, 2, includes, null));
    }

    private RecipientsScreenBinding(androidx.databinding.b bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root,  
                
                ((com.att.android.tablet.attmessages.databinding.RecipientBoxBinding) bindings[1]));
        ((RelativeLayout) bindings[0]).setTag(null); 
        if(this.recipientBox != null) {
            // Set only when slot 1 is non-null.
            this.recipientBox.O = this;
        }

        root.setTag(R.id.dataBinding, this);
        t();
    }
   
    @Override
    public final void p() {
        synchronized(this) {
            // Flags are cleared unread; all work is passed to the include.
            this.dirtyFlags = 0;
        }
        this.recipientBox.q();
    }

    @Override
    public final boolean s() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if(this.recipientBox.s()) {
            return true;
        }
        return false;
    }

    @Override
    public final void t() {
        synchronized(this) {
            // Bit 0x2 is never read by p; it only makes s report true.
            this.dirtyFlags = 0x2L;
        }
        this.recipientBox.t();
        // Runs after the include has been marked.
        w();
    }
    
}
