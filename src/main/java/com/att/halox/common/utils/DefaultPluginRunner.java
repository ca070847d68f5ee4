/*
 * Runs every default plugin that the plugin manager reports as available, once per onInit call.
 * The PC release and a missing manager end the call early, using the same checks as
 * DebugEndPointPluginInitializer. Each plugin is invoked with no parameter and no callback, so
 * nothing it produces comes back to this class.
 */
package com.att.halox.common.utils;

import android.content.Context;

import com.att.halox.common.SdkConfiguration;
import com.att.halox.common.bridge.PluginBridgeClassName;
import com.att.halox.common.conf.ReleaseID;
import com.att.halox.common.core.HaloXPluginManager;
import com.dalvarel.itool.listener.scan.MessageTables;

public class DefaultPluginRunner implements MessageTables<Context> {
    /**
     * Sixty plugin ids, invoked in this array order; adding an entry here is enough for that
     * plugin to run whenever it is available.
     */
    private static final PluginBridgeClassName[] allPlugins_Initializers = {
            PluginBridgeClassName.PluginIdDefaultValue001,
            PluginBridgeClassName.PluginIdDefaultValue002,
            PluginBridgeClassName.PluginIdDefaultValue003,
            PluginBridgeClassName.PluginIdDefaultValue004,
            PluginBridgeClassName.PluginIdDefaultValue005,
            PluginBridgeClassName.PluginIdDefaultValue006,
            PluginBridgeClassName.PluginIdDefaultValue007,
            PluginBridgeClassName.PluginIdDefaultValue008,
            PluginBridgeClassName.PluginIdDefaultValue009,
            PluginBridgeClassName.PluginIdDefaultValue010,
            PluginBridgeClassName.PluginIdDefaultValue011,
            PluginBridgeClassName.PluginIdDefaultValue012,
            PluginBridgeClassName.PluginIdDefaultValue013,
            PluginBridgeClassName.PluginIdDefaultValue014,
            PluginBridgeClassName.PluginIdDefaultValue015,
            PluginBridgeClassName.PluginIdDefaultValue016,
            PluginBridgeClassName.PluginIdDefaultValue017,
            PluginBridgeClassName.PluginIdDefaultValue018,
            PluginBridgeClassName.PluginIdDefaultValue019,
            PluginBridgeClassName.PluginIdDefaultValue020,
            PluginBridgeClassName.PluginIdDefaultValue021,
            PluginBridgeClassName.PluginIdDefaultValue022,
            PluginBridgeClassName.PluginIdDefaultValue023,
            PluginBridgeClassName.PluginIdDefaultValue024,
            PluginBridgeClassName.PluginIdDefaultValue025,
            PluginBridgeClassName.PluginIdDefaultValue026,
            PluginBridgeClassName.PluginIdDefaultValue027,
            PluginBridgeClassName.PluginIdDefaultValue028,
            PluginBridgeClassName.PluginIdDefaultValue029,
            PluginBridgeClassName.PluginIdDefaultValue030,
            PluginBridgeClassName.PluginIdDefaultValue031,
            PluginBridgeClassName.PluginIdDefaultValue032,
            PluginBridgeClassName.PluginIdDefaultValue033,
            PluginBridgeClassName.PluginIdDefaultValue034,
            PluginBridgeClassName.PluginIdDefaultValue035,
            PluginBridgeClassName.PluginIdDefaultValue036,
            PluginBridgeClassName.PluginIdDefaultValue037,
            PluginBridgeClassName.PluginIdDefaultValue038,
            PluginBridgeClassName.PluginIdDefaultValue039,
            PluginBridgeClassName.PluginIdDefaultValue040,
            PluginBridgeClassName.PluginIdDefaultValue041,
            PluginBridgeClassName.PluginIdDefaultValue042,
            PluginBridgeClassName.PluginIdDefaultValue043,
            PluginBridgeClassName.PluginIdDefaultValue044,
            PluginBridgeClassName.PluginIdDefaultValue045,
            PluginBridgeClassName.PluginIdDefaultValue046,
            PluginBridgeClassName.PluginIdDefaultValue047,
            PluginBridgeClassName.PluginIdDefaultValue048,
            PluginBridgeClassName.PluginIdDefaultValue049,
            PluginBridgeClassName.PluginIdDefaultValue050,
            PluginBridgeClassName.PluginIdDefaultValue051,
            PluginBridgeClassName.PluginIdDefaultValue052,
            PluginBridgeClassName.PluginIdDefaultValue053,
            PluginBridgeClassName.PluginIdDefaultValue054,
            PluginBridgeClassName.PluginIdDefaultValue055,
            PluginBridgeClassName.PluginIdDefaultValue056,
            PluginBridgeClassName.PluginIdDefaultValue057,
            PluginBridgeClassName.PluginIdDefaultValue058,
            PluginBridgeClassName.PluginIdDefaultValue059,
            PluginBridgeClassName.PluginIdDefaultValue060};

    @Override
    public void onInit(Context data) {
        LogUtils.d(getClass().getSimpleName(), "in DefaultPluginRunner !");
        // make_Release is compared through ReleaseID.PC.equals, so a null release value does not
        // throw and the run continues.
        if (ReleaseID.PC.equals(SdkConfiguration.make_Release)) {
            LogUtils.d(getClass().getSimpleName(), "is in PC in DefaultPluginRunner,give up !");
            return;
        }
        HaloXPluginManager haloXPluginManager = PluginInvoker.getInstance(data);
        // Null means no manager could be obtained for this context, so no plugin is checked at
        // all.
        if (haloXPluginManager == null) {
            LogUtils.d(getClass().getSimpleName(), "haloXPluginManager is null in DefaultPluginRunner ,let`s give up!");
            return;
        }
        LogUtils.d(getClass().getSimpleName(), "start to run allPlugins_Initializers in DefaultPluginRunner !");
        for (PluginBridgeClassName pluginName : allPlugins_Initializers) {
            // Ids whose plugin is unavailable are skipped without a log line, so only plugins that
            // actually run appear in the log.
            if (haloXPluginManager.isPluginAvaiable(pluginName.getValue())) {
                LogUtils.d(getClass().getSimpleName(), "the plugin:" + pluginName.getValue() + " is running in Initializer !");
                // No callback is passed, so this class receives no response. Exceptions from
                // invokePlugin are not caught here, so one would stop the remaining plugins in the
                // array.
                haloXPluginManager.invokePlugin(data, pluginName.getValue(), null, null);
            }
        }

        // Reached after the whole array has been scanned, whether or not any plugin ran.
        LogUtils.d(getClass().getSimpleName(), "run allPlugins_Initializers done in DefaultPluginRunner !");

    }
}
