/*
 * Asks the endpoint provider plugin, when present, to fill the global endpoint holder. It does
 * nothing on the PC release or when no plugin manager is available. The plugin's reply reaches
 * EndPointResponseListener through the EndPointCallBack passed in.
 */
package com.att.halox.common.utils;

import android.content.Context;

import com.att.halox.common.SdkConfiguration;
import com.att.halox.common.conf.ReleaseID;
import com.att.halox.common.core.HaloXPluginManager;
import com.dalvarel.itool.listener.scan.MessageTables;

public class DebugEndPointPluginInitializer implements MessageTables<Context>  {
    private static final String DebugEndPointPluginID="HaloXEndpointProvider";
    @Override
    public void onInit(Context data) {
        LogUtils.d(getClass().getSimpleName(),"in DebugEndPointPluginInitializer !");
        if (ReleaseID.PC.equals(SdkConfiguration.make_Release)) {
            LogUtils.d(getClass().getSimpleName()," PC version in DebugEndPointPluginInitializer,give up !");
            return;
        }
        HaloXPluginManager haloXPluginManager = PluginInvoker.getInstance(data);
        if (haloXPluginManager == null) {
            LogUtils.d(getClass().getSimpleName(),"haloXPluginManager is null in DebugEndPointPluginInitializer ,let`s give up!");
            return;
        }
        // Relies on PluginInvoker.getInstance returning a PluginInvoker; any other
        // HaloXPluginManager type would throw ClassCastException here.
        PluginInvoker pluginInvoker=(PluginInvoker) haloXPluginManager;
        if(pluginInvoker.isPluginAvaiable(DebugEndPointPluginID)) {
            pluginInvoker.invokePlugin(data,DebugEndPointPluginID,null,new EndPointCallBack());
        }else{
            // When the plugin is unavailable, only a log line is written and the holder keeps its
            // current contents.
            LogUtils.d(getClass().getSimpleName(),"HaloXEndpointProvider plugin is unAvailable,let`s go and find EndPointOverWriter to take external configured endoint!");
        }
    }
}
