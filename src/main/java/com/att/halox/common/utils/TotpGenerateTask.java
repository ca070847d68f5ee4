/*
 * getTOTP queues this background job. It asks TOTPHelper for a one-time code built from the bean
 * and passes the result to the listener's onSuccess.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.beans.TotpBean;
import com.att.halox.common.core.TotpListener;
import com.att.halox.common.rsa.Base32;
import com.dalvarel.MyConveyor.core.Job;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

final class TotpGenerateTask implements Job {
	
	private final TotpBean bean;
	private final TotpListener listener;

	TotpGenerateTask(TotpBean totpBean, TotpListener totpListener) {
		this.bean = totpBean;
		this.listener = totpListener;
	}

	@Override
	public final void execute() {
		try {
			String totp = TOTPHelper.generateOTP(bean);
			// callback to caller
			listener.onSuccess(totp);
		} catch (Base32.DecodingException e) {
			HaloXCommonCore.yeslog.logError(Base32.DecodingException.class.getName() + e.getMessage());
			listener.onFailure(e);
		} catch (NoSuchAlgorithmException e) {
			HaloXCommonCore.yeslog.logError("NoSuchAlgorithmException:===<" + e.getMessage());
			listener.onFailure(e);
		} catch (InvalidKeyException e) {
			HaloXCommonCore.yeslog.logError("InvalidKeyException:===<" + e.getMessage());
			listener.onFailure(e);
		}
	}
}
