package com.att.ui.adapters;

/**
 * Class representing a single tile of data loaded by TileLoader
 */
public class Tile<Item>
{
    /**
     * special value for firstItemIndex indicating that this tile
     * will just be used to gather the total size of the database
     */
    public static final int JUST_GET_COUNT = -1;

    /*
     * used to ask provider data at that index
     */
    public int firstItemIndex;

    /*
     * reference to array of Items
     */
    public Item[] items;

    /**
     * when value is true the data for that tile has been loaded.
     */
    public boolean isLoaded;

    /*
     * flag which indicated if tile is active
     */
    public boolean isActive;

    /*
     * flag indicating if adapter should refresh list data.
     */
    public boolean shouldRefreshList;

}
