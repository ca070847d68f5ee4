package com.att.ui.adapters;

import android.view.View;

/**
 * Interface used to create View objects
 *
 * @param <Item> the object/item type for which we are creating View
 */
public interface ViewProvider<Item>
{
    
    /**
     * Method is used by the adapter to retrieve the number of different types
     * of views that will be returned by getView method.
     * 
     * @return count of types of views.
     */ 
    public int getViewTypeCount();
    
    /**
     * Method is used to identify view's Type, such it can be reused.
     * 
     * @param item Item
     * @return int the index (in the range 0 to getViewTypeCount) which
     * selects which different type of view to use.
     */
    public int getViewItemType(Item item);
    
    /**
     * Method called when view needs to be created or bounded
     * 
     * @param item for which View object should be created or bound 
     * @param position position of the item
     * @param view reference to the View being retrieved
     * @return bounded view
     */
    public View getView(Item item, int position, View view);

}
