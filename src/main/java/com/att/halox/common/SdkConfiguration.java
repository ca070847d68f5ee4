package com.att.halox.common;

import com.att.halox.common.conf.ReleaseID;

/**
 * Defines the configurable elements for a particular build of the SDK.
 */
public interface SdkConfiguration {

  /**
   * The Release ID for the currently linked SDK.
   */
  ReleaseID make_Release = ReleaseID.DROID_SMART_DEVICE;

  /**
   * Current version of SDK as integer
   */
  int versionAsInt = 101;

  /**
   * Current version of SDK
   */
  String xVersion = "HaloXCommon-1.1.1";

}
