/*
 * Pages items from a DataProvider into fixed-size tiles loaded by a TileLoader and keeps a sliding
 * window of tiles around the rows being drawn. setDataProvider marks existing windows stale and
 * loads a count-only tile. When notifyTileLoaded receives it, it picks a target position and
 * builds a new window, flagging the tile that holds that position. That tile's arrival swaps the
 * new window in and refreshes the list. As rows are drawn, getView shifts the window through
 * adjustWindow, dropping tiles at one end and loading fresh ones at the other. Deactivated tiles
 * are ignored when their loads finish.
 */
package com.att.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.att.logger.Log;

public class SmartAdapter<Item> extends BaseAdapter {
	private static final String TAG = "SmartAdapter";
	/**
	 * Pass as jumpPosition to land on the last item once the count is known.
	 */
	public static final int JUMP_TO_LAST_POSITION = -1;
	
	private TileLoader<Item> tileLoader;
	private DataProvider<Item> dataProvider;
	private ViewProvider<Item> viewProvider;
	private ListView listView;
	private int tilesPerWindow;
	private int itemsPerTile;
	private int itemsPerWindow;
	private int centerTileIndex;
	private Tile<Item> justGetCountTile;
	private ItemsWindow<Item> currentWindow;
	/**
	 * Window being loaded but not yet shown; it replaces currentWindow when its flagged tile
	 * loads.
	 */
	private ItemsWindow<Item> newWindow;
	private boolean jumpMode;
	private int jumpPosition;
	/**
	 * Holds only the latest request made while newWindow is loading; an earlier one is
	 * overwritten.
	 */
	private SetDataProviderRequest<Item> pendingSetDataProviderRequest;
	
	public SmartAdapter(ListView lv) {
		listView = lv;
		// With the defaults, 2 buffer tiles on each side plus a center give 5 tiles of 10 items,
		// or 50 items per window, centered on tile 2.
		tilesPerWindow = getNumBufferTiles()*2+1;
		itemsPerTile = getNumItemsPerTile();
		itemsPerWindow = itemsPerTile*tilesPerWindow;
		centerTileIndex = getNumBufferTiles();
		createTileLoader();
	}
	
	public void setDataProvider(DataProvider<Item> provider, boolean jump, int jumpPosition) {
		//if currently switching ItemWindows, pend the change request until done
		if (newWindow != null && !newWindow.stale) {
			pendingSetDataProviderRequest = new SetDataProviderRequest<Item>();
			pendingSetDataProviderRequest.provider = provider;
			pendingSetDataProviderRequest.jump = jump;
			pendingSetDataProviderRequest.jumpPosition = jumpPosition;
		} else {
			dataProvider = provider;
			pendingSetDataProviderRequest = null;
			
			// Stale windows and inactive tiles make any loads still running for the old provider
			// get ignored.
			deactivateItemWindows();
			
			if (jump) {
				jumpMode = true;
				this.jumpPosition = jumpPosition;
			}
			
			loadJustGetCountTile();
		}
	}
	
	public void setDataProvider(DataProvider<Item> provider) {
		setDataProvider(provider, false, 0);
	}
	
	public DataProvider<Item> getDataProvider() {
		return dataProvider;
	}
	
	public void setViewProvider(ViewProvider<Item> provider) {
		viewProvider = provider;
	}
	
	public ViewProvider<Item> getViewProvider() {
		return viewProvider;
	}
	
	protected int getNumItemsPerTile() {
		return 10;
	}
				
	protected int getNumBufferTiles() {
		return 2;
	}
	
	public Item getItemAt(int ind) {
		Item result = null;
		
		// Returns null outside the window or while the tile is loading. Example: with
		// firstItemIndex 20 and ind 47, the offset 27 maps to tile 2, item 7.
		if (currentWindow != null) {
			int index = ind;
			if (index >= currentWindow.firstItemIndex) {
				index -= currentWindow.firstItemIndex;
				if (index < itemsPerWindow) {
					int tileIndex = index / itemsPerTile;
					int itemInTileIndex = index % itemsPerTile;
					Tile<Item> tile = currentWindow.tiles[tileIndex];
					
					if (tile != null) {
						if (!tile.isLoaded) {
							// Flags the tile so the list is refreshed once its data arrives.
							tile.shouldRefreshList = true;
						} else {
							result = tile.items[itemInTileIndex];
						}
					}
				}
			}
		}
		
		return result;
	}

