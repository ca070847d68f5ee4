package com.att.halox.common.utils;

import android.content.Context;

import com.att.halox.common.bridge.BridgeReflect;
import com.att.halox.common.conf.PluginStatus;
import com.att.halox.common.core.HaloXPluginManager;
import com.att.halox.common.core.PluginDiscoveryListener;
import com.att.halox.common.core.PluginListener;
import com.att.halox.common.pluginBoss.ClazzUtils;
import com.att.halox.common.pluginBoss.PluginMemeryUninstaller;
import com.dalvarel.IProtocol.bridge.IPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * this is used to invoke the plugin
 * single instance that keeps the discovered plugins keyed by their pluginID
 */
public final class PluginInvoker implements HaloXPluginManager {

	/**
	 * Object-based plugins keyed by getPlugin_id(). They are looked up only after xPlugins misses,
	 * so an ID present in both maps always resolves to the IPlugin.
	 */
	public static final HashMap independentPlugins = new HashMap();
	//keep the xPlugin in a HashMap keyed by pluginID
	public static final HashMap xPlugins = new HashMap();
	/**
	 * Drops a plugin ID from both maps. IDs for which TextUtils2.isEmpty returns true are
	 * ignored.
	 */
	public static PluginMemeryUninstaller memoryUninstaller = new PluginMemeryUninstaller() {
		@Override
		public void uninstallPlugin(String pluginID) {
			if (com.dalvarel.itool.TextUtils2.isEmpty(pluginID)) {
				return;
			}
			xPlugins.remove(pluginID);
			independentPlugins.remove(pluginID);
		}
	};

	public static PluginInvoker instance;
	public static final UniversalLogBridge logger = new UniversalLogBridge();
	
	/**
	 * Fills both maps during discovery. A later plugin with an ID already present replaces the
	 * earlier entry, since HashMap.put overwrites.
	 */
	public static final PluginDiscoveryListener discoveryListener = new PluginDiscoveryListener() {

		@Override
		public void onXPluginFound(IPlugin plugin) {
			xPlugins.put(plugin.PluginID(), plugin);
		}
		
		@Override
		public void onObjectBasedPluginFound(BridgeReflect objectBasedPlugin) {
			independentPlugins.put(objectBasedPlugin.getPlugin_id(), objectBasedPlugin);
		}
	};

	/**
	 * Discovery runs here, and the maps are static, so what it finds outlives this instance.
	 */
	public PluginInvoker(Context context) {
		PluginDiscoverer pluginLoader = new PluginDiscoverer(ClazzUtils.getClzzProcessors());
		pluginLoader.discoverPlugin(context, discoveryListener );
	}

	/**
	 * The context only matters on the first call. Later calls return the existing instance
	 * whatever context is passed.
	 */
	public static HaloXPluginManager getInstance(Context context) {
		if (instance == null) {
			instance = new PluginInvoker(context);
		}
		return instance;
	}

	/**
	 * True when either map holds the ID.
	 */
	@Override
	public boolean isPluginAvaiable(String pluginID) {
		IPlugin iPlugin = (IPlugin) xPlugins.get(pluginID);
		if (iPlugin != null) {
			return true;
		}
		BridgeReflect bridgeReflect = (BridgeReflect) independentPlugins.get(pluginID);
		if (bridgeReflect == null) {
			return false;
		}
		return true;
	}
 
	@Override
	public void destroyPlugin(Context contex) {
	 
		 
	}

