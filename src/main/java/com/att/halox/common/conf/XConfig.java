/*
 * An app implements this to supply its environment, project, logger, Android context and app
 * information, and to receive the common API version.
 */
package com.att.halox.common.conf;

import android.content.Context;

import com.att.halox.common.beans.APIVersion;
import com.att.halox.common.beans.HaloAppInfor;
import com.att.halox.common.beans.ProjectId;
import com.att.halox.common.beans.XEnv;
import com.att.halox.common.core.XLogger;

/**
 * What an app supplies to build the OAuthContext.
 */
public interface XConfig {
    /**
     * The only method here that hands a value to the app; the other methods are asked for values.
     */
    void RcvHaloXCommonAPIVersion(APIVersion version);

    XEnv ConfigXEnv();

    ProjectId ConfigProjectId();

    XLogger ConfigXLogger();

    Context ConfigContext();

    HaloAppInfor appInformation();
}
