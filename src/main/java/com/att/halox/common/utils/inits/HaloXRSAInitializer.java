package com.att.halox.common.utils.inits;

import android.content.Context;

import com.att.halox.common.rsa.HaloXSecurityAgent;
import com.dalvarel.itool.listener.scan.MessageTables;

/**
 * Makes sure the key-store key pair that protects saved tokens exists.
 */
public class HaloXRSAInitializer implements MessageTables<Context> {

    @Override
    public void onInit(Context context) {
        HaloXSecurityAgent.initializeRSAEngine(context);
    }
}