	/**
	 * this method used to invoke the plugin,
	 * the flag is passed on to the plugin's runPlugin(flag,context,data) method.
	 * @param context an attached Context object
	 * @param pluginID unique correct plugin id same as in package config.json file
	 * @param flag the flag passed to runPlugin(flag,context,data) of the targetPlugin
	 * @param data the Object passed to the plugin; receives the plugin status when it is a PluginListener
	 */
	@Override
	public void invokePlugin(Context context, String pluginID, String flag, Object data) {

		LogUtils.d(PluginInvoker.class.getSimpleName(), "plugin details XPlugin:"+xPlugins.size()+",independent Plugins:"+independentPlugins.size());

		// When TextUtils2.isEmpty accepts pluginID the call stops here. A PluginListener still
		// receives PLUGIN_NOT_FOUND, so a caller waiting on a status is told.
		if (com.dalvarel.itool.TextUtils2.isEmpty(pluginID)) {
			if (data != null) {
				if (data instanceof PluginListener) {
					((PluginListener)data).onPluginStatus(PluginStatus.PLUGIN_NOT_FOUND);
				}
			}
			LogUtils.e(PluginInvoker.class.getSimpleName(), "pluginID is null in invokePlugin...");
			return;
		}

		// A null data only loses the status callbacks; the plugin is still invoked, with null as
		// its data.
		if (data == null) {
			LogUtils.e(PluginInvoker.class.getSimpleName(),
					"the fourth paramter of OAuthContext.invokePlugin(Context context,String pluginID,String flag,Object data) is null! not going to delivery response by PluginCallBack callback!");
		} 

		// Status order seen by a PluginListener is PLUGIN_PREPROCESS, then PLUGIN_FOUND or
		// PLUGIN_NOT_FOUND, then PLUGIN_INVOKE_COMPLETE once the plugin returns.
		if (data != null) {
			if (data instanceof PluginListener) {
				((PluginListener)data).onPluginStatus(PluginStatus.PLUGIN_PREPROCESS);
			}
		}			

		// first look for a jar based IPlugin instance
		IPlugin targetPlugin = (IPlugin) xPlugins.get(pluginID);
		if (targetPlugin != null) {
			if (data != null) {
				if (data instanceof PluginListener) {
					LogUtils.d(PluginInvoker.class.getSimpleName(), "pluginListener invoking PluginStatus.PLUGIN_FOUND in targetPlugin");
					((PluginListener)data).onPluginStatus(PluginStatus.PLUGIN_FOUND);
				}
			}
			LogUtils.d(PluginInvoker.class.getSimpleName(), "found the plugin :" + pluginID + ",start to invoke the plugin....");
			Object response;
			// The plugin receives the same data object, so a PluginListener passed in is visible
			// to the plugin too. Exceptions from runPlugin are not caught here, so
			// PLUGIN_INVOKE_COMPLETE is then not sent.
			response = targetPlugin.runPlugin(flag, context, data);
			LogUtils.d(PluginInvoker.class.getSimpleName(), "plugin invoking Successfully,invokePlugin response is:" + response);
			if (data != null) {
				if (data instanceof PluginListener) {
					LogUtils.d(PluginInvoker.class.getSimpleName(), "pluginListener invoking PluginStatus.PLUGIN_FOUND in targetPlugin");
					((PluginListener)data).onPluginStatus(PluginStatus.PLUGIN_INVOKE_COMPLETE);
				}
			}			
			return;
		}

		// otherwise fall back to the reflection based plugin
		BridgeReflect bridgeReflect = (BridgeReflect) independentPlugins.get(pluginID);
		if (bridgeReflect == null) {
			LogUtils.e(PluginInvoker.class.getSimpleName(),
					"bridgeReflect is null in invokePlugin,invalid pluginID:"
							+ pluginID
							+ " or plugin is not installed in your project,please copy the proper plugin jar file and past into your libs directory!");
			if (data != null) {
				if (data instanceof PluginListener) {
					LogUtils.d(PluginInvoker.class.getSimpleName(), "pluginListener invoking PluginStatus.PLUGIN_NOT_FOUND  in bridgeReflect");
					((PluginListener)data).onPluginStatus(PluginStatus.PLUGIN_NOT_FOUND);
				}
			}
			return;
		} else {
			try {
				if (data != null) {
					if (data instanceof PluginListener) {
						LogUtils.d(PluginInvoker.class.getSimpleName(), "pluginListener invoking PluginStatus.PLUGIN_FOUND  in bridgeReflect");
						((PluginListener)data).onPluginStatus(PluginStatus.PLUGIN_FOUND);
					}
				}
				
				LogUtils.d(PluginInvoker.class.getSimpleName(), "found the plugin IMethod,start to invoke the plugin....");
				// Arguments go in the order flag, context, data. They must match the plugin's
				// runPlugin signature, or IllegalArgumentException is thrown.
				Object response =bridgeReflect.getlMethod_runPlugin().invoke(bridgeReflect.getObjectItself(), flag, context,data);
				LogUtils.d(PluginInvoker.class.getSimpleName(), "plugin invoking Successfully on IMethod ,response is:" + response);
				if (data != null) {
					if (data instanceof PluginListener) {
						LogUtils.d(PluginInvoker.class.getSimpleName(), "pluginListener invoking PluginStatus.PLUGIN_INVOKE_COMPLETE  in bridgeReflect");
						((PluginListener)data).onPluginStatus(PluginStatus.PLUGIN_INVOKE_COMPLETE);
					}
				}				
				return;
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				LogUtils.e(PluginInvoker.class.getSimpleName(), e.getMessage());
			}
		}
	}

}
