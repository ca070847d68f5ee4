/*
 * Binds a welcome screen of sixteen slots: a root LinearLayout, twelve text views including an
 * action Button, and a logo ImageView and two info containers found by id. Eleven of the text
 * views go to InfoBindingBase and one more is kept here. After a full invalidation,
 * executeBindings sets each text view's typeface with one of three codes. Code 19 goes to
 * headerText, detailText and infoText1, code 20 to actionButton, and code 21 to textView9,
 * subHeaderText and infoText2 to infoText7.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class WelcomeBinding extends InfoBindingBase {
    
    /**
     * Maps layout ids to slots 13 to 15; slots 1 to 12 come from binding tags.
     */
    public static final SparseIntArray viewIds;
    
    public long dirtyFlags =  -1;

    /**
     * TextView from slot 9, the only text slot InfoBindingBase does not take.
     */
    public final TextView textView9;
    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.welcome_fragment_logo, 13);
        viewIds.put(R.id.info_container_1, 14);
        viewIds.put(R.id.info_container_2, 15);
    }
    
    public WelcomeBinding(DataBindingComponent bindingComponent,View root) {
        // Sixteen slots, index 0 to 15, with no includes.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, null, viewIds));
    }

    private WelcomeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot-to-field order: 10 headerText, 11 subHeaderText, 12 detailText, 7 actionButton, 8
        // infoText1, 2 to 6 infoText2 to infoText6, and 1 infoText7.
        super(bindingComponent, root,  
                
                ((TextView) bindings[10]), 
                
                ((TextView) bindings[11]), 
                
                ((TextView) bindings[12]), 
                
                ((Button) bindings[7]), 
                
                ((TextView) bindings[8]), 
                
                ((TextView) bindings[2]), 
                
                ((TextView) bindings[3]), 
                
                ((TextView) bindings[4]), 
                
                ((TextView) bindings[5]), 
                
                ((TextView) bindings[6]), 
                
                ((TextView) bindings[1]));
        // Cast only and not kept; a cast throws if the layout's view type changes.
        LinearLayout infoContainer1 = ((LinearLayout) bindings[14]);

        LinearLayout infoContainer2 = ((LinearLayout) bindings[15]);

        ImageView welcomeFragmentLogo = ((ImageView) bindings[13]);

        ((LinearLayout) bindings[0]).setTag(null); 
        this.textView9 = ((TextView) bindings[9]);
        this.textView9.setTag(null); 
        this.headerText.setTag(null); 
        this.subHeaderText.setTag(null); 
        this.detailText.setTag(null); 
        this.actionButton.setTag(null); 
        this.infoText1.setTag(null); 
        this.infoText2.setTag(null); 
        this.infoText3.setTag(null); 
        this.infoText4.setTag(null); 
        this.infoText5.setTag(null); 
        this.infoText6.setTag(null); 
        this.infoText7.setTag(null); 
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
        // Bit 0x1 comes only from invalidateAll; for example, after construction flags is 0x1, so
        // all twelve typeface calls run, and the next pass sees 0 and skips them.
        if ((dirtyFlags & 0x1L) != 0) {
            
                
                FontBindingAdapter.bindTypeface(21, this.textView9);
                
                
                FontBindingAdapter.bindTypeface(19, this.headerText);
                
                
                FontBindingAdapter.bindTypeface(21, this.subHeaderText);
                
                
                FontBindingAdapter.bindTypeface(19, this.detailText);
                
                
                // The action Button is the only view given code 20.
                FontBindingAdapter.bindTypeface(20, this.actionButton);
                
                
                FontBindingAdapter.bindTypeface(19, this.infoText1);
                
                
                FontBindingAdapter.bindTypeface(21, this.infoText2);
                
                
                FontBindingAdapter.bindTypeface(21, this.infoText3);
                
                
                FontBindingAdapter.bindTypeface(21, this.infoText4);
                
                
                FontBindingAdapter.bindTypeface(21, this.infoText5);
                
                
                FontBindingAdapter.bindTypeface(21, this.infoText6);
                
                
                FontBindingAdapter.bindTypeface(21, this.infoText7);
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