	private Tile<Item> createTile() {
		Tile<Item> result = new Tile<Item>();
		// A generic array cannot be created directly, so an Object array is cast.
		result.items = (Item[])new Object[itemsPerTile];
		return result;
	}
	
	private ItemsWindow<Item> createNewWindow(int startInd) {
		ItemsWindow<Item> result = new ItemsWindow<Item>();
		int startIndex = startInd;
		result.firstItemIndex = startIndex;
		result.tiles = (Tile<Item>[])new Tile[tilesPerWindow];
		int size = result.tiles.length;
		// Tiles cover consecutive ranges: a start of 20 gives tiles at 20, 30, 40, 50 and 60.
		for (int i=0; i<size; i++) {
			Tile<Item> tile = createTile();
			tile.firstItemIndex = startIndex;
			result.tiles[i] = tile;
			startIndex += itemsPerTile;
		}
		
		return result;
	}
	
	private void switchToNewWindow() {
		// A window made stale by a newer provider is not shown.
		if (newWindow != null && !newWindow.stale) {
			currentWindow = newWindow;
			newWindow = null;
		} else {
           Log.i(TAG,"stale new window, not switching...");
		}
	}
	
	private void adjustWindow(int index) {
		// Scrolling is suspended while a jump is pending, since the target window is still being
		// built.
		if (!jumpMode) {
			ItemsWindow<Item> window = currentWindow;
			if (window.stale) {
				window = newWindow;
			}
			if (window != null && !window.stale) {
			   // Aims to keep the drawn row in the center tile. Example: index 75 gives tile 7
			   // minus 2 = 5; a window starting at 20 (tile 2) scrolls by 3.
			   int newTileIndex = index/itemsPerTile - centerTileIndex;
			   if (newTileIndex < 0) {
				   newTileIndex = 0;
			   }
			   int oldTileIndex = window.firstItemIndex/itemsPerTile;
			   int distance = newTileIndex - oldTileIndex;
			   if (distance != 0) {
				  scrollWindow(window, distance); 
			   }
			}
		}
	}
	
