/*
 * Gives the hot plugin a response listener, a logger and four string parameters. Parameters 1, 2
 * and 4 read EapAkaTokenManager's static flow id, flow type and subscription id when called, not
 * when this object is built. Parameter 3 is the given context's package name.
 */
package com.att.halox.common.utils;

import android.content.Context;

import com.dalvarel.IProtocol.bridge.PluginCallBack;
import com.dalvarel.IProtocol.bridge.ResponseListener;
import com.dalvarel.IProtocol.log.UniversalLogSupporter;

public final class EapPluginCallback implements PluginCallBack {

	public final Context context;
	
	public EapPluginCallback(Context context) {
		this.context = context;
	}

	@Override
	public final ResponseListener loadListener() {
		// A new response listener is returned on every call.
		return new EapAkaTokenResponseListener();
	}

	@Override
	public final UniversalLogSupporter logProvider() {
		return PluginInvoker.logger;
	}

	@Override
	public final String parameter1() {
		return EapAkaTokenManager.flowId;
	}

	@Override
	public final String parameter2() {
		return EapAkaTokenManager.flowType;
	}

	@Override
	public final String parameter3() {
		return context.getPackageName();
	}

	@Override
	public final String parameter4() {
		// The subscription id is sent as a decimal string, so 0 becomes "0".
		return Integer.toString(EapAkaTokenManager.subscriptionId);
	}

}
