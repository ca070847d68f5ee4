package com.att.astb.lib.constants;

/**
 * Look of the SDK screens: the default one or the DTV one (the *_dtv layouts and drawables).
 */
public enum BrandUI {
    Default,
    DTV
}
