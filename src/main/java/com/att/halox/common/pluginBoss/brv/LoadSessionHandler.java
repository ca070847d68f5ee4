/*
 * Answers a LOAD_SESSIONS request by querying stored AuthsvcResponse records from the local SQLite
 * session. Each record is broadcast back as token extras tagged DELIVERY_SESSIONS_RCVR. When a
 * requester package is known, the broadcast targets that package's receiver; otherwise it goes out
 * as an implicit broadcast. Receivers must hold the permission passed to sendBroadcast.
 */
package com.att.halox.common.pluginBoss.brv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.att.halox.common.SdkConfiguration;
import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.conf.ReleaseID;
import com.att.halox.common.utils.LogUtils;
import com.dorrira.MyDroidLib.orm.dao.DaoBoss;
import com.dorrira.MyDroidLib.orm.dao.MyQueryCondition;
import com.dorrira.MyDroidLib.orm.dao.ResultHelp;
import com.dalvarel.itool.TextUtils2;

import java.util.List;

public class LoadSessionHandler implements LogicHandler {
	private final String EAP_AKA_BRC_PERMISSION = "com.att.csoiam.mobilekey.permission.ICCA";
	private final String CUNSUMER_BRC_DELIVERY_SESSION = "com.att.halox.common.DefaultBroadCastReceiver";

	@Override
	public void onLogic(Context context, Intent intent, BrvCommunicationParameter parameter) {

		// On the PC release the request is ignored, and nothing is queried or sent.
		if (ReleaseID.PC.equals(SdkConfiguration.make_Release)) {
			LogUtils.d(getClass().getSimpleName(), "it is PC platform,give up in LoadSessionHandler...");
			return;
		}

		if (!BrvAction.LOAD_SESSIONS.getValue().equals(parameter.action.getValue())) {
			LogUtils.d(getClass().getSimpleName(), "invalide BrvAction in LoadSessionHandler...");
			return;
		}

		MyQueryCondition condition = new MyQueryCondition(-1L, -1, null, "  ", null, null, null);

		ResultHelp resultHelp = DaoBoss.getSqliteSession(context).find(AuthsvcResponse.class, condition);

		LogUtils.d(getClass().getSimpleName(), "the resultHelp:" + resultHelp);
		if (resultHelp == null) {
			LogUtils.d(getClass().getSimpleName(), "the resultHelp is null in LoadSessionHandler...");
			return;
		} else {
			LogUtils.d(getClass().getSimpleName(), "the resultHelp.getTotalrecord:" + resultHelp.getTotalrecord());
		}

		List result = resultHelp.getResultlist();
		if (result == null) {
			LogUtils.d(getClass().getSimpleName(), "the resultHelp.datas is null in LoadSessionHandler...");
			return;
		}

		// Rows that are not AuthsvcResponse instances are skipped; each valid row gets its own
		// broadcast, so three stored sessions mean three broadcasts.
		for (Object data : result) {
			LogUtils.d(getClass().getSimpleName(), "the resultHelp.data:" + data);
			if (!(data instanceof AuthsvcResponse)) {
				LogUtils.d(getClass().getSimpleName(), "the authsvcResponse is not AuthsvcResponse.....");
				continue;
			} else {
				AuthsvcResponse authsvcResponse = (AuthsvcResponse) data;
				sendAuthsvcData(context, authsvcResponse, parameter);
			}
		}

	}

	private void sendAuthsvcData(Context context, AuthsvcResponse authsvcResponse,
			BrvCommunicationParameter parameter) {
		if (context == null || authsvcResponse == null) {
			return;
		}
		Intent brv = new Intent(CUNSUMER_BRC_DELIVERY_SESSION);
		// Lets the broadcast reach apps in the stopped state, which Android otherwise leaves out
		// of broadcasts.
		brv.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		brv.putExtra("access_token",
				authsvcResponse.getAccess_token());

		brv.putExtra("state",
				authsvcResponse.getState());

		brv.putExtra("token_type", authsvcResponse.getToken_type());
		brv.putExtra("id_token", authsvcResponse.getId_token());
		brv.putExtra("data_from",
				context.getPackageName());
		brv.putExtra("refresh_token",
				authsvcResponse.getRefresh_token());
		// expires_in is sent as a String extra, not a number, so receivers read it with
		// getStringExtra.
		brv.putExtra("expires_in", authsvcResponse.getExpires_in() + "");
		// The reply's LOGIC_ACTION lets the receiving side route it to its DELIVERY_SESSIONS_RCVR
		// handler.
		brv.putExtra("LOGIC_ACTION", BrvAction.DELIVERY_SESSIONS_RCVR.getValue());

		// With a requester package, the Intent becomes explicit to that package's common receiver
		// class; without one it stays an implicit broadcast of the delivery action.
		if (!TextUtils2.isEmpty(parameter.requesterPackage)) {
			brv.setComponent(new ComponentName(parameter.requesterPackage,
					"com.att.halox.common.core.HaloXCommonDefaultBrdRcv"));
		}
		context.sendBroadcast(brv, EAP_AKA_BRC_PERMISSION);
	}

}
