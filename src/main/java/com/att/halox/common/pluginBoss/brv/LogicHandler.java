package com.att.halox.common.pluginBoss.brv;

import android.content.Context;
import android.content.Intent;

/**
 * Does what one LOGIC_ACTION of a HaloX broadcast asks.
 */
public interface LogicHandler {
    void onLogic(Context context, Intent intent, BrvCommunicationParameter parameter);
}
