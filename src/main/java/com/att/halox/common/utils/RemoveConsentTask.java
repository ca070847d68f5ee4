/*
 * Job that sends a remove-consent GET request for the app described by the bean and reports the
 * outcome to the listener through the consent response and error handlers, which reach back into
 * this task for its bean and listener.
 */
package com.att.halox.common.utils;

import android.text.TextUtils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.RemoveAppConsentBean;
import com.att.halox.common.core.RemoveConsentResponseListener;

/**
 * The Class RemoveConsentTask.
 */
public final class RemoveConsentTask implements com.dalvarel.MyConveyor.core.Job {

	/** The bean. */
	public final RemoveAppConsentBean bean;

	/** The listener. */
	public final RemoveConsentResponseListener listener;

	/**
	 * Instantiates a new removes the consent task.
	 *
	 * @param bean
	 *            the bean
	 * @param listener
	 *            the listener
	 */
	public RemoveConsentTask(final RemoveAppConsentBean bean, final RemoveConsentResponseListener listener) {

		this.bean = bean;
		this.listener = listener;
	}

	@Override
	public void execute() {

		// A null or empty request URL in the bean falls back to the environment's consented-app
		// endpoint; the bean itself must not be null here.
		String endPoint = TextUtils.isEmpty(bean.getRequestUrl()) ? EnvSelector.endPoint.EndPoint4ConsentedAppList()
				: bean.getRequestUrl();
		RemoveConsentRequest removeConsentRequest = new RemoveConsentRequest(
				RemoveConsentTask.this,

				endPoint,
				new ConsentResponseHandler(RemoveConsentTask.this),
				new ConsentErrorHandler(RemoveConsentTask.this),
				HaloXCommonCore.yeslog);

		com.dalvarel.YesHttp.core.HttpEngine engine = new com.dalvarel.YesHttp.core.HttpEngine();
		engine.execute(removeConsentRequest);
	}

}
