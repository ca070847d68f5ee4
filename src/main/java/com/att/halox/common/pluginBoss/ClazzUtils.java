package com.att.halox.common.pluginBoss;

/**
 * The processors that plugin discovery runs on every class it finds.
 */
public final class ClazzUtils {

    private ClazzUtils() {
    }

    public static ClzzProcessor[] getClzzProcessors() {
        return new ClzzProcessor[]{new IpluginProcessor(), new ObjectPluginProcessor(), new EndPointOverWriterProcessor()};
    }
}
