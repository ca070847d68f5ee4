/*
 * Runs the second HTTP call of the AKA exchange once the first response's handler supplies an
 * authentication value through onResult. The work is submitted as a Job to TaskSubmitter, so it
 * runs off the calling thread. Inside the job it rebuilds a POST from the url and headers that the
 * first call stored on the EapAkaClient, gzips the body built by secondRequest, and sends it on
 * the shared httpClient. It then gunzips the reply and hands the text to secondResponse. Errors
 * found before the reply text is produced go to firstResponse with an "aka_error_start:" prefix,
 * and the finally block shuts the client down on every path of the job.
 */
package com.att.halox.plugin.core;

import android.util.Log;

import com.att.halox.plugin.utils.LogUtil;
import com.dalvarel.MyConveyor.core.Job;
import com.dalvarel.MyConveyor.util.TaskSubmitter;
import com.dalvarel.itool.TextUtils2;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 1.this listener is created by EapAkaClient.startAkaExchange once the first response
 * is ready and the second request can be fired<br>
 * 2.the HttpClient used here [the variable httpClient] is the one of the first call,
 * it is shut down when the second call ends<br>
 *
 */
public final class AkaSecondCallListener implements ResponseHandlerListener
{


	/**
	 * Read inside the job for the url, headers and gzip writer that startAkaExchange set up for
	 * the first call.
	 */
	public final EapAkaClient eapAkaClient;
	/**
	 * Receives the error messages of the second call, while successful text goes to
	 * secondResponse.
	 */
	public final NetWorkResponse firstResponse;
	public final EapAkaRequest secondRequest;
	public final NetWorkResponse secondResponse;
	public final HttpClient httpClient;

	public AkaSecondCallListener(EapAkaClient eapAkaClient,
			final EapAkaFirstResponse eapAkaFirstResponse,
			final EapAkaSecondRequest eapAkaSecondRequest,
			final EapAkaSecondResponse eapAkaSecondResponse,
			final HttpClient httpClient)
	{
		this.eapAkaClient = eapAkaClient;
		firstResponse = eapAkaFirstResponse;
		secondRequest = eapAkaSecondRequest;
		secondResponse = eapAkaSecondResponse;
		this.httpClient = httpClient;
	}

	/**
	 * Returns at once, and results arrive later through the response callbacks.
	 */
	@Override
	public final void onResult(final String response_authentication)
	{

		TaskSubmitter.submit(new Job()
		{

			@Override
			public final void execute()
			{
				try
				{
					// A null or empty value aborts before any request is built, and the finally
					// block still shuts the client down.
					if (TextUtils2.isEmpty(response_authentication))
					{
						LogUtil.LogMe("response_authentication is null ,give up!");
						firstResponse
								.onResponse(
										"aka_error_start:"
												+ "response_authentication is null ,give up!",
										null);
						return;
					}
					LogUtil.LogMe("build the second call...");
					HttpRequestBase request2 = EapAkaClient
							.createRequest(
									EapAkaClient.getRequestUrl(eapAkaClient),
									EapAkaClient.getHeaders(eapAkaClient));
					// The cast holds because createRequest always builds an HttpPost, and the
					// writer puts the gzipped body into that POST.
					EapAkaClient.getGzipWriter(eapAkaClient).writeByGzipFormat(
							null,
							secondRequest.buildRequestData(response_authentication),
							secondResponse,
							(HttpPost) request2);
					HttpResponse httpResp = httpClient
							.execute(request2);
					int resStatusCode2 = httpResp
							.getStatusLine().getStatusCode();
					LogUtil.LogMe("http response status code for second call:"
							+ resStatusCode2);
					// Any status other than 200, for example 401, is reported as "...responseCode
					// is:401" and the body is not read.
					if (resStatusCode2 != HttpStatus.SC_OK)
					{
						firstResponse
								.onResponse(
										"aka_error_start:"
												+ "Invalid responseCode in secondRequest,responseCode is:"
												+ resStatusCode2,
										null);
						return;
					}
					// The reply body must be gzip-compressed, because a plain body makes
					// GZIPInputStream throw an IOException that is handled by the catch below.
					String secondResponseTxt = EakAkaUtil
							.streamReader(
									new GZIPInputStream(httpResp
											.getEntity()
											.getContent()),
									secondResponse);
					// null means streamReader has already reported its read error to secondResponse
					if (secondResponseTxt == null)
					{
						return;
					}
					// Unlike null, an empty string has not been reported yet, so it is reported
					// here to firstResponse.
					if (TextUtils2.isEmpty(secondResponseTxt))
					{
						LogUtil.LogMe("secondResponseTxt is null ,give up!");
						firstResponse
								.onResponse(
										"aka_error_start:"
												+ "secondResponseTxt is null ,give up!",
										null);
						return;
					}
					LogUtil.LogMe("secondResponseTxt is :"
							+ secondResponseTxt);
					secondResponse.onResponse(
							secondResponseTxt,
							null);

				} catch (IOException e)
				{
					Log.e(getClass().getSimpleName(),
							"IOException ..>>>> is :" + e.getMessage());
					LogUtil.LogMe("IOException ..>>>> is :"
							+ e.getMessage());
					firstResponse
							.onResponse(
									"aka_error_start:"
											+ e.getMessage(),
									null);
				} finally
				{
					// This is the client borrowed from the first call, so after this it cannot be
					// reused for another request.
					if (httpClient != null)
						httpClient
								.getConnectionManager()
								.shutdown();
				}

			}
		});
	}
}
