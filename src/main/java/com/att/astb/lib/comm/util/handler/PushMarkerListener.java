/*
 * Marker interface that declares no methods, so implementing it adds no obligations.
 */
package com.att.astb.lib.comm.util.handler;

public interface PushMarkerListener {
}
