/*
 * Holds one contiguous run of tiles, its starting item index, the total count, and a stale flag.
 */
package com.att.ui.adapters;

public class ItemsWindow<Item> {
	public int firstItemIndex;
	public int totalCount;
	public Tile<Item>[] tiles;
	public boolean stale;
}
