/*
 * Holds the state shared by filter bar fragments: the active conversation filter, an edit-mode
 * flag and a list of marked conversation ids. The host activity is captured in onAttach as the
 * IConversationSplitScreen callback, and finish, setTitle and clearNotification forward to it.
 * applyFilter hands the new option to the changeFilter hook before recording it, while the filter
 * and edit-mode hooks are empty here for subclasses to fill. The marked id list is created lazily,
 * so it stays null until the first add or set.
 */
package com.att.ui.screen;

import android.app.Activity;

import com.att.logger.Log;
import com.att.platform.encore.EncorePlatformFragment;
import com.att.ui.utils.ConversationFilterOption;

import java.util.ArrayList;

/**
 * Base class for the filter bar fragments.
 */
public class AbstractFilterBarFragment extends EncorePlatformFragment {
	private static final String TAG = "AbstractConversationView";
	/**
	 * Starts on the all-conversations filter until applyFilter changes it.
	 */
	protected ConversationFilterOption currentFilterOption = ConversationFilterOption.ConversationFilterTypeAll;
	protected boolean isEditMode = false;
	// Call back method
	protected IConversationSplitScreen conversationSplitScreen;
	protected ArrayList<Long> markedItemIds;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IConversationSplitScreen; any other host makes this
		// cast throw ClassCastException.
		conversationSplitScreen = (IConversationSplitScreen) activity;
	}

	protected void changeFilter(ConversationFilterOption value){
		//implement in sub-classes
	}

	public ConversationFilterOption getCurrentFilterOption() {
		return currentFilterOption;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "In onResume");
	}
	
	public void applyFilter(ConversationFilterOption filterOption) {
		// changeFilter runs before the field is updated, so inside the hook currentFilterOption
		// still holds the previous option.
		changeFilter(filterOption);
		currentFilterOption = filterOption;
	}
	/**
	 * Sub class can override if required
	 * @param filterOption
	 */
	protected void clearNotification(int filterOption) {
		// Skips the callback when the fragment has not been attached yet.
		if(conversationSplitScreen != null) {
			conversationSplitScreen.notifyClearNotification(filterOption);
		}
	}
	
	public void addMarkedItem(long id) {
		if(markedItemIds == null) {
			markedItemIds = new ArrayList<Long>();
		}
		// Keeps ids unique: adding 5 twice leaves a single entry.
		if(!markedItemIds.contains(id)) {
			markedItemIds.add(id);
		}
	}

	public void removeMarkedItem(long convId) {
		if(markedItemIds != null) {
			// The long argument is boxed, so this removes the matching id by value, not the
			// element at that index.
			markedItemIds.remove(convId);
		}
	}

	protected void clearMarkedItems() {
		if(markedItemIds != null) {
			markedItemIds.clear();
		}
	}
	public boolean isMarked(long convId) {
		if(markedItemIds == null) {
			return false;
		}
		return markedItemIds.contains(convId);
		
	}
	
	protected void setMarkedItems(ArrayList<Long> markedItems) {
		// A null argument leaves the current marks untouched; otherwise the list's contents are
		// replaced by those of the given list.
		if(markedItems != null) {
			if(markedItemIds == null) {
				markedItemIds = new ArrayList<Long>();
			}
			markedItemIds.clear();
			markedItemIds.addAll(markedItems);
		}
	}
	
	public ArrayList<Long> getMarkedItems() {
		// Returns the live list, or null before any id has been added or set.
		return markedItemIds;
	}

	public int getMarkedItemsCount() {
		return markedItemIds == null ? 0 : markedItemIds.size();
	}

	public void activateEditMode() {
		// Implemented in the fragment
	}

	public void deactivateEditMode() {
		// Implemented in the fragment
	}

	public void finish() {
		// Unlike clearNotification there is no null check, so this needs onAttach to have run.
		conversationSplitScreen.finishActivity();
	}

	protected void setTitle() {
		conversationSplitScreen.setTitle(false);
	}

    public boolean isEditMode() {
        return isEditMode;
    }
}
