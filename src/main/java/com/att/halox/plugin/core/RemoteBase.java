/*
 * Base for a component that binds to an external EapService, found by an explicit action and
 * package. bindService passes myServiceConnection, whose onServiceConnected wraps the binder and
 * calls the subclass's onConnect. mContext and myServiceConnection must be set before bindService
 * is called.
 */
package com.att.halox.plugin.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.att.csoiam.mobilekey.lib.EapService;

/**
 * abstract client of EapService
 */
public abstract class RemoteBase {

	public RemoteServiceConnection myServiceConnection;
	public Context mContext;
	public boolean bindStatus;

	/**
	 * binds to the EapService of the mobile key app
	 */
	public void bindService() {

		Intent i = new Intent();
		i.setAction("com.att.csoiam.eap.service");
		i.setPackage("com.att.csoiam.mobilekey");
		// bindStatus records only whether the bind request was accepted, not that the service is
		// connected yet.
		bindStatus = mContext.bindService(i, myServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public abstract void disconnect();

	public abstract void onConnect(EapService service);

	public final class RemoteServiceConnection implements ServiceConnection {

		@Override
		public final void onServiceConnected(ComponentName cn, IBinder ib) {
			EapService service = EapService.Stub.asInterface(ib);
			onConnect(service);
		}

		/**
		 * This does nothing, so subclasses are not told when the service goes away.
		 */
		@Override
		public final void onServiceDisconnected(ComponentName cn) {
		}

	}

}
