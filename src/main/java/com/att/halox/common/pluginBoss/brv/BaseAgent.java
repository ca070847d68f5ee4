/*
 * Parses an incoming broadcast Intent into a BrvCommunicationParameter. The LOGIC_ACTION extra
 * selects the BrvAction, and REQUESTER_PKGNAME names the package to reply to. Subclasses call
 * HandleMe first and stop when it returns null, which happens when BrvAction.fromValue yields no
 * action for the extra.
 */
package com.att.halox.common.pluginBoss.brv;

import android.content.Context;
import android.content.Intent;

import com.att.halox.common.utils.LogUtils;

public abstract class BaseAgent {

	public BrvCommunicationParameter HandleMe(Context context, Intent intent) {
		String action = intent.getAction();
		String logic_action = intent.getStringExtra("LOGIC_ACTION");
		String my_credential = intent.getStringExtra("MY_CREDENTIAL");
		String requester_pakage_name = intent.getStringExtra("REQUESTER_PKGNAME");

		LogUtils.d(getClass().getSimpleName(), "the action in HaloXBroadCastReceiver:" + action + ","
				+ "logic_action" + ":" + logic_action + "," + "my_credential" + ":"
				+ my_credential);
		BrvAction brvAction = BrvAction.fromValue(logic_action);
		CredentialFunction credential = CredentialFunction.fromClassName(my_credential);

		if (brvAction == null) {
			LogUtils.d(getClass().getSimpleName(), "invalide logic_action in BaseAgent...");
			return null;
		}
		return new BrvCommunicationParameter(brvAction, requester_pakage_name);
	}

}
