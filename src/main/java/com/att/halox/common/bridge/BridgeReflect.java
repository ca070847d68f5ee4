/*
 * Bundles a plugin's identifier, the object that implements it and three reflected Method handles
 * for installing, running and uninstalling it into one record. Nothing here invokes those methods;
 * the class only stores them. Every field can be replaced through its own setter, so the handles
 * and the object can fall out of step if they are changed separately.
 */
package com.att.halox.common.bridge;

import java.lang.reflect.Method;

public class BridgeReflect {

	private String plugin_id;
	/**
	 * Object the Method handles are meant to act on; for a non-static Method, Method.invoke needs
	 * it as the receiver.
	 */
	private Object objectItself;
	private Method lMethod_installPlugin;
	private Method lMethod_runPlugin;
	private Method lMethod_uninstallPlugin;
	
	@Override
	public String toString() {
		// Method.toString gives each handle's full signature, so the output names the plugin's
		// methods and their declaring class.
		return "BridgeReflect{" +
				"plugin_id=" + plugin_id +
				", objectItself=" + objectItself +
				", lMethod_installPlugin=" + lMethod_installPlugin +
				", lMethod_runPlugin=" + lMethod_runPlugin +
				", lMethod_uninstallPlugin=" + lMethod_uninstallPlugin +
				'}';
	}
	
	public BridgeReflect(String plugin_id, Object objectItself, Method lMethod_installPlugin, Method lMethod_runPlugin,
			Method lMethod_uninstallPlugin) {
		super();
		this.plugin_id = plugin_id;
		this.objectItself = objectItself;
		this.lMethod_installPlugin = lMethod_installPlugin;
		this.lMethod_runPlugin = lMethod_runPlugin;
		this.lMethod_uninstallPlugin = lMethod_uninstallPlugin;
	}

	public Object getObjectItself() {
		return objectItself;
	}


	public String getPlugin_id() {
		return plugin_id;
	}


	public Method getlMethod_installPlugin() {
		return lMethod_installPlugin;
	}


	public Method getlMethod_runPlugin() {
		return lMethod_runPlugin;
	}


	public Method getlMethod_uninstallPlugin() {
		return lMethod_uninstallPlugin;
	}


	public void setObjectItself(Object objectItself) {
		this.objectItself = objectItself;
	}


	public void setPlugin_id(String plugin_id) {
		this.plugin_id = plugin_id;
	}


	public void setlMethod_installPlugin(Method lMethod_installPlugin) {
		this.lMethod_installPlugin = lMethod_installPlugin;
	}


	public void setlMethod_runPlugin(Method lMethod_runPlugin) {
		this.lMethod_runPlugin = lMethod_runPlugin;
	}


	public void setlMethod_uninstallPlugin(Method lMethod_uninstallPlugin) {
		this.lMethod_uninstallPlugin = lMethod_uninstallPlugin;
	}


	
}
