package com.att.ui.adapters;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.LinkedList;

/*
 * Background task loading tiles of data. Each call to loadTile puts
 * a TileLoadJob in this task's queue, which is processed in the
 * background and reported back to the adapter.
 */
public class TileLoader<Item> extends AsyncTask<Void, Tile<Item>, Void>
{

    /*
     * private queue member holding jobs to be run
     */
    private LinkedList<TileLoadJob<Item>> queue;

    /**
     * lock object used for synchronizing access to queue
     */
    private Object lock = new Object();

    /**
     * Cursor, provider and count are used only from the background thread.
     */
    private SmartAdapter<Item> adapter;
    private Cursor cursor;
    private DataProvider<Item> dataProvider;
    private int numItemsInCursor;


    public TileLoader(SmartAdapter<Item> adapter)
    {
        this.adapter = adapter;
        this.queue = new LinkedList<TileLoadJob<Item>>();
    }

    /*
     * Creates and inserts a tile load job into this thread waiting queue
     */

    public void loadTile(Tile<Item> tile)
    {
        TileLoadJob<Item> job = new TileLoadJob<Item>();
        job.tile = tile;

        synchronized (lock)
        {
            // Jobs run in FIFO order. notify wakes the worker if it is waiting for work.
            queue.offer(job);
            lock.notify();
        }
    }

    /*
     * Wakes the waiting loader thread, so that it can check again whether
     * it is still the adapter's loader.
     */
    public void wakeup()
    {
        // Used when the adapter switches loaders, so an idle worker can see it is stale and exit.
        synchronized (lock)
        {
            lock.notify();
        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            runTileLoader();
        }
        finally
        {
            // make sure we do not leave the cursor unclosed.
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    /*
     * Defines thread's logic - reading job from queue and loading data
     */

    protected void runTileLoader()
    {
        while (true)
        {
            TileLoadJob<Item> job;
            boolean lastTileWasGetCount = false;
            synchronized (lock)
            {
                while (queue.isEmpty())
                {
                    // if cursor is taking up resources and it was last used
                    // with a tile, or the count() query then close it now
                    if (cursor != null &&
                        (!lastTileWasGetCount || numItemsInCursor == 0))
                    {
                        cursor.close();
                        cursor = null;
                    }
                    // Checked both before and after waiting, so a replaced loader exits without
                    // taking another job.
                    if (adapter.getTileLoader() != this)
                    {
                        return;
                    }
                    try
                    {
                        // Interrupts are ignored; the surrounding loop checks the queue again.
                        lock.wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
                    if (adapter.getTileLoader() != this)
                    {
                        return;
                    }
                }
                job = queue.poll();
            }

            if (job != null) {

                Tile<Item> tile = job.tile;

                // We do not load inactive tiles
                if (tile.isActive) {
                    // check that the tile is OK to load, and position
                    // cursor at the correct data row
                    boolean goodTile = validateCursor(tile.firstItemIndex);

                    // we check if the tile's data is ready for loading
                    if (goodTile) {

                        // Fills at most items.length slots and stops early at the end of the
                        // cursor. Unfilled slots keep their previous contents.
                        int itemCount = tile.items.length;

                        dataProvider.resetCursorColumnIndices();

                        for (int n = 0; n < itemCount; n++) {

                            if (cursor.isAfterLast()) {
                                break;
                            }

                            // create the data row for the cursor item
                            Item item = dataProvider.extractData(cursor);

                            // set the new data item within the tile without
                            // modifying count
                            tile.items[n] = item;

                            // The tile may be deactivated during loading. What is already filled
                            // is still published.
                            if (!tile.isActive) {
                                break;
                            }

                            // see if there are any more rows
                            // Note!!! - we assume that the cursor is sorted
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }

                        dataProvider.resetCursorColumnIndices();
                    }

                    // Fire notification of the tile being loaded
                    publishProgress(new Tile[] { tile });

                    lastTileWasGetCount = tile.firstItemIndex == Tile.JUST_GET_COUNT;
                }
            }

        }
    }
    
    @Override
    protected void onProgressUpdate(Tile<Item>... values){
        // Runs on the UI thread, once for each published tile.
        adapter.notifyTileLoaded(values[0]);
    }

    /**
     * Checks if our current operating member cursor is old or invalid (it is
     * obtained from DataProvider) and is ready for extracting data.
     * 
     * @param firstItemIndex index of first element tile that will be fetched
     * @return true if cursor is ready for extracting data
     */
    private boolean validateCursor(int firstItemIndex)
    {
        boolean readyToExtract = false;

        DataProvider<Item> nextProvider = adapter.getDataProvider();
        // A new provider makes the old cursor useless, so it is closed and a new query is run.
        if(this.dataProvider != nextProvider)
        {
            if(this.cursor != null)
            {
                this.cursor.close();
            }
            this.cursor = null;
            this.dataProvider = nextProvider;
        }

        // if member cursor is not obtained yet
        if (this.cursor == null)
        {
            this.cursor = this.dataProvider.query();

            // make sure we have cursor return.
            if (this.cursor == null)
            {
                // A null query result means no tile can be loaded.
                return readyToExtract;
            }
            this.cursor.moveToFirst();
            // The count is taken once per query and reused until the cursor is replaced.
            this.numItemsInCursor = this.cursor.getCount();
        }

        // check for JUST_GET_COUNT tile
        if (firstItemIndex == Tile.JUST_GET_COUNT)
        {
            // A count-only tile extracts no rows; the caller reads the count through
            // getNumItemsInCursor.
            readyToExtract = false;
        }
        else
            // check that the index is legal
            if (firstItemIndex < this.numItemsInCursor)
        {
            // check if cursor is in a good state to process
            int position = this.cursor.getPosition();
            if (firstItemIndex != position)
            {
                // position cursor to the first element of tile
                readyToExtract = this.cursor.move(firstItemIndex
                        - position);
            }
            else
            {
                // first message index of tile is equal to cursor state
                readyToExtract = true;
            }
        }

        return readyToExtract;
    }

    /**
     * @return the numItemsInCursor
     */
    public int getNumItemsInCursor()
    {
        return this.numItemsInCursor;
    }
}
