package com.dorrira.MyDroidLib.broadcast;

import android.content.BroadcastReceiver;

/**
 * Base of the library's receivers; a BroadcastReceiverModule pairs one with its intent filter.
 */
public abstract class BaseBroadCastRcv extends BroadcastReceiver
{
}
