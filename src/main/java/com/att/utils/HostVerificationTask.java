/*
 * Deferred second host-name check. verifyHost is called with scheduleVerification false, so if
 * certificates are still missing the socket is closed instead of being rescheduled.
 */
package com.att.utils;

import javax.net.ssl.SSLSocket;

public final class HostVerificationTask implements Runnable {
	public final PlatformUtils.KeyStoresSocketFactory factory;
	public final SSLSocket socket;
	public final String host;

	public HostVerificationTask(PlatformUtils.KeyStoresSocketFactory factory, SSLSocket socket, String host) {
		this.factory = factory;
		this.socket = socket;
		this.host = host;
	}

	@Override
	public void run() {
		PlatformUtils.KeyStoresSocketFactory.verifyHost(factory, socket, host, false);
	}
}
