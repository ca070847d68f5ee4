/*
 * Reports an active-user keep-alive to a statistics server at most once per calendar day, and only
 * while the stored login status equals LoginController.LOGIN_OK. sendStatisticAsync starts a new
 * thread that calls sendStatistic. sendStatistic checks needToSendStatistic, sends a GET built by
 * buildHttpGet and buildUrl, and on a non-null response calls updateStatisticLastSend on the
 * settings. Both public methods are synchronized on the instance, so sends from the same object
 * run one at a time.
 */
package com.att.uinbox.metaswitch;

import android.net.Uri;

import com.att.logger.Log;
import com.att.ui.utils.TimeDateUtils;
import com.att.uinbox.bsca.BscaController;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActiveStatistics {
	private static String TAG = ActiveStatistics.class.getSimpleName();
	
	// Send only when logged in and not already sent today
	private boolean needToSendStatistic(){
		boolean check = true; // in the beginning set this to true
		
		// An absent loginStatus reads as 0, and an absent send time also reads as 0.
		long loginStatus = ATTMessagesSettings.getInstance().getLongFromSettings("loginStatus", 0);
		boolean isLoggedin = (loginStatus == LoginController.LOGIN_OK) ? true : false;
		long statisticSendSate = ATTMessagesSettings.getInstance().getLongFromSettings("statisticSendSate", 0);
		long currentTime = System.currentTimeMillis();
		boolean isSameDay = TimeDateUtils.isSameDay(statisticSendSate, currentTime);
		
		// True only when the user is logged in and the last send was not today; either condition
		// failing suppresses the send.
		check = (isSameDay || !isLoggedin) ? false : true;
		return check;
	}
	
	/**
	 * The lock here only covers starting the thread; the worker takes it again inside
	 * sendStatistic, so overlapping async calls queue rather than run together.
	 */
	public synchronized void sendStatisticAsync(){
		// send the statistic on a background thread
		new Thread(new Runnable(){
			@Override
			public void run() {
				sendStatistic();
			}
		}).start();
	}

	public synchronized void sendStatistic(){		

		if(needToSendStatistic())
		{
			// Build HTTP Request and post it
			HttpClient httpclient = new DefaultHttpClient();
			try
			{
				// Any exception from building or executing the request lands in the catch below,
				// so the send time is not updated and a later call tries again.
				HttpResponse httpResponse = httpclient.execute(buildHttpGet());
				// The status code is only logged; any non-null response counts as a successful
				// send for the day.
				if( null != httpResponse){
					Log.v(TAG, "got response from statistics server, status code = " 
											+ String.valueOf(httpResponse.getStatusLine()));
					//ignore response for now
					ATTMessagesSettings.getInstance().updateStatisticLastSend();
				}
				else{
					Log.v(TAG, "Statistics response was null");
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, e);
			}
		}
		else{
			Log.v(TAG, "No need to send statistic");
		}
	}

	private HttpGet buildHttpGet(){

		HttpGet req = new HttpGet(buildUrl());
		//create headers array
		List<Header> header = BscaController.buildHeadersArray();
		// adding device info headers
		HTTPRequestHandler.addDeviceInfoHeaders(header);
		
		// setHeaders replaces all headers on the request, so the cookie has to be added after it
		// with addHeader or it would be lost.
		req.setHeaders(header.toArray(new Header[header.size()]));

		String serverID = ATTMessagesSettings.getInstance().getStringFromSettings("ServerId", null);
		StringBuffer serverId = new StringBuffer("SERVERID");
		serverId.append("=");
		serverId.append(serverID);
		req.addHeader("Cookie", serverId.toString()); 

		return req;
	}

	private String buildUrl(){

		//@HTTP / KeepAlive / ActiveUser
		String MESSAGES_URL = ATTMessagesSettings.getInstance().getStringFromSettings("server_url_statistics", "messagesaui.att.net");
		// The lab environment drops the v, e.g. contextInfo becomes version=1.2 instead of
		// version=v1.2 for a version string of 1.2.
		String VERSION_STRING = ATTMessagesSettings.getInstance().getBooleanFromSettings(ATTMessagesSettings.isEolLabEnvironmentEnabled, false) ? "version=" : "version=v";
		
		Uri.Builder builder = new Uri.Builder();
        // The host setting is used as an already-encoded authority, while appendQueryParameter
        // encodes each query value.
        builder.scheme("https").encodedAuthority(MESSAGES_URL)
                .appendEncodedPath("/nimbus/services/messages/v0/userstatus")
        		.appendQueryParameter("applicationID", "ENCORE_TABLET")
        		.appendQueryParameter("contextInfo", VERSION_STRING + ATTMessagesSettings.getVersionString())	
        		.appendQueryParameter("status", "KeepAlive")
        		.appendQueryParameter("reportType", "ActiveUser");
		
		String url = builder.build().toString();
    	Log.v(TAG, "statistic url = " + url);
        
		return url;
	}
}
