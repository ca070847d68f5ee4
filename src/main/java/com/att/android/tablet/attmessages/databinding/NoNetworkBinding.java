/*
 * Binds a no-network layout of five slots: a root RelativeLayout, two TextViews passed to
 * TwoTextBindingBase, and an inner LinearLayout and ImageView found by id and kept only as locals.
 * A full invalidation sets bit 0x1 and schedules a rebind. That pass then applies typeface code 19
 * to both texts and clears the flags under the lock.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class NoNetworkBinding extends TwoTextBindingBase {
    
    public static final SparseIntArray viewIds;
    
    public long dirtyFlags =  -1;
    static {
        // Maps layout ids to slots 3 and 4; slots 1 and 2 come from binding tags.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.lay_no_network, 3);
        viewIds.put(R.id.imageView1, 4);
    }
    
    public NoNetworkBinding(DataBindingComponent bindingComponent,View root) {
        // Five slots with no includes.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, viewIds));
    }

    private NoNetworkBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // TwoTextBindingBase takes the root first and the binding component last; slot 1 becomes
        // leftText and slot 2 becomes rightText.
        super(root, 
                
                ((TextView) bindings[1]), 
                
                ((TextView) bindings[2]),
                bindingComponent);
        // Cast only; a cast throws if the layout's view type changes.
        ImageView imageView1 = ((ImageView) bindings[4]);

        LinearLayout layNoNetwork = ((LinearLayout) bindings[3]);

        ((RelativeLayout) bindings[0]).setTag(null); 
        this.leftText.setTag(null); 
        this.rightText.setTag(null); 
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
        // Bit 0x1 comes only from invalidateAll, so both typefaces are applied once per full
        // invalidation.
        if ((dirtyFlags & 0x1L) != 0) {
            
                
                FontBindingAdapter.bindTypeface(19, this.leftText);
                
                
                FontBindingAdapter.bindTypeface(19, this.rightText);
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
