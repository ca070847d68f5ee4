/*
 * Handles one discovered class: if it carries the EndPointOverWriter annotation, the class is
 * instantiated through its no-argument constructor. The endpoint values of that instance are then
 * copied onto the shared global endpoint holder. Classes without the annotation are ignored.
 * Instantiation failures are logged, not thrown, so scanning of further classes can go on.
 */
package com.att.halox.common.pluginBoss;

import com.att.halox.common.core.PluginDiscoveryListener;
import com.att.halox.common.utils.EndPointObject2BeanCopy;
import com.att.halox.common.utils.GlobalUniqueEndpointsHolder;
import com.att.halox.common.utils.LogUtils;
import com.dalvarel.IProtocol.protocol.EndPointOverWriter;

public class EndPointOverWriterProcessor implements ClzzProcessor 
{
	@Override
	public void processClazz(Class clz_obj, PluginDiscoveryListener listener) 
	{
		boolean isEndPointOverWriterPresent = clz_obj.isAnnotationPresent(EndPointOverWriter.class);
		
		if (isEndPointOverWriterPresent)
		{
			try 
			{
				LogUtils.d("EndPointOverWriterProcessor", "isEndPointOverWriterPresent: " + isEndPointOverWriterPresent);
				Object obj = clz_obj.newInstance();
				if (obj == null) 
				{
					return;
				}
				LogUtils.d("EndPointOverWriterProcessor", "start to copy object based endpoint! ");
				
				EndPointObject2BeanCopy.Object2BeanCopy(obj, GlobalUniqueEndpointsHolder.getEndpointHolder());
				
			} catch (InstantiationException | IllegalAccessException e) {
				LogUtils.e("IpluginProcessor", e.getMessage());
			} 
		}

		
	}

}
