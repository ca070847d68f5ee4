/*
 * getSnapToken schedules this timeout check 7 seconds after it requests a cellular network. If the
 * process is bound to a cellular network by then, it schedules a release on the same executor 60
 * seconds later. Otherwise it clears any binding, unregisters the callback and reports error 101.
 * It works the same way as MspNetworkTimeoutTask.
 */
package com.att.halox.common.utils;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.core.AuthsvcRequestListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class SnapNetworkTimeoutTask implements Runnable {
	
	private final ConnectivityManager connectivityManager;
	private final ScheduledExecutorService executor;
	private final ConnectivityManager.NetworkCallback callback;
	private final AuthsvcRequestListener listener;
	
	SnapNetworkTimeoutTask(ConnectivityManager connectivityManager, ScheduledExecutorService executorService, CellularNetworkCallbackSnap networkCallbackSnap, AuthsvcRequestListener responseListener) {
		this.connectivityManager = connectivityManager;
		this.executor = executorService;
		this.callback = networkCallbackSnap;
		this.listener = responseListener;
	}
	
	@Override
	public final void run() {
		Network bindedNetwork = connectivityManager.getBoundNetworkForProcess();

		NetworkCapabilities capabilities = bindedNetwork != null ? connectivityManager.getNetworkCapabilities(bindedNetwork) : null;
		// A null bound network, or null capabilities, counts as no cellular binding and leads to
		// the failure branch.
		if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
			// The binding is released 60 seconds later. Until then, requests started while bound,
			// including any EAP-AKA follow-up, keep the cellular route.
			executor.schedule(new Runnable() {
				@Override
				public void run() {
					connectivityManager.bindProcessToNetwork(null);
					connectivityManager.unregisterNetworkCallback(callback);
				}
			}, 60, TimeUnit.SECONDS);
		} else {
			// Unbinding and unregistering happen before the listener hears of the failure.
			connectivityManager.bindProcessToNetwork(null);
			connectivityManager.unregisterNetworkCallback(callback);
			LogUtils.e(SnapNetworkTimeoutTask.class.getSimpleName(), "could not bind to cellular for SNAP calls");
			AuthsvcError authsvcError = new AuthsvcError();
			authsvcError.setError_code("101");
			authsvcError.setError_description("No Cellular Network available");
			listener.onFailed(authsvcError);
		}
	}
}
