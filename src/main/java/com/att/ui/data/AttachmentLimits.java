/*
 * Holds a 1 MiB (1048576-byte) size cap and a flag string, and runs
 * MetaswitchSettings.initialize() first when the class loads.
 */
package com.att.ui.data;

import com.att.uinbox.metaswitch.MetaswitchSettings;

public final class AttachmentLimits {

    public static final Long MAX_SIZE_BYTES;

    public static String NO_STORAGE_FLAG;

    static {
        MetaswitchSettings.initialize();
        MAX_SIZE_BYTES = 1024L * 1024L;
        NO_STORAGE_FLAG = "FORCE_NO_STORAGE_AVAILABLE";
    }

}