	private void scrollWindow(ItemsWindow<Item> window, int amount) {
		if (amount != 0) {
			boolean shouldClearWindow = false;
			int amountItems = amount * itemsPerTile;
			if (amount > 0) {
				// A shift of a whole window or more shares no tiles with the old one, so
				// everything is rebuilt.
				if (amount >= tilesPerWindow) {
					shouldClearWindow = true;
				} else {
					// Example with 5 tiles from 20 and amount 2: tiles at 20 and 30 are dropped,
					// 40 to 60 move to slots 0 to 2, firstItemIndex becomes 40, and new tiles load
					// at 70 and 80.
					for (int tileIndex=0; tileIndex<amount; tileIndex++) {
						Tile<Item> tile = window.tiles[tileIndex];
						// Inactive tiles are ignored by notifyTileLoaded, so their pending loads
						// are discarded.
						tile.isActive = false;
					}
					for (int tileIndex=amount; tileIndex<tilesPerWindow; tileIndex++) {
						Tile<Item> tile = window.tiles[tileIndex];
						window.tiles[tileIndex-amount] = tile;
					}
					int start = tilesPerWindow - amount;
					int newFirstItemIndex = window.firstItemIndex + amountItems;
					window.firstItemIndex = newFirstItemIndex;
				    newFirstItemIndex += itemsPerTile*start;
					for (int tileIndex=start; tileIndex<tilesPerWindow; tileIndex++) {
						Tile<Item> tile = createTile();
						tile.isActive = true;
						tile.firstItemIndex = newFirstItemIndex;
						window.tiles[tileIndex] = tile;
						loadTile(tile);
						newFirstItemIndex += itemsPerTile;
					}
				}
			} else {
				int absAmount = -amount;
				if (absAmount >= tilesPerWindow) {
					shouldClearWindow = true;
				} else {
					// Backward shift mirrors the forward one: the last absAmount tiles are
					// dropped, the rest move right, and new tiles fill the front starting at the
					// new firstItemIndex.
					int start = tilesPerWindow - absAmount;
					for (int tileIndex = start; tileIndex<tilesPerWindow; tileIndex++) {
						Tile<Item> tile = window.tiles[tileIndex];
						tile.isActive = false;
					}
					// Copies from the end downward so no tile is overwritten before it has been
					// moved.
					for (int tileIndex=tilesPerWindow-1; tileIndex >= absAmount; tileIndex--) {
						Tile<Item> tile = window.tiles[tileIndex-absAmount];
						window.tiles[tileIndex] = tile;
					}
					int newFirstItemIndex = window.firstItemIndex + amountItems;
					window.firstItemIndex = newFirstItemIndex;
					for (int tileIndex=0; tileIndex<absAmount; tileIndex++) {
						Tile<Item> tile = createTile();
						tile.isActive = true;
						tile.firstItemIndex = newFirstItemIndex;
						window.tiles[tileIndex] = tile;
						loadTile(tile);
						newFirstItemIndex += itemsPerTile;
					}					
				}
			}
			
			if (shouldClearWindow) {
				for (int tileIndex=0; tileIndex<tilesPerWindow; tileIndex++) {
					Tile<Item> tile = window.tiles[tileIndex];
					tile.isActive = false;
				}
				int newFirstItemIndex = window.firstItemIndex + amountItems;
				window.firstItemIndex = newFirstItemIndex;
				for (int tileIndex=0; tileIndex<tilesPerWindow; tileIndex++) {
					Tile<Item> tile = createTile();
					tile.isActive = true;
					tile.firstItemIndex = newFirstItemIndex;
					window.tiles[tileIndex] = tile;
					loadTile(tile);
					newFirstItemIndex += itemsPerTile;
				}				
			}
		}
	}
	
	private void loadTile(Tile<Item> tile) {
		if (tileLoader != null) {
			tileLoader.loadTile(tile);
		}
	}
	
	private void loadJustGetCountTile() {
		// Deactivates any earlier count tile so a late result from it cannot trigger a second
		// window.
		if( justGetCountTile != null )
		{
			justGetCountTile.isActive=false;
			justGetCountTile=null;
		}		

		Tile<Item> tile = new Tile<Item>();
		tile.firstItemIndex = Tile.JUST_GET_COUNT;
		tile.isActive = true;
		loadTile(tile);	
		justGetCountTile=tile;
	}
	
	private void createTileLoader() {
		if (tileLoader == null) {
			tileLoader = new TileLoader<Item>(this);
			tileLoader.execute();
		}
	}
	
	private void terminateTileLoader() {
		if (tileLoader != null) {
			// The field is cleared before the wakeup, so notifyTileLoaded stops accepting tiles
			// from the old loader at once.
			TileLoader<Item> saved = tileLoader;
			tileLoader = null;
			saved.wakeup();
		}
	}
	
	private void deactivateItemWindows() {
		deactivateWindow(currentWindow);
		deactivateWindow(newWindow);
	}
	
	private void deactivateWindow(ItemsWindow<Item> window) {
		// The stale check makes repeat calls harmless, and a stale window is never made active
		// again.
		if (window != null && !window.stale) {
		    for (int i=0; i<tilesPerWindow; i++) {
			   Tile<Item> tile = window.tiles[i];
			   tile.isActive = false;
		    }
		    window.stale = true;
		}
	}
	
	private void loadNewWindow(int lastVisible) {
		// Rounds down to a tile boundary and centers it. Example: lastVisible 47 gives 40 and a
		// start of 20; lastVisible 5 gives 0 and a start clamped to 0.
		final int lastNormal = (lastVisible/itemsPerTile)*itemsPerTile;
		int newFirstIndex = lastNormal - centerTileIndex*itemsPerTile;
		if (newFirstIndex < 0) {
			newFirstIndex = 0;
		}
		newWindow = createNewWindow(newFirstIndex);
		final int size = newWindow.tiles.length;
		for (int i=0; i<size; i++) {
			Tile<Item> tile = newWindow.tiles[i];
			tile.isActive = true;
			// Only the tile holding the target position triggers the switch and refresh, so the
			// list is not redrawn until that tile's items exist.
			if (tile.firstItemIndex == lastNormal) {
				tile.shouldRefreshList = true;
			}
			loadTile(tile);
		}
	}
	
