/*
 * Entry point for broadcasts: one shared instance parses the Intent through BaseAgent and
 * dispatches it to the LogicHandler registered for the action's value. Actions with no registered
 * handler are dropped without a log entry.
 */
package com.att.halox.common.pluginBoss.brv;

import android.content.Context;
import android.content.Intent;

import com.att.halox.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class HaloXBradcastHandler extends BaseAgent implements BroadcastHandler {
	private static BroadcastHandler bradcastHandler = null;
	/**
	 * Keyed by BrvAction value strings and filled by the private constructor, so it stays empty
	 * until getHaloXBradcastHandlerInstance has created the instance.
	 */
	private static Map<String, LogicHandler> processors = new HashMap<String, LogicHandler>();

	@Override
	public void onHandle(Context context, Intent intent) {
		BrvCommunicationParameter communicationParameter = super.HandleMe(context, intent);

		if (communicationParameter == null) {
			LogUtils.d(getClass().getSimpleName(), "BrcvCommunicationParameter is null in HaloXBradcastHandler...");
			return;
		}

		LogicHandler logicHandler = processors.get(communicationParameter.action.getValue());

		if (logicHandler != null) {
			logicHandler.onLogic(context, intent, communicationParameter);
		}

	}

	private HaloXBradcastHandler() {
		processors.put(BrvAction.LOAD_SESSIONS.getValue(), new LoadSessionHandler());
		processors.put(BrvAction.DELIVERY_SESSIONS_RCVR.getValue(), new ReceiveDeviceSessions());
	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static BroadcastHandler getHaloXBradcastHandlerInstance() {
		if (bradcastHandler == null) {
			bradcastHandler = new HaloXBradcastHandler();
		}
		return bradcastHandler;
	}

}
