package com.att.halox.HaloCHotUpdate.iPlugin;

/**
 * The remote-configuration plugin.
 */
public interface ConfigHotUpdatePlugin {

    /**
     * The products whose configuration the plugin fetches.
     */
    enum TheProjectId {
        MK_HALOC, MK_HALOE, MK_HALOFN, CCID
    }
}
