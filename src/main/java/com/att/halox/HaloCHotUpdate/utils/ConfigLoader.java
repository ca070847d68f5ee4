/*
 * Looks up stored remote configuration, mapping a group, a service or a number string to its
 * config object with a Context.
 */
package com.att.halox.HaloCHotUpdate.utils;

import android.content.Context;

/**
 * Reads the stored remote configuration.
 */
public interface ConfigLoader {
    RemoteJsonGroupConfig LoadGroupFriendlyNameFromGroup(String jsonGroup, Context context);

    RemoteJsonServiceConfig LoadServiceFriendlyNameFromService(String jsonService, Context context);

    RemoteJsonErrorConfig LoadValueFromNumber(String number, Context context);
}
