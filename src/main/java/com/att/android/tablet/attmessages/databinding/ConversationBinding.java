/*
 * Binds a conversation screen of eleven slots: a root LinearLayout, a ViewFlipper, three included
 * child bindings and several views found by id that are cast but not kept. It has no expressions
 * of its own. Its work is to join the included action bar and the two title bindings into one
 * tree. The constructor registers each child with setContainedBinding before the first
 * invalidateAll. After that, invalidateAll, hasPendingBindings and executeBindings each handle the
 * local flag word and then fan out to the three children.
 */
package com.att.android.tablet.attmessages.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.att.android.tablet.attmessages.R;

public final class ConversationBinding extends ViewFlipperBindingBase {
    
    /**
     * Sized to the eleven binding slots; the static block fills the include entries for slots 0
     * and 1.
     */
    public static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(11);
    
    /**
     * Maps layout ids to slots 2 and 6 through 10, so mapBindings can place views that carry no
     * binding tag.
     */
    public static final SparseIntArray viewIds;
    
    /**
     * Local dirty word; only 0x4 is ever set here, and the code tests only whether the word is
     * nonzero, never single bits.
     */
    public long dirtyFlags =  -1;

    /**
     * Child binding for the action_bar_layout include, taken from slot 3.
     */
    public final ActionBarBaseBinding actionBarBinding;
    static {
        // The root view in slot 0 includes action_bar_layout, and its binding goes into slot 3.
        includes.setIncludes(0, new String[] {"action_bar_layout"}, new int[] {3}, new int[] {R.layout.action_bar_layout});
        // The view in slot 1, the ViewFlipper, includes thread_title into slot 4 and
        // new_message_thread_title into slot 5.
        includes.setIncludes(1, new String[] {"thread_title", "new_message_thread_title"}, new int[] {4, 5}, new int[] {R.layout.thread_title, R.layout.new_message_thread_title});
        viewIds = new SparseIntArray();
        viewIds.put(R.id.threadTitle_multi_select_inclde, 2);
        viewIds.put(R.id.fragmentsWraperLayout, 6);
        viewIds.put(R.id.threadsList, 7);
        viewIds.put(R.id.area_messages_display, 8);
        viewIds.put(R.id.messagesList, 9);
        viewIds.put(R.id.edit_text_bottom_line, 10);
    }
    
    public ConversationBinding(DataBindingComponent bindingComponent,View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, viewIds));
    }

    private ConversationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 5, from new_message_thread_title, is the first binding argument and slot 4, from
        // thread_title, the second; the base stores them as threadTitleBinding and
        // newMessageTitleBinding respectively.
        super(bindingComponent, root,  
                
                ((com.att.android.tablet.attmessages.databinding.RecipientBoxContainerBase) bindings[5]),
                
                ((com.att.android.tablet.attmessages.databinding.ThreadTitleBaseBinding) bindings[4]),
                
                ((ViewFlipper) bindings[1]));
        // These id-mapped views are only cast into locals; a cast throws ClassCastException if the
        // layout's view type changes.
        FrameLayout areaMessagesDisplay = ((FrameLayout) bindings[8]);

        View editTextBottomLine = ((View) bindings[10]);

        LinearLayout fragmentsWraperLayout = ((LinearLayout) bindings[6]);

        LinearLayout messagesList = ((LinearLayout) bindings[9]);

        View multiSelectLayout = ((View) bindings[2]);

        FrameLayout threadsList = ((FrameLayout) bindings[7]);

        this.actionBarBinding = ((ActionBarBaseBinding) bindings[3]);
        if(this.actionBarBinding != null) {
            // setContainedBinding makes the child send its rebind requests through this parent
            // instead of scheduling them on its own.
            setContainedBinding(this.actionBarBinding);
        }

        ((LinearLayout) bindings[0]).setTag(null); 
        if(this.threadTitleBinding != null) {
            setContainedBinding(this.threadTitleBinding);
        }

        if(this.newMessageTitleBinding != null) {
            setContainedBinding(this.newMessageTitleBinding);
        }

        this.contentFlipper.setTag(null); 
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
   
    @Override
    public final void executeBindings() {
        synchronized(this) {
            // Clearing the local word is the only local work, since this layout binds no values
            // itself.
            this.dirtyFlags = 0;
        }
        // Each child runs its own pending bindings, in the order action bar, new-message title,
        // thread title.
        executeBindingsOn(this.actionBarBinding);
        executeBindingsOn(this.newMessageTitleBinding);
        executeBindingsOn(this.threadTitleBinding);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Children are asked only when the local word is clear; any child with pending work makes
        // the whole tree pending.
        if(this.actionBarBinding.hasPendingBindings()) {
            return true;
        }
        if(this.newMessageTitleBinding.hasPendingBindings()) {
            return true;
        }
        if(this.threadTitleBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 0x4L;
        }
        // Children are invalidated before requestRebind, so the scheduled pass finds them dirty as
        // well.
        this.actionBarBinding.invalidateAll();
        this.newMessageTitleBinding.invalidateAll();
        this.threadTitleBinding.invalidateAll();
        requestRebind();
    }
    
}
