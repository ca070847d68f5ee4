package com.att.halox.common.utils;

import java.util.HashMap;

/**
 * The Class RemoveConsentRequest.
 */
public final class RemoveConsentRequest extends com.dalvarel.YesHttp.core.StringRequest {

	/** The task. */
	public final RemoveConsentTask task;

	/**
	 * Instantiates a new removes the consent request.
	 *
	 * @param task
	 *            the task
	 * @param requestURL
	 *            the request url
	 * @param responseHandler
	 *            the response handler
	 * @param errorHandler
	 *            the error handler
	 * @param logger
	 *            the logger
	 */
	public RemoveConsentRequest(final RemoveConsentTask task,
			final String requestURL,
			final ConsentResponseHandler responseHandler,
			final ConsentErrorHandler errorHandler,
			final com.dalvarel.YesHttp.core.Request2.RequestListener logger) {

		// Sent as GET; the bean supplies only headers and parameters.
		super(com.dalvarel.YesHttp.core.HttpMethod.GET,
				requestURL,
				responseHandler,
				errorHandler,
				logger,
				(short) 2);
		this.task = task;
	}

	@Override
	public final void applyParams(final HashMap headersMap) {

		// Authorization is sent only when both the bean and its token are non-null; Accept is
		// always sent.
		if (null != task.bean && task.bean.getAccessToken() != null) {

			String accessToken = "bearer " + task.bean.getAccessToken();
			headersMap.put("Authorization", accessToken);
		}

		headersMap.put("Accept", "application/json");
	}

	@Override
	public final void preparePost(final HashMap postRequestParamMap) {

		// action is always present; id is added only when a bean exists and may itself be null.
		postRequestParamMap.put("action", "remove");
		if (null != task.bean) {
			postRequestParamMap.put("id", task.bean.getTrustedClientId());
		}
	}
}
