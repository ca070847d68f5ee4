/*
 * Pairs a receiver with an IntentFilter that the constructor builds from an action list and a
 * priority. The setters can later replace either the receiver or the filter on its own, without
 * rebuilding the other.
 */
package com.dorrira.MyDroidLib.broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.List;

public class BroadcastReceiverModule
{
    private BroadcastReceiver br;
    private IntentFilter intentFilter;

    public BroadcastReceiverModule(final BaseBroadCastRcv br, final List<String> actions, final int priority)
    {
        this.br = br;
        intentFilter = new IntentFilter();
        // A priority of 0 is treated as unset, which leaves the filter at its default; any other
        // value, including a negative one, is applied.
        if (priority != 0)
        {
            intentFilter.setPriority(priority);
        }
        // A null action list produces a filter with no actions.
        if (actions != null)
        {
            for (String action : actions)
            {
                intentFilter.addAction(action);
            }
        }
    }

    public BroadcastReceiver getBr()
    {
        return br;
    }

    public IntentFilter getIntentFilter()
    {
        return intentFilter;
    }

    public void setBr(BroadcastReceiver br)
    {
        this.br = br;
    }

    public void setIntentFilter(IntentFilter intentFilter)
    {
        this.intentFilter = intentFilter;
    }
}
