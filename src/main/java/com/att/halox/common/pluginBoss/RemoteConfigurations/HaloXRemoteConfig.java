/*
 * Read-only view of remote configuration: version and API-level minimums, supported carriers and
 * their MCC/MNC codes, raw response, and error texts.
 */
package com.att.halox.common.pluginBoss.RemoteConfigurations;

import com.dorrira.OpenCarrierDetector.Carrier;

public interface HaloXRemoteConfig {
	
	String getMinimumAppVersion();
	
	int getMinimumApiLevel();
	
	Carrier[] getSupportedCarriers();
	
	String[] getCarriersMCC_MNCArrays(Carrier carrier);

	String getFullResponse();

	String getErrorMsgByErrorNumber(String e);

	String getErrorTitleByErrorNumber(String e);

}
