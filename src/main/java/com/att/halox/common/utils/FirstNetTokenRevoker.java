/*
 * loadFN_Revoker hands out this token revoker. Both methods only queue a revoke task on
 * TaskSubmitter and return at once, so the caller gets no result or error back from these calls.
 */
package com.att.halox.common.utils;

import com.att.halox.common.core.FirstNetRevoker;
import com.dalvarel.MyConveyor.util.TaskSubmitter;

final class FirstNetTokenRevoker implements FirstNetRevoker {
	// default level
	FirstNetTokenRevoker() {
	}
	@Override
	public void revokeAccessToken(String accessToken, String clientId, String clientSecret) {
		TaskSubmitter.submit(new RevokeAccessTokenTask(accessToken, clientId, clientSecret));
	}
	@Override
	public void revokeRefreshToken(String refreshToken, String clientId, String clientSecret) {
		TaskSubmitter.submit(new RevokeRefreshTokenTask(refreshToken, clientId, clientSecret));
	}
}
