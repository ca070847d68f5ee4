/*
 * Turns each implementation of IPlugin found during class scanning into an instance and hands it
 * to the listener's onXPluginFound callback; failures are logged and the class is skipped.
 */
package com.att.halox.common.pluginBoss;

import com.att.halox.common.core.PluginDiscoveryListener;
import com.att.halox.common.utils.LogUtils;
import com.dalvarel.IProtocol.bridge.IPlugin;

public class IpluginProcessor implements ClzzProcessor 
{
	@Override
	public void processClazz(Class clz_obj, PluginDiscoveryListener listener) 
	{
		// isAssignableFrom also matches subinterfaces and abstract classes; newInstance then
		// throws InstantiationException, which the catch below logs.
		if (IPlugin.class.isAssignableFrom(clz_obj)  && clz_obj !=IPlugin.class)
		{
			try {
				Object obj = clz_obj.newInstance();
				if (obj == null) 
				{
					return;
				}
				
				if (!( obj instanceof IPlugin))
				{
					LogUtils.d("IpluginProcessor", "the obj is not IPlugin type");
					return;
				}
				
				LogUtils.d("IpluginProcessor", "the obj is IPlugin type," + "Loading class " + clz_obj.getSimpleName() + " successfully! ");
				
				IPlugin iplugin = (IPlugin)obj;
				listener.onXPluginFound(iplugin);
			} catch (InstantiationException | IllegalAccessException e) {
				LogUtils.e("IpluginProcessor", e.getMessage());
			} 
			
		}
	}

}
