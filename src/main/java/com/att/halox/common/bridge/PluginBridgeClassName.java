/*
 * Fixed set of plugin ids whose text form is the constant's own name: getValue returns name(), so
 * renaming a constant changes the id it matches. There are sixty numbered default ids alongside
 * the one named entry.
 */
package com.att.halox.common.bridge;

/**
 * Ids of the plugins the platform looks for: LogHotPluginSupport is matched against a plugin
 * class's simple name, the default ids against the ids plugins report.
 */
public enum PluginBridgeClassName {
    /**
     * Compared with a plugin class's simple name, so it must keep exactly that spelling.
     */
    LogHotPluginSupport,
    /**
     * Numbers are zero-padded to three digits, so the seventh id is PluginIdDefaultValue007, not
     * PluginIdDefaultValue7.
     */
    PluginIdDefaultValue001, PluginIdDefaultValue002, PluginIdDefaultValue003, PluginIdDefaultValue004,
    PluginIdDefaultValue005, PluginIdDefaultValue006, PluginIdDefaultValue007, PluginIdDefaultValue008,
    PluginIdDefaultValue009, PluginIdDefaultValue010, PluginIdDefaultValue011, PluginIdDefaultValue012,
    PluginIdDefaultValue013, PluginIdDefaultValue014, PluginIdDefaultValue015, PluginIdDefaultValue016,
    PluginIdDefaultValue017, PluginIdDefaultValue018, PluginIdDefaultValue019, PluginIdDefaultValue020,
    PluginIdDefaultValue021, PluginIdDefaultValue022, PluginIdDefaultValue023, PluginIdDefaultValue024,
    PluginIdDefaultValue025, PluginIdDefaultValue026, PluginIdDefaultValue027, PluginIdDefaultValue028,
    PluginIdDefaultValue029, PluginIdDefaultValue030, PluginIdDefaultValue031, PluginIdDefaultValue032,
    PluginIdDefaultValue033, PluginIdDefaultValue034, PluginIdDefaultValue035, PluginIdDefaultValue036,
    PluginIdDefaultValue037, PluginIdDefaultValue038, PluginIdDefaultValue039, PluginIdDefaultValue040,
    PluginIdDefaultValue041, PluginIdDefaultValue042, PluginIdDefaultValue043, PluginIdDefaultValue044,
    PluginIdDefaultValue045, PluginIdDefaultValue046, PluginIdDefaultValue047, PluginIdDefaultValue048,
    PluginIdDefaultValue049, PluginIdDefaultValue050, PluginIdDefaultValue051, PluginIdDefaultValue052,
    PluginIdDefaultValue053, PluginIdDefaultValue054, PluginIdDefaultValue055, PluginIdDefaultValue056,
    PluginIdDefaultValue057, PluginIdDefaultValue058, PluginIdDefaultValue059, PluginIdDefaultValue060;

    /**
     * name() is final and cannot be overridden, so the value is the declared constant name.
     */
    public String getValue() {
        return name();
    }
}
