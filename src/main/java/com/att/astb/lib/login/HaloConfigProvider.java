/*
 * Supplies the XConfig settings that HaloXCommonPlatform asks for when SdkLoginInitializer builds
 * its OAuthContext. The environment and the Context both come from the static
 * SdkLoginInitializer.appContext, and the client id comes from VariableKeeper, so those statics
 * should hold values before the platform queries them. The project id is fixed and no logger is
 * supplied.
 */
package com.att.astb.lib.login;

import android.content.Context;

import com.att.astb.lib.util.VariableKeeper;
import com.att.halox.common.beans.APIVersion;
import com.att.halox.common.beans.ErrorProceedAction;
import com.att.halox.common.beans.HaloAppInfor;
import com.att.halox.common.beans.HaloXErrorAction;
import com.att.halox.common.beans.ProjectId;
import com.att.halox.common.beans.XEnv;
import com.att.halox.common.conf.XConfig;
import com.att.halox.common.core.XLogger;
import com.att.halox.common.utils.XEnvManager;

public final class HaloConfigProvider implements XConfig {
    @Override // XConfig
    public final void RcvHaloXCommonAPIVersion(APIVersion version) {
    }

    @Override // XConfig
    public final XEnv ConfigXEnv() {
        return XEnvManager.getCurrentXEnv(SdkLoginInitializer.appContext);
    }

    @Override // XConfig
    public final ProjectId ConfigProjectId() {
        return ProjectId.MK_HALOC;
    }

    @Override // XConfig
    public final XLogger ConfigXLogger() {
        return null;
    }

    @Override // XConfig
    public final Context ConfigContext() {
        return SdkLoginInitializer.appContext;
    }

    @Override // XConfig
    public final HaloAppInfor appInformation() {
        // A new object is built on each call, so it carries VariableKeeper.currentClientID as it
        // stands at that moment; ProceedByAppsOnly leaves error handling to the app.
        return new HaloAppInfor(VariableKeeper.currentClientID, null, new HaloXErrorAction(null, ErrorProceedAction.ProceedByAppsOnly));
    }


}
