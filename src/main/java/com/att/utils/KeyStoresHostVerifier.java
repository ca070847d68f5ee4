package com.att.utils;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;

import com.att.logger.Logger2;

/**
 * AbstractVerifier extracts the CN and subject alternative names from the socket's certificate and
 * passes them here. A mismatch raises SSLException, an IOException, which the callers catch.
 */
public final class KeyStoresHostVerifier extends AbstractVerifier {
	/**
	 * Delegates to the browser compatible host name verifier:
	 * CN (common name) that is specified in the server
	 * certificate, has to match with URL host name
	 */
	@Override
	public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
		Logger2.logDebug("PlatformUtils", "verifying host name " + host + " from certificate");
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cns, subjectAlts);
	}

	@Override
	public String toString() {
		return "EncoreKeyStoresSSLSocketFactory-HostVerifier";
	}
}
