/*
 * Once a TLS handshake finishes, checks that the peer host name matches its certificate using the
 * shared PlatformUtils verifier, and closes the socket if the check throws. Sockets from
 * KeyStoresSocketFactory.createSocket() get this listener.
 */
package com.att.utils;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

import com.att.logger.Logger2;

@SuppressWarnings({ "all", "keypadsdk", "conformance" })
public final class HostNameVerifyingListener implements HandshakeCompletedListener {
	@Override
	public void handshakeCompleted (HandshakeCompletedEvent event) {
		SSLSocket socket = event.getSocket();
		String host = socket.getSession().getPeerHost();
		try {
			PlatformUtils.hostVerifier.verify(host, socket);
			Logger2.logDebug("PlatformUtils", "verified host name " + host + " matching certificate");
		}
		catch (Exception e) {
			Logger2.logError("PlatformUtils", "host verification failed for host " + host + ". " + "no match to certificate.", e);
			PlatformUtils.closeSocket(socket, host);
		}
	}
}
