/*
 * Scans the app's class list for plugins and passes each loadable, non-abstract class to every
 * non-null ClzzProcessor given at construction, together with the caller's discovery listener.
 * Discovery is skipped on the PC release or when the context or listener is null, so in those
 * cases nothing reaches the processors.
 */
package com.att.halox.common.utils;

import android.content.Context;

import com.att.halox.common.SdkConfiguration;
import com.att.halox.common.conf.ReleaseID;
import com.att.halox.common.core.PluginDiscoveryListener;
import com.att.halox.common.pluginBoss.ClzzProcessor;

import java.lang.reflect.Modifier;
import java.util.List;

/**
 * The Class PluginDiscoverer.
 */
public final class PluginDiscoverer extends DroidDeviceLogicPluginFinder {

	/** The processors. */
	public final ClzzProcessor[] processors;

	@Override
	public void doPluginDiscover(final Context context, final PluginDiscoveryListener pluginDiscoveryLis) {

		LogUtils.e(PluginInvoker.class.getSimpleName(), " in DefaultPluginDiscover .......");
		if (ReleaseID.PC.equals(SdkConfiguration.make_Release)) {
			LogUtils.e(PluginInvoker.class.getSimpleName(), " in PC plateform,just giveup in discoverPlugin  .......");
		} else if (context == null || pluginDiscoveryLis == null) {
			LogUtils.e(PluginInvoker.class.getSimpleName(),
					"context or PluginDiscoveryListener is null in discoverPlugin.......");

		} else {

			final List<String> clzs = HaloXUtils.getAllClasses(context);

			if (clzs != null && !clzs.isEmpty()) {

				LogUtils.d(PluginInvoker.class.getSimpleName(), "the size of clzs:" + clzs.size());
				for (final String clzString : clzs) {
					LogUtils.d(PluginInvoker.class.getSimpleName(), "the clz======>:" + clzString);
					Class clazz = null;
					try {
						// Class.forName also initializes the class, so a failing static
						// initializer shows up here as a LinkageError and only that class is
						// skipped.
						clazz = Class.forName(clzString);

						// Interfaces also carry the abstract modifier, so they are skipped along
						// with abstract classes.
						if (Modifier.isAbstract(clazz.getModifiers())) {

							LogUtils.e(PluginInvoker.class.getSimpleName(), clazz + " is Abstract.....!");
							continue;
						}

						// A null or empty processor array turns discovery into logging only.
						if (processors != null && processors.length > 0) {
							for (final ClzzProcessor processor : processors) {
								if (processor != null) {
									processor.processClazz(clazz, pluginDiscoveryLis);
								}
							}
						}
					} catch (final ClassNotFoundException | LinkageError e) {
						LogUtils.e(PluginInvoker.class.getSimpleName(), e.getMessage());
					}
				}
			} else {

				LogUtils.e(PluginInvoker.class.getSimpleName(), "clzs is empty.....!");
			}
		}
	}

	/**
	 * Instantiates a new plugin discoverer.
	 *
	 * @param processors
	 *            the processors
	 */
	public PluginDiscoverer(final ClzzProcessor[] processors) {

		this.processors = processors;
	}
}
