/*
 * Authsvc logic for EAP-AKA device authentication. Its only request parameter is a fixed
 * testParameter entry.
 */
package com.att.halox.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceAuthLogic extends BaseAuthsvcLogic {
	
	@Override
	public void LoadParameters(JSONObject json) {
		try {
			json.put("testParameter", "testParameter");
		} catch (JSONException ex) {
			LogUtils.e("HaloXcommonPlatform", "JSONException in DeviceAuthentication :" + ex.getMessage());
		}
	}
}
