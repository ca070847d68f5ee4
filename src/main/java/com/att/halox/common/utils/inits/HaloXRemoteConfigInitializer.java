package com.att.halox.common.utils.inits;

import android.content.Context;

import com.att.halox.HaloCHotUpdate.iPlugin.ConfigHotUpdatePlugin;
import com.att.halox.HaloCHotUpdate.utils.HttpResourceProvider;
import com.att.halox.common.base.HaloXCommonCore;
import com.dalvarel.itool.listener.scan.MessageTables;

/**
 * Starts the fetch of the remote client configuration (error texts, endpoint paths, switches) for
 * the current project.
 */
public class HaloXRemoteConfigInitializer implements MessageTables<Context> {

    @Override
    public void onInit(Context context) {
        HttpResourceProvider.syncErrorInfors(context,
                ConfigHotUpdatePlugin.TheProjectId.valueOf(HaloXCommonCore.mProjectId.name()));
    }
}
