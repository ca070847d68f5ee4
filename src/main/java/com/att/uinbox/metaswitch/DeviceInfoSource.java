/*
 * Interface with no methods; it is the declared type of DeviceInfoHeaders.source.
 */
package com.att.uinbox.metaswitch;

public interface DeviceInfoSource {
}
