/*
 * Binds a messages pane of ten slots: a root LinearLayout, a container LinearLayout, two
 * TextViews, an included reply_bar child binding and five id-mapped views kept only as locals.
 * ContactInfoBaseBinding holds the container, the two texts and the reply bar, which it stores as
 * actionView. The local dirty bit is 0x2, and invalidateAll also invalidates the reply bar.
 * executeBindings applies typeface code 19 to both texts and then runs the reply bar's bindings.
 * hasPendingBindings reports pending work when either level is dirty.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.att.android.tablet.attmessages.R;
import com.att.utils.FontBindingAdapter;

public final class MessagesBinding extends ContactInfoBaseBinding {
    
    /**
     * Ten slots; slot 3, the container LinearLayout, includes reply_bar, whose binding goes into
     * slot 4.
     */
    public static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(10);
    
    /**
     * Maps layout ids to slots 5 through 9 for the views that carry no binding tag.
     */
    public static final SparseIntArray viewIds;
    
    // Pending rebind bits; -1 marks everything dirty until the first pass.
    public long dirtyFlags =  -1;
    static {
        // The include is keyed to slot 3, so reply_bar must stay nested inside the container view
        // rather than directly under the root.
        includes.setIncludes(3, new String[] {"reply_bar"}, new int[] {4}, new int[] {R.layout.reply_bar});
        viewIds = new SparseIntArray();
        viewIds.put(R.id.Messages, 5);
        viewIds.put(R.id.conversationList, 6);
        viewIds.put(R.id.listcover_thread, 7);
        viewIds.put(R.id.loadingBar, 8);
        viewIds.put(R.id.loading_gauge, 9);
    }
    
    public MessagesBinding(DataBindingComponent bindingComponent,View root) {
        // The layout's views are mapped once and handed on to the binding constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includes, viewIds));
    }

    private MessagesBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 holds the child binding that mapBindings inflated for the reply_bar include, not
        // a plain View.
        super(bindingComponent, root,  
                
                ((LinearLayout) bindings[3]),
                
                ((TextView) bindings[1]),
                 
                ((TextView) bindings[2]),
                
                ((ItemBaseBinding) bindings[4]));
        // These id-mapped views are only cast into locals; a cast throws if the layout's view type
        // changes.
        FrameLayout messagesBox = ((FrameLayout) bindings[5]);

        RecyclerView conversationList = ((RecyclerView) bindings[6]);

        ImageView listcoverThread = ((ImageView) bindings[7]);

        LinearLayout spinnerBox = ((LinearLayout) bindings[8]);

        ImageView spinnerGauge = ((ImageView) bindings[9]);

        ((LinearLayout) this.container).setTag(null); 
        this.primaryText.setTag(null); 
        this.secondaryText.setTag(null); 
        ((LinearLayout) bindings[0]).setTag(null); 
        // The reply bar is read back from the base's actionView and registered as a child, so its
        // rebind requests go through this binding.
        ViewDataBinding replyBar = (ItemBaseBinding) this.actionView;
        if(replyBar != null) {
            setContainedBinding(replyBar);
        }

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
        // Only bit 0x2, set by invalidateAll, gates the two typeface calls.
        if ((dirtyFlags & 0x2L) != 0) {
            
                
                FontBindingAdapter.bindTypeface(19, this.primaryText);
                
                
                FontBindingAdapter.bindTypeface(19, this.secondaryText);
        }
        // The child's bindings run on every pass, whether or not any local bit was set.
        executeBindingsOn((ItemBaseBinding) this.actionView);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The child is asked only when the local word is clear.
        if(((ItemBaseBinding) this.actionView).hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // 0x2 is the only local bit.
            this.dirtyFlags = 0x2L;
        }
        ((ItemBaseBinding) this.actionView).invalidateAll();
        requestRebind();
    }
}
