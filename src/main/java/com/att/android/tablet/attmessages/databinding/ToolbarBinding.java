/*
 * Binds a toolbar layout of four slots: a root RelativeLayout and three ImageViews found by the
 * ids create_new_message_button, search_button and menu_button. No values are bound, so
 * executeBindings only clears the dirty word. invalidateAll still sets 0x1 and schedules a pass,
 * and hasPendingBindings stays true until that pass runs.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.att.android.tablet.attmessages.R;

public final class ToolbarBinding extends ToolbarBindingBase {
    
    public static final SparseIntArray viewIds;
    
    public long dirtyFlags =  -1;
    static {
        viewIds = new SparseIntArray();
        // Slots 1 to 3 are filled only through this id map, since those views carry no binding
        // tags.
        viewIds.put(R.id.create_new_message_button, 1);
        viewIds.put(R.id.search_button, 2);
        viewIds.put(R.id.menu_button, 3);
    }
    
    public ToolbarBinding(DataBindingComponent bindingComponent,View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, viewIds));
    }

    private ToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base receives no views; the three ImageViews below are cast into locals and not
        // kept.
        super(bindingComponent, root);

        ImageView createNewMessageButton = ((ImageView) bindings[1]);

        ImageView menuButton = ((ImageView) bindings[3]);

        ImageView searchButton = ((ImageView) bindings[2]);

        ((RelativeLayout) bindings[0]).setTag(null); 
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
   
    @Override
    public final void executeBindings() {
        // Clearing the word is the whole pass, since nothing in this layout is bound.
        synchronized(this) {
            this.dirtyFlags = 0;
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
        // requestRebind schedules the pass that clears the flag set just above.
        requestRebind();
    }
    
}
