package com.att.encore.views;

/**
 * Interface that is notified when the user selects an item.
 */
public interface OnItemSelectionListener {
    /**
     * Receives the id of the item the user selected.
     */
    void onItemSelected(long id);
}
