/*
 * Performs the first HTTP call of the EAP-AKA exchange and prepares the state that the second call
 * reuses. startAkaExchange reads the url and headers from firstRequest and stores them in
 * requestUrl and headers. It gzips firstRequest's body into a POST, sends it with a new
 * DefaultHttpClient and gunzips the 200 reply. On success the text goes to firstResponse along
 * with an AkaSecondCallListener that holds this client and the same HttpClient. Handled failures
 * are reported as "aka_error_start:" strings with a null listener, and the HttpClient is shut
 * down.
 */
package com.att.halox.plugin.core;

import android.util.Log;

import com.att.halox.plugin.utils.LogUtil;
import com.dalvarel.itool.TextUtils2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * EapAka request client
 * 
 */
public final class EapAkaClient {
	/**
	 * Both fields are overwritten by each startAkaExchange, and a pending AkaSecondCallListener
	 * reads them only when its job runs.
	 */
	public String requestUrl = null;
	public HashMap headers=null;
	public final MyHttpClientGzipWriter gzipWriter=new MyHttpClientGzipWriter();
	
	public static String getRequestUrl(EapAkaClient eapAkaClient)
	{
		return eapAkaClient.requestUrl;
	}
	
	/**
	 * the first request of the aka key exchange
	 * 
	 * @param firstResponse
	 * @param secondResponse
	 * @param firstRequest
	 * @param secondRequest
	 */
	public final void startAkaExchange(
			EapAkaFirstResponse firstResponse,
			EapAkaSecondResponse secondResponse
			, final EapAkaFirstRequest firstRequest,final EapAkaSecondRequest secondRequest)
	{
		HttpRequestBase akaRequest1=null;
		// A new client is made for each exchange, and on success its ownership passes to the
		// listener, which shuts it down.
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			requestUrl = firstRequest.loadUrl().getValue();
			LogUtil.LogMe("the url in first request is:" + requestUrl);
			headers = new HashMap();
			Log.d(Class.class.getSimpleName(), "log tag 1");
			firstRequest.applyHeader(headers);
			Log.d(Class.class.getSimpleName(), "log tag 2");
			akaRequest1 =  createPostRequest(requestUrl, headers);
			Log.d(Class.class.getSimpleName(), "log tag 3");
			Log.d(Class.class.getSimpleName(), "log tag 4");
			gzipWriter.writeByGzipFormat(
					null,
					firstRequest.buildRequestData(null),
					firstResponse,
					(HttpPost) akaRequest1);
			Log.d(Class.class.getSimpleName(), "log tag 5");

		} catch(Exception e)
		{
			// Any exception while loading the url, applying headers or writing the body ends the
			// exchange here, before anything is sent.
			Log.e(Class.class.getSimpleName(), "the exceptions on debug:"+e.getMessage());
			firstResponse.onResponse("aka_error_start:"+e.getMessage(), null);
			// the request could not be built, so it is not sent
			httpClient.getConnectionManager().shutdown();
			return;
		}
	
		try
		{
			
			LogUtil.LogMe("before request!");
			HttpResponse resp = httpClient.execute(akaRequest1);
			LogUtil.LogMe("after request!");
			int resStatusCode = resp.getStatusLine()
					.getStatusCode();
			LogUtil.LogMe("http response status code for first call:"
					+ resStatusCode);
			// A status other than 200 stops the exchange, and the body is not read.
			if (resStatusCode != HttpStatus.SC_OK)
			{
				firstResponse
						.onResponse(
								"aka_error_start:"
										+ "Invalid responseCode in firstRequest,responseCode is:"
										+ resStatusCode,
								null);
				httpClient.getConnectionManager().shutdown();
				return;
			}
			// The reply must be gzip-compressed, because a plain body throws an IOException that
			// is caught below.
			String firstResponseTxt = EakAkaUtil
					.streamReader(
							new GZIPInputStream(resp.getEntity()
									.getContent()),
							firstResponse);
			// null means streamReader has already reported its read error to firstResponse
			if (firstResponseTxt == null)
			{
				httpClient.getConnectionManager().shutdown();
				return;
			}
			if (TextUtils2.isEmpty(firstResponseTxt))
			{
				LogUtil.LogMe("firstResponseTxt is null ,give up!");
				firstResponse
						.onResponse(
								"aka_error_start:"
										+ "firstResponseTxt is null ,give up!",
								null);
				httpClient.getConnectionManager().shutdown();
				return;
			}
			LogUtil.LogMe("firstResponseTxt is :"
					+ firstResponseTxt);

			// the client stays open for the second call, which shuts it down
			firstResponse.onResponse(
					firstResponseTxt,
					new AkaSecondCallListener(this,
							firstResponse, secondRequest, secondResponse, httpClient));
			return;
		} catch (MalformedURLException e)
		{
			// MalformedURLException is a subclass of IOException, so it has to be caught before
			// the IOException clause to get its own log text.
			LogUtil.e(getClass().getSimpleName(),
					"the MalformedURLException in the request:"+e.getMessage());
			firstResponse.onResponse("aka_error_start:"+e.getMessage(), null);
		} catch (IOException e)
		{
			LogUtil.e(getClass().getSimpleName(),
					"the IOException in the request:"+e.getMessage());
			firstResponse.onResponse("aka_error_start:"+e.getMessage(), null);
		}
		// This line is reached only after one of the catches above, because success and every
		// early exit return.
		httpClient.getConnectionManager().shutdown();
	}


	/**
	 * This always builds a POST, which is why callers can cast the result to HttpPost.
	 */
	public static HttpRequestBase createRequest(String url,Map headers)
	{
		return createPostRequest(url, headers);
	}
	
	/**
	 * get http post request
	 * @param url
	 * @param headers
	 * @return
	 */
	public static HttpRequestBase  createPostRequest(String url,Map<String,String> headers)
	{
		HttpRequestBase request= new HttpPost(url) ;
		// headers must not be null, and an empty map simply adds no headers.
		if (!headers.isEmpty())
		{
			for (String key : headers.keySet())
			{
				String header = headers.get(key);
				LogUtil.LogMe("the header :" + key + ",value:" + header);
				request.addHeader(key, header);
			}
		}
		return request;
	}

	public static MyHttpClientGzipWriter getGzipWriter(EapAkaClient eapAkaClient) {
		return eapAkaClient.gzipWriter;
	}
	
	public static Map getHeaders (EapAkaClient eapAkaClient)
	{
		return eapAkaClient.headers;
	}

}
