/*
 * Reports a change-password result from the HTTP status code alone. 201 gives onSuccess. Any other
 * status below 400, or an error status whose connection has no error stream, gives onFailure with
 * the code as text.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.MKeChangePasswordResponseBean;

import java.net.HttpURLConnection;
import java.net.URLConnection;

final class ChangePasswordStatusListener implements com.dalvarel.YesHttp.core.ResponseCodeHandler
{
    private final ChangePasswordRequest request;

    ChangePasswordStatusListener(ChangePasswordRequest request) {
        this.request =request;
    }

    @Override
    public void onResponseCode(URLConnection urlConnectionobj, int status) {
    	HaloXCommonCore.yeslog.logDebug("the http status code of ChangePassword for Halo E :" +status);
        //201 represents created
    	if(status == HttpURLConnection.HTTP_CREATED){
    		if(request.task.listener != null){
				request.task.listener.onSuccess("success");
			}
    	}else if(status < HttpURLConnection.HTTP_BAD_REQUEST || ((HttpURLConnection) urlConnectionobj).getErrorStream() == null){
			// An error status with a body is reported by ChangePasswordErrorListener instead.
			if(request.task.listener != null){
				// For example, a 204, or a 500 with no error stream, ends here with code "204" or
				// "500" and a null message.
				request.task.listener.onFailure(new MKeChangePasswordResponseBean("failure",
						String.valueOf(status), null));
			}
		}
    }
}
