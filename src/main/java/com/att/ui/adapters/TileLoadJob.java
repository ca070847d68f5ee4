package com.att.ui.adapters;

/*
 * Class is used to pass new tile load jobs from
 * UI(EDT) thread to worker thread
 */
public class TileLoadJob<Item>
{
    /**
     * Tile whose items array the worker fills in place.
     */
    public Tile<Item> tile;
}
