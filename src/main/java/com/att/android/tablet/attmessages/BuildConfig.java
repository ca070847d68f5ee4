package com.att.android.tablet.attmessages;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.att.android.tablet.attmessages";
    public static final String BUILD_TYPE = "Market";
    public static final String FLAVOR = "For_Market";
    public static final int VERSION_CODE = 318000129;
    public static final String VERSION_NAME = "3.18.0.0129";
}
