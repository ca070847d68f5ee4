/*
 * getMSPToken uses this network callback when the device is not already on cellular. Once Android
 * offers the requested cellular network, it binds the whole process to that network and sends the
 * SNAP request with isEAPFlow false. If no network can be offered, it reports error 101 to the
 * listener instead.
 */
package com.att.halox.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.att.halox.common.beans.AuthsvcError;
import com.att.halox.common.beans.DeviceAuthsvcRequestBean;
import com.att.halox.common.beans.SnapApiRequestBean;
import com.att.halox.common.core.AuthsvcRequestListener;

import java.util.Map;

final class CellularNetworkCallbackMsp extends ConnectivityManager.NetworkCallback {
	
	private final ConnectivityManager manager;
	private final Context context;
	private final DeviceAuthsvcRequestBean bean;
	private final SnapApiRequestBean snapBean;
	private final AuthsvcRequestListener listener;
	private final Map map;
	private final HaloXCommonPlatform platform;

	CellularNetworkCallbackMsp(HaloXCommonPlatform platform, ConnectivityManager manager, Context context, DeviceAuthsvcRequestBean deviceRequestBean, SnapApiRequestBean snapApiRequestBean, AuthsvcRequestListener responseListener, Map<String, String> fireBaseHeader) {
		this.platform = platform;
		this.manager = manager;
		this.context = context;
		this.bean = deviceRequestBean;
		this.snapBean = snapApiRequestBean;
		this.listener = responseListener;
		this.map = fireBaseHeader;
	}
	
	@Override
	public final void onAvailable(Network network) {
		// Binding the process routes later sockets of this app over the offered network, so the
		// SNAP call goes out over cellular. MspNetworkTimeoutTask undoes this binding afterwards.
		manager.bindProcessToNetwork(network);
		platform.submitSnapRequest(context, bean, snapBean, listener, map, false);
	}
	
	@Override
	public final void onUnavailable() {
		LogUtils.e(CellularNetworkCallbackMsp.class.getSimpleName(), "could not bind to cellular for SNAP calls");
		AuthsvcError authsvcError = new AuthsvcError();
		authsvcError.setError_code("101");
		authsvcError.setError_description("No Cellular Network available");
		listener.onFailed(authsvcError);
	}
}
