/*
 * runPlugin queues this background job. When it runs, it gets the PluginInvoker instance for the
 * stored context and passes it the plugin name, action and data.
 */
package com.att.halox.common.utils;

import android.content.Context;

import com.att.halox.common.core.HaloXPluginManager;
import com.dalvarel.MyConveyor.core.Job;

final class PluginInvokeTask implements Job {
	
	private final Context context;
	private final String pluginName, action;
	private final Object data;

	PluginInvokeTask(Context context, String pluginName, String action, Object data) {
		this.context = context;
		this.pluginName = pluginName;
		this.action = action;
		this.data = data;
	}

	@Override
	public final void execute() {
		HaloXPluginManager pluginInvoker = PluginInvoker.getInstance(context);
		pluginInvoker.invokePlugin(context, pluginName, action, data);
	}
}