	public void notifyTileLoaded(Tile<Item> tile) {
		// Tiles from a detached loader or from a deactivated window are dropped here.
		if (tileLoader != null && tile.isActive) {
			tile.isLoaded = true;
			
			if (tile.firstItemIndex == Tile.JUST_GET_COUNT) {
				//create new window
				final int totalCount = tileLoader.getNumItemsInCursor();
				int newPosition;
				if (jumpMode) {
					if (jumpPosition == JUMP_TO_LAST_POSITION) {
						newPosition = totalCount-1;
					} else {
						newPosition = jumpPosition;
					}
				} else {
					int lastVisible = listView.getLastVisiblePosition();
					if (lastVisible < 0) {
						if (listView.isStackFromBottom()) {
							newPosition = totalCount-1;
						} else {
							newPosition = 0;
						}
					} else {
						newPosition = lastVisible;
					}
				}
				// With a total count of 0, the position first stays 0 and then becomes -1.
				// loadNewWindow rounds -1 to tile 0, so an empty result still gets a window.
				if (newPosition < 0) {
					newPosition = 0;
				} else if (newPosition >= totalCount) {
					newPosition = totalCount - 1;
				}
				loadNewWindow(newPosition);
			} else if (tile.shouldRefreshList) {
				//we are interested in this tile, so refresh list
	      ItemsWindow<Item> window = currentWindow;
	      // The first flagged tile of a new window installs it when nothing live is shown.
	      if (window == null || window.stale) {
	      	switchToNewWindow();
	      }
					if (currentWindow != null) {
					currentWindow.totalCount = tileLoader.getNumItemsInCursor();
				   { notifyDataSetChanged(); }
				   // The jump is applied once, after the first refresh, and then turns window
				   // scrolling back on.
				   if(jumpMode) {
				   		if(jumpPosition == JUMP_TO_LAST_POSITION){
				   			jumpPosition = currentWindow.totalCount - 1;
				   		}
				   		listView.setSelection(jumpPosition);
				   		jumpMode = false;
				   }
				}
				// Apply any pending setDataProvider if applicable
				if (newWindow == null && pendingSetDataProviderRequest != null) {
					setDataProvider(pendingSetDataProviderRequest.provider, pendingSetDataProviderRequest.jump, pendingSetDataProviderRequest.jumpPosition);
					pendingSetDataProviderRequest = null;
				}
			}
		}
	}

	@Override
	public int getCount() {
		ItemsWindow<Item> window = currentWindow;
		// Stays 0 until a window has been switched in and given its count.
		return window == null ? 0 : window.totalCount;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ListView getListView() {
		return listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item may be null while its tile loads; the ViewProvider must handle that.
		Item item = getItemAt(position);
		View v = viewProvider.getView(item, position, convertView);
		// Runs after the view is built so the window follows the rows being drawn.
		adjustWindow(position);
		return v;
	}
	
	@Override
	public int getItemViewType(int position) {
		Item item = getItemAt(position);
		return viewProvider.getViewItemType(item);
	}
	
	@Override
	public int getViewTypeCount() {
		return viewProvider.getViewTypeCount();
	}
	
	public TileLoader<Item> getTileLoader() {
		return tileLoader;
	}
	
	public void onPause() {
		// Windows are deactivated first so that loads finishing during shutdown are ignored.
		deactivateItemWindows();
		terminateTileLoader();
	}

	public void onResume() {
		// Only restarts the loader; windows deactivated in onPause are not rebuilt until
		// setDataProvider is called again.
		createTileLoader();
	}
	
	private static class SetDataProviderRequest<Item>
	{
		public DataProvider<Item> provider;
		public boolean jump;
		public int jumpPosition;
	}
}
