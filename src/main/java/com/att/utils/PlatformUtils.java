/*
 * Builds the HTTP client used for network calls and the TLS socket factory behind its https
 * scheme. newHttpClient pools connections through a ThreadSafeClientConnManager and takes its
 * socket factory from the lazily created SslSocketFactoryProvider singleton.
 * KeyStoresSocketFactory sets up a TLSv1.2 SSLContext whose trust manager accepts a server chain
 * if any delegate does, and it narrows each socket's protocols and cipher suites to a preferred
 * list that the platform supports. The host name is checked against the certificate at once for
 * layered sockets, or after the handshake through HostNameVerifyingListener for unconnected ones.
 * A failed check closes the socket via closeSocket.
 */
package com.att.utils;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

import com.att.encore.EncoreApplication;
import com.att.logger.Logger2;

@SuppressWarnings({ "all", "keypadsdk", "conformance" })
public final class PlatformUtils {

    /** Default hostname verifier for EncoreKeyStoresSSLSocketFactory */
	public static final KeyStoresHostVerifier hostVerifier = new KeyStoresHostVerifier();

	// An IOException from close is logged and not rethrown, so callers on a failure path can go on
	// and rethrow their own error.
	public static void closeSocket(SSLSocket socket, String host) {
        try {
            socket.close();
        } catch (IOException e) {
            Logger2.logError("PlatformUtils", "failed to close socket to host " + host, e);
        }
	}

	// Each call builds a new client with its own connection pool, but the https scheme always uses
	// the same singleton socket factory.
	public static DefaultHttpClient newHttpClient() {
		/* Set max connections */
		DefaultHttpClient client = new DefaultHttpClient();
		// These params come from a first client that is used only to obtain them. The same object
		// is reused for the client built at the end, which replaces this one.
		HttpParams params = client.getParams();
		// The value 30 is both the pool total and the per-route default, so connections to a
		// single host can fill the whole pool.
		final int maxConnections = 30;
		params.setParameter("http.conn-manager.max-total", maxConnections);
		params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(maxConnections));
		// Disable Expect Continue
		params.setParameter("http.protocol.expect-continue", Boolean.FALSE);
		// set browser compatible cookie policy
		HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
        /* end, max connections */

        /* Add http and https schemes */
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        Scheme httpScheme = new Scheme("http", new PlainSocketFactory(), 80);
        // The first call here creates the factory. If creation fails, the error surfaces as an
        // AssertionError rather than a checked exception.
        final SSLSocketFactory sslSocketFactory = SslSocketFactoryProvider.getInstance().getSocketFactory();
        Scheme httpsScheme = new Scheme("https", sslSocketFactory, 443);
        schemeRegistry.register(httpScheme);
        schemeRegistry.register(httpsScheme);
		// Connections are pooled per route under the limits set above, and several threads can use
		// the resulting client at once.
		ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        /* end, add https scheme */

