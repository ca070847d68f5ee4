/*
 * Supplies the plugin bridge with the listener and logger for an endpoint plugin call; all four
 * parameter methods return null, so the plugin receives no arguments.
 */
package com.att.halox.common.utils;

import com.dalvarel.IProtocol.bridge.PluginCallBack;
import com.dalvarel.IProtocol.bridge.ResponseListener;
import com.dalvarel.IProtocol.log.UniversalLogSupporter;

public final class EndPointCallBack implements PluginCallBack{
    /**
     * Each EndPointCallBack gets its own listener; the field is public and not final, so a caller
     * can replace it before the call.
     */
    public  EndPointResponseListener responseListener=new EndPointResponseListener();
    @Override
    public final ResponseListener loadListener() {
        return responseListener;
    }

    @Override
    public final UniversalLogSupporter logProvider() {
        // Shares the static logger held by PluginInvoker.
        return PluginInvoker.logger;
    }

    @Override
    public final String parameter1() {
        return null;
    }

    @Override
    public final String parameter2() {
        return null;
    }

    @Override
    public final String parameter3() {
        return null;
    }

    @Override
    public final String parameter4() {
        return null;
    }
}
