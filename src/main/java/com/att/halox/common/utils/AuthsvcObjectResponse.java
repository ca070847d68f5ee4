/*
 * Adapts AccessTokenCallBack to ObjectResponse, naming AuthsvcResponse as the class for successful
 * responses and DefaultFailObject as the class for failures.
 */
package com.att.halox.common.utils;

import com.att.halox.common.beans.AuthsvcResponse;
import com.att.halox.common.beans.DefaultFailObject;
import com.att.halox.common.core.ObjectResponse;

public final class AuthsvcObjectResponse extends ObjectResponse {

	public AuthsvcObjectResponse(AccessTokenCallBack callBack) {
		super(callBack);
	}

	@Override
	public final Class getOnFailedInstance() {
		return DefaultFailObject.class;
	}

	@Override
	public final Class getOnSuccessInstance() {
		return AuthsvcResponse.class;
	}

}
