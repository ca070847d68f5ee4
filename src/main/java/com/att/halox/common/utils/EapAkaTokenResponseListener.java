/*
 * Turns the plugin's response into a result for the listener stored by EapAkaTokenManager. A null
 * response, or text containing "aka_error_start", goes to reportFailure, and any other response
 * becomes an EapAkaToken built from its string form.
 */
package com.att.halox.common.utils;

import com.att.halox.common.beans.EapAkaToken;
import com.dalvarel.IProtocol.bridge.ResponseListener;

public final class EapAkaTokenResponseListener implements ResponseListener {
	
	@Override
	public final void onResponse(Object response) {
		String responseValue = "";
		if (response == null) {
			responseValue = "MkxEap plugin did not return AKA token";
			EapAkaTokenManager.reportFailure(responseValue); 
		} else {
			responseValue += response;
			if (responseValue.contains("aka_error_start")) {
				EapAkaTokenManager.reportFailure(responseValue);
			} else {
  
			    EapAkaToken token = new EapAkaToken(response+""); 
			    EapAkaTokenManager.tokenListener.onSuccess(token);
			}
		}
	}
}
