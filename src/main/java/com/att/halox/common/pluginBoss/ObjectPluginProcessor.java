/*
 * Builds reflective bridges for plugins that are recognised by name, not by interface. Only
 * classes whose simple name matches an allow-list entry are loaded. Such a class is instantiated
 * and four methods are looked up by name. Calling PluginID gives the id, and the instance and
 * methods are wrapped in a BridgeReflect for the listener's onObjectBasedPluginFound. Every
 * reflective failure is caught and logged, so a bad class is skipped.
 */
package com.att.halox.common.pluginBoss;

import com.att.halox.common.bridge.BridgeReflect;
import com.att.halox.common.bridge.PluginBridgeClassName;
import com.att.halox.common.core.PluginDiscoveryListener;
import com.att.halox.common.utils.LogUtils;
import com.dalvarel.itool.TextUtils2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ObjectPluginProcessor implements ClzzProcessor {
	/**
	 * Allow-list of bridge names; a class is accepted only when its simple name equals one of
	 * these values, so a new object-based plugin needs an entry here.
	 */
	private static final PluginBridgeClassName[] allPlugins_independent = { PluginBridgeClassName.LogHotPluginSupport, };

	private static boolean isThePluginClass(String clzzName) {
		if (TextUtils2.isEmpty(clzzName)) {
			return false;
		}

		for (PluginBridgeClassName pl : allPlugins_independent) {
			if (clzzName.equals(pl.getValue())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void processClazz(Class clz_obj, PluginDiscoveryListener listener) {
		String logTag = "ObjectPluginProcessor";
		String messageTag = "Loading plugin ";
		// runPlugin must be declared with exactly (String, Object, Object) parameters, because
		// getDeclaredMethod matches the full signature.
		Class[] parameterTypes = new Class[] { String.class, Object.class, Object.class };

		try {
			if (!isThePluginClass(clz_obj.getSimpleName())) {
				return;
			}
			Object obj = clz_obj.newInstance();
			if (obj == null) {
				LogUtils.d("DefaultPluginManager", "clz_obj instance is null in initPlugins...... ");
				return;
			}

			LogUtils.d("DefaultPluginManager", "Loading class " + clz_obj.getSimpleName() + " ........... ");

			// getDeclaredMethod sees only methods declared on this class itself, not inherited
			// ones; a missing method throws NoSuchMethodException into the catch block.
			Method pluginID = clz_obj.getDeclaredMethod("PluginID");
			Method installPlugin = clz_obj.getDeclaredMethod("installPlugin");
			Method runPlugin = clz_obj.getDeclaredMethod("runPlugin", parameterTypes);
			Method uninstallPlugin = clz_obj.getDeclaredMethod("uninstallPlugin");

			if (pluginID == null || installPlugin == null || runPlugin == null || uninstallPlugin == null) {
				LogUtils.d(logTag, "invalid IMethod ........ ");
			} else {
				// The result is cast to String below, so PluginID must return a String; a null id
				// is logged and the plugin is not registered.
				Object id = pluginID.invoke(obj);
				if (id != null) {
					LogUtils.d(logTag, messageTag + id + " ........... ");
					BridgeReflect bre = new BridgeReflect((String) id, obj, installPlugin, runPlugin, uninstallPlugin);

					listener.onObjectBasedPluginFound(bre);
				} else {
					LogUtils.e(logTag, "Plugin id is null in " + clz_obj.getSimpleName());
				}

				LogUtils.d(logTag, "Loading class " + clz_obj.getSimpleName() + " successfully! ");
			}
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException
				| IllegalArgumentException | InvocationTargetException e) {
			LogUtils.e(logTag, e.getMessage());
		}

	}

}