        /* clientConnectionManager holds the connection state, the params are more of configurations */
		client = new DefaultHttpClient(clientConnectionManager, params);
		return client;
	}

    public static final class SslSocketFactoryProvider {
        /**
         * Set on the first getInstance call and returned to every caller after that.
         */
        public static SslSocketFactoryProvider instance;

        public KeyStoresSocketFactory sslSocketFactory;

        public SslSocketFactoryProvider() {
            KeyStoresSocketFactory factory;
            try {
                Logger2.logDebug("PlatformUtils", "newSslSocketFactory() supporting TLSv1.2");
                factory = new KeyStoresSocketFactory();
			} catch (Exception e) {
				// Checked exceptions from the factory constructor, and the RuntimeException from
				// the trust manager, become an AssertionError. As a result, getInstance and
				// newHttpClient declare no exceptions.
				throw new AssertionError(e);
			}
            sslSocketFactory = factory;
        }

        public static SslSocketFactoryProvider getInstance() {
            if (instance == null) {
                instance = new SslSocketFactoryProvider();
            }

            return instance;
        }

        public KeyStoresSocketFactory getSocketFactory() {
            // The message is logged on every call, not only when the factory is created.
            Logger2.logInfo("PlatformUtils", "Using SSLSocketFactory.");
            return sslSocketFactory;
        }
    }

	/**
     * SSLSocketFactory that supports TLSv1.2
     *
	 * Implementation that enables additional key stores
	 * (used for server certificate validation)
	 *
	 */
	public static final class KeyStoresSocketFactory extends SSLSocketFactory {

		public SSLContext sslContext;
		/**
		 * Filled in the constructor and applied to every socket that either createSocket makes.
		 * The array is empty when the platform does not support TLSv1.2.
		 */
		public String[] enabledProtocols;
		public String[] enabledCipherSuites;

		public KeyStoresSocketFactory() throws KeyManagementException,
                                     KeyStoreException,
                                     NoSuchAlgorithmException,
                                     UnrecoverableKeyException {
			// Both createSocket overrides build sockets from sslContext, not from anything passed
			// to the parent here.
			super(null, null, null, null, null, null);
			sslContext = SSLContext.getInstance("TLSv1.2");
			// Registers the shared verifier with the parent factory as well.
			this.setHostnameVerifier(hostVerifier);

			KeyStore keyStore = null;
            // A single null of type KeyStore becomes a one-element varargs array holding null. The
            // trust manager's loop therefore initialises a second factory with the default store.
            AdditionalKeyStoresTrustManager akstm = new AdditionalKeyStoresTrustManager(keyStore);
			TrustManager[] trustManagers = { akstm };
			// Only trust managers are supplied. The null key managers and random source leave
			// those to the provider's defaults.
			sslContext.init(null, trustManagers, null);

			String[] desiredProtocols = { "TLSv1.2" };

			SSLSocket socket = null;
			String[] supportedProtocols = null;
			try {
				// An unconnected socket is made only to read the supported protocol names, and the
				// finally block closes it.
				socket = (SSLSocket) sslContext.getSocketFactory().createSocket();
				supportedProtocols = socket.getSupportedProtocols();
				// Sorting is required because Arrays.binarySearch below gives undefined results on
				// an unsorted array.
				Arrays.sort(supportedProtocols);
			} catch (Exception e) {
				supportedProtocols = null;
			} finally {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						Logger2.logError("PlatformUtils", e);
					}
				}
			}

			// When the probe failed, TLSv1 is used as is, without checking whether it is
			// supported.
			if (supportedProtocols == null) {
				//fall back
				this.enabledProtocols = new String[] { "TLSv1" };
			} else {
				List<String> enabledProtocols = new ArrayList<String>();

				// Keeps the order of desiredProtocols. For example, supported {SSLv3, TLSv1,
				// TLSv1.1, TLSv1.2} yields {TLSv1.2}, while supported {SSLv3, TLSv1} yields an
				// empty array.
				for (int i = 0; i < desiredProtocols.length; i++) {
					if (Arrays.binarySearch(supportedProtocols, desiredProtocols[i]) >= 0) {
						enabledProtocols.add(desiredProtocols[i]);
					}
				}

				this.enabledProtocols = enabledProtocols.toArray(new String[0]);
			}

            // cipher suites in the preferred order
            String[] desiredCipherSuites = {
                // ChaCha20 ciphers
                "TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305",
                "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305",
                "TLS_ECDHE_ECDSA_WITH_CHACHA20_SHA",
                "TLS_ECDHE_RSA_WITH_CHACHA20_SHA",
                "TLS_DHE_RSA_WITH_CHACHA20_POLY1305",
                "TLS_RSA_WITH_CHACHA20_POLY1305",
                "TLS_DHE_RSA_WITH_CHACHA20_SHA",
                "TLS_RSA_WITH_CHACHA20_SHA",
                "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384",
                "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384",
                "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
                "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
                "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
                "TLS_DHE_DSS_WITH_AES_256_GCM_SHA384",
                "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
                "TLS_DHE_DSS_WITH_AES_128_GCM_SHA256",
                "TLS_DHE_RSA_WITH_AES_256_CBC_SHA384",
                "TLS_DHE_DSS_WITH_AES_256_CBC_SHA256",
                "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
                "TLS_DHE_DSS_WITH_AES_128_CBC_SHA",
                "TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA",
                "TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA",
                "SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA",
                "SSL_DH_DSS_WITH_3DES_EDE_CBC_SHA",
                "TLS_RSA_WITH_AES_256_CBC_SHA256",
                "TLS_RSA_WITH_AES_256_CBC_SHA",
                "TLS_RSA_WITH_AES_128_CBC_SHA256",
                "TLS_RSA_WITH_AES_128_CBC_SHA"
            };

            String[] supportedCipherSuites;
            try {
                // The supported suites are read from the context's own factory and sorted so that
                // binarySearch works on them.
                supportedCipherSuites = sslContext.getSocketFactory().getSupportedCipherSuites();
                Arrays.sort(supportedCipherSuites);
            } catch (Exception e) {
                // fall back to a fixed list of cipher suites
                enabledCipherSuites = new String[]{
                        "TLS_DHE_DSS_WITH_AES_128_CBC_SHA",
                        "TLS_DHE_DSS_WITH_AES_256_CBC_SHA",
                        "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
                        "TLS_DHE_RSA_WITH_AES_256_CBC_SHA",
                        "TLS_RSA_WITH_AES_256_CBC_SHA256",
                        "TLS_RSA_WITH_AES_256_CBC_SHA",
                        "TLS_RSA_WITH_AES_128_CBC_SHA256",
                        "TLS_RSA_WITH_AES_128_CBC_SHA",
                        "TLS_EMPTY_RENEGOTIATION_INFO_SCSV"};
                // This return ends the constructor. enabledProtocols was already set above, so
                // both fields are filled on this path too.
                return;
            }

            List<String> enabledCipherSuites = new ArrayList<String>();
            // The result keeps the preferred order and drops suites the platform lacks. For
            // example, if only TLS_RSA_WITH_AES_128_CBC_SHA and
            // TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 are supported, the GCM suite comes first
            // because it is earlier in desiredCipherSuites.
            for (int i = 0; i < desiredCipherSuites.length; i++) {
                if (Arrays.binarySearch(supportedCipherSuites, desiredCipherSuites[i]) >= 0) {
                    enabledCipherSuites.add(desiredCipherSuites[i]);
                }
            }
            // The renegotiation signalling value is added on both paths, even when no desired
            // suite matched.
            enabledCipherSuites.add("TLS_EMPTY_RENEGOTIATION_INFO_SCSV");

            this.enabledCipherSuites = enabledCipherSuites.toArray(new String[0]);
		}

		/**
		 * Verifies the host name against the certificate of the ssl session.
		 * If the certificates are not yet available, one more verification
		 * is submitted to the task executor.
		 */
		public static void verifyHost(final KeyStoresSocketFactory factory, final SSLSocket socket,
				final String host, boolean scheduleVerification) {
			// A mismatch makes verify throw, and the IOException handler below turns that into a
			// closed socket. Nothing is rethrown to the caller.
			try {
                if (isPeerCertificateAvailable(socket)) {
					hostVerifier.verify(host, socket); // throws an IOException if
						// host doesn't match certificate
					Logger2.logDebug("PlatformUtils", "verified host name " + host + " matching certificate");
				}
				else {
					// With scheduleVerification true, one HostVerificationTask is queued, and it
					// calls back here with false. That allows at most one deferred retry before
					// the socket is closed.
					if (scheduleVerification) {
						Logger2.logDebug("PlatformUtils", "certificates are NOT available inside the ssl session. host=" + host + ", try again later");

                        DelayedTaskExecutor delayed = EncoreApplication.instance.taskExecutor;
						Runnable task = new HostVerificationTask(factory, socket, host);
						DelayedTaskExecutor.TrackedRunnable trackedTask = delayed.new TrackedRunnable(task);
						// The task is submitted and its future recorded in pendingTasks under the
						// same lock, as in the bulk retry path.
						synchronized (delayed.lock) {
							// submit runs the task as soon as an executor thread is free, with no
							// delay.
							Future future = delayed.executor.submit(trackedTask);
							delayed.pendingTasks.put(trackedTask, future);
						}
					}
					else {
						Logger2.logError("PlatformUtils", "certificates are NOT available inside the ssl session.  host=" + host + ", closing socket");
						closeSocket(socket, host);
					}
			    }
			}
			catch (SSLPeerUnverifiedException e) {
				// This handler must stay above the IOException one, because
				// SSLPeerUnverifiedException is a subclass of IOException and Java rejects a
				// subclass catch placed after its superclass.
				Logger2.logError("PlatformUtils", "host verification failed for host " + host + ". " + "could not find certificates inside SSL Session.", e);
				closeSocket(socket, host);
			}
			catch (IOException e) {
				Logger2.logError("PlatformUtils", "host verification failed for host " + host + ". " + "no match to certificate.", e);
				closeSocket(socket, host);
			}
		}

		/**
		 * Returns true only for a session with at least one peer certificate. A null session, a
		 * null or empty array, or SSLPeerUnverifiedException all give false. On an SSLSocket,
		 * getSession starts the handshake if it has not happened yet.
		 */
		public static boolean isPeerCertificateAvailable (SSLSocket socket) {
			SSLSession session = socket.getSession();
			if (session != null) {
				try {
					Certificate[] certificates = session.getPeerCertificates();
					if (certificates != null && certificates.length > 0) {
                        Logger2.logDebug("PlatformUtils", "isPeerCertificateAvailable: true. cipher:" + session.getCipherSuite());
                        return true;
                    }
				}
				catch (SSLPeerUnverifiedException e) {
					Logger2.logDebug("PlatformUtils", "isPeerCertificateAvailable: false. cipher:" + session.getCipherSuite());
				}
			}
			return false;
		}

		@Override
		public Socket createSocket(Socket s, final String host, int port, boolean autoClose)
				throws IOException {
			// Wraps an already connected socket, applies the protocol and suite lists, and
			// verifies right away. A mismatch gives the caller an IOException instead of a socket.
			Socket socket = sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
			((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
			((SSLSocket) socket).setEnabledCipherSuites(enabledCipherSuites);
			try {
				// completes the handshake and throws an IOException if
				// host doesn't match certificate
				hostVerifier.verify(host, (SSLSocket) socket);
				Logger2.logDebug("PlatformUtils", "verified host name " + host + " matching certificate");
			}
			catch (IOException e) {
				Logger2.logError("PlatformUtils", "host verification failed for host " + host + ". " + "no match to certificate.", e);
				closeSocket((SSLSocket) socket, host);
				// Rethrown after closing so that the connection attempt fails.
				throw e;
			}
			return socket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// The socket is unconnected, so no handshake has happened yet. The host check is
			// deferred to HostNameVerifyingListener, which runs when the handshake completes.
			Socket socket = sslContext.getSocketFactory().createSocket();
			((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
			((SSLSocket) socket).setEnabledCipherSuites(enabledCipherSuites);
			((SSLSocket) socket).addHandshakeCompletedListener(new HostNameVerifyingListener());
			return socket;
		}

		/*
		 * Simple passthrough TrustManager that lets you throw an unlimited
		 * number of additional KeyStores onto the TrustManagerFactory. This way
		 * you can still get the default behavior for checking certificates
		 * against the Android CA certs, and also have your own keystore(s) full
		 * of self-signed certs that you trust.
		 */
		public static final class AdditionalKeyStoresTrustManager implements X509TrustManager {

			// The delegate trustmanagers that we're wrapping
			public ArrayList<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

			/**
			 * Builds one delegate list: the default store's managers first, then those of each
			 * extra keystore in argument order. A failing factory, or a list with no X509
			 * managers, throws RuntimeException, so the socket factory cannot be built without a
			 * trust manager.
			 */
			public AdditionalKeyStoresTrustManager(KeyStore... additionalkeyStores) {
				// Create a list of trustmanagers - one for each trust store
				List<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();

				try {
					/*
					 * Get the default one (will use the Android CA store):
					 * passing null to the init method loads the default
					 * CA store.
					 */
					TrustManagerFactory tmFactory = TrustManagerFactory
							.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					// The cast selects init(KeyStore) over init(ManagerFactoryParameters), which a
					// bare null would make ambiguous.
					tmFactory.init((KeyStore) null);
					factories.add(tmFactory);

					// Get all the other trust managers based on the keystores
					// passed in
					for (KeyStore keyStore : additionalkeyStores) {
						tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory
								.getDefaultAlgorithm());
						tmFactory.init(keyStore);
						factories.add(tmFactory);
					}
				}
				catch (Exception e) {
					Logger2.logError("AdditionalKeyStoresTrustManager", "ctor", e);
					throw new RuntimeException(e);
				}

				// Pull the TrustManagers out of the factories
				for (TrustManagerFactory factory : factories) {
					TrustManager[] trustManagers = factory.getTrustManagers();
					for (TrustManager trustManager : trustManagers) {
						// Trust managers that are not X509 are skipped, so they never count toward
						// the size check below.
						if (trustManager instanceof X509TrustManager) {
							this.trustManagers.add((X509TrustManager) trustManager);
						}
					}
				}

				if (trustManagers.size() == 0) {
					throw new RuntimeException("Couldn't find any X509TrustManagers");
				}
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
				/*
				 * Delegate to the first (default) trust manager
				 */
				trustManagers.get(0).checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
				/*
				 * Server certs must be trusted - go through the list of
				 * delegate trustmanagers and see if one of them trusts it
				 */
				for (X509TrustManager trustManager : trustManagers) {
					// A null or empty chain skips every delegate and ends in the
					// CertificateException below.
					if (chain != null && chain.length > 0) {
						try {
							// Delegates are tried in list order, and the first one that accepts
							// the chain ends the check. A rejection is only logged before the next
							// delegate is tried.
							trustManager.checkServerTrusted(chain, authType);
							return; // If we get here, the chain was
								// trusted. No exception
						}
						catch (CertificateException e) {
							Logger2.logInfo("AdditionalKeyStoresTrustManager", "couldn't validate server ... ");
						}
					}
				}
				// If none of the trustmanagers trust the chain, then it cannot
				// be trusted.
				throw new CertificateException();
			}

			/*
			 * Return the accepted issuers from all of the delegate
			 * trustmanagers
			 */
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				// Issuers are concatenated in delegate order without removing duplicates, so a
				// store loaded twice lists its issuers twice.
				ArrayList<X509Certificate> certificates = new ArrayList<>();
				for (X509TrustManager trustManager : trustManagers) {
					certificates.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
				}
				return certificates.toArray(new X509Certificate[certificates
						.size()]);
			}
		}
	}
}
