/*
 * Empty DeviceInfoSource implementation; DeviceInfoHeaders' constructor takes this type.
 */
package com.att.uinbox.metaswitch;

public final class DefaultDeviceInfoSource implements DeviceInfoSource {
}
