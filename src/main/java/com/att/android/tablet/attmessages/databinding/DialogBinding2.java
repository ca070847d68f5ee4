/*
 * Binds a dialog layout of twelve slots: a root LinearLayout, ten TextViews and an OK button found
 * by id. Five of the TextViews go to ConversationBubbleBaseBinding2 and five more are kept as
 * fields here. After each full invalidation, executeBindings applies typeface code 19 to all ten
 * TextViews. Flags follow the same locked pattern: invalidateAll sets 0x1 and schedules a pass,
 * and executeBindings takes and clears them.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class DialogBinding2 extends ConversationBubbleBaseBinding2 {
    
    /**
     * Only the OK button is found by id, in slot 11; every other slot is filled from binding tags.
     */
    public static final SparseIntArray viewIds;
    
    /**
     * Pending-rebind bits under this object's lock; bit 0x1 gates all the typeface calls.
     */
    public long dirtyFlags =  -1;

    /**
     * TextViews from slots 2 and 6 to 9, which the base class does not hold, kept here so
     * executeBindings can style them.
     */
    public final TextView textView2;

    public final TextView textView6;

    public final TextView textView7;

    public final TextView textView8;

    public final TextView textView9;
    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.ok_button, 11);
    }
    
    public DialogBinding2(DataBindingComponent bindingComponent,View root) {
        // Twelve slots, index 0 to 11, with no included layouts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, viewIds));
    }

    private DialogBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base receives slots 10, 4, 5, 1 and 3 in that order, so the base constructor's
        // parameter order decides which view becomes topLeftText, topRightText, leftView,
        // rightView and bottomView.
        super(bindingComponent, root,  
                
                ((TextView) bindings[10]),
                
                ((TextView) bindings[4]),
                 
                ((TextView) bindings[5]),
                
                ((TextView) bindings[1]),
                 
                ((TextView) bindings[3]));
        // The OK button is only cast, never stored or styled; executeBindings leaves its typeface
        // untouched.
        Button okButton = ((Button) bindings[11]);

        this.topLeftText.setTag(null); 
        ((LinearLayout) bindings[0]).setTag(null); 
        this.textView2 = ((TextView) bindings[2]);
        this.textView2.setTag(null); 
        this.textView6 = ((TextView) bindings[6]);
        this.textView6.setTag(null); 
        this.textView7 = ((TextView) bindings[7]);
        this.textView7.setTag(null); 
        this.textView8 = ((TextView) bindings[8]);
        this.textView8.setTag(null); 
        this.textView9 = ((TextView) bindings[9]);
        this.textView9.setTag(null); 
        this.topRightText.setTag(null); 
        ((TextView) this.leftView).setTag(null); 
        ((TextView) this.rightView).setTag(null); 
        ((TextView) this.bottomView).setTag(null); 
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
        // With bit 0x1 set, all ten TextViews get code 19; with it clear, a pass changes nothing.
        if ((dirtyFlags & 0x1L) != 0) {
            
                
                FontBindingAdapter.bindTypeface(19, this.topLeftText);
                
                
                FontBindingAdapter.bindTypeface(19, this.textView2);
                
                
                FontBindingAdapter.bindTypeface(19, this.textView6);
                
                
                FontBindingAdapter.bindTypeface(19, this.textView7);
                
                
                FontBindingAdapter.bindTypeface(19, this.textView8);
                
                
                FontBindingAdapter.bindTypeface(19, this.textView9);
                
                
                FontBindingAdapter.bindTypeface(19, this.topRightText);
                
                
                FontBindingAdapter.bindTypeface(19, (TextView) this.leftView);
                
                
                FontBindingAdapter.bindTypeface(19, (TextView) this.rightView);
                
                
                FontBindingAdapter.bindTypeface(19, (TextView) this.bottomView);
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
        // The flag is set under the lock before requestRebind, so the scheduled pass sees it.
        requestRebind();
    }
    
}
