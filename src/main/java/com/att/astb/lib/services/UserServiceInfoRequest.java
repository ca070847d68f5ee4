/*
 * Builds the JSON POST body for the user service info call from a list of logon entries, and sets
 * the request's headers and timeouts. The constructor passes the URL, response handler, error
 * listener and request listener to JsonRequest. buildBody then writes the saved user IDs and the
 * client-prefixed refresh tokens. The two skip flags decide which of those arrays are sent and
 * which read timeout applies.
 */
package com.att.astb.lib.services;

import android.text.TextUtils;

import com.att.astb.lib.comm.util.beans.userLogonInfo;
import com.att.astb.lib.util.DeviceMetadataUtil;
import com.att.astb.lib.util.LogUtil;
import com.dalvarel.YesHttp.core.JsonRequest;
import com.dalvarel.YesHttp.core.Request2;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserServiceInfoRequest extends JsonRequest {

    public final String clientId;
    public final List<userLogonInfo> userInfoList;
    public final boolean skipSavedIds;
    public final boolean skipRefreshTokens;
    /**
     * This is a field, not a local, so every call to buildBody fills the same object; put replaces
     * any keys already there.
     */
    public JSONObject requestBody = new JSONObject();

    public UserServiceInfoRequest(
            String url,
            UserServiceInfoResponseHandler responseHandler,
            UserServiceInfoErrorListener errorListener,
            Request2.RequestListener requestListener,
            String clientId,
            List<userLogonInfo> userInfoList,
            boolean skipSavedIds,
            boolean skipRefreshTokens) {
        super(url, responseHandler, errorListener, requestListener, (short) 2);
        this.clientId = clientId;
        this.userInfoList = userInfoList;
        this.skipSavedIds = skipSavedIds;
        this.skipRefreshTokens = skipRefreshTokens;
    }

    @Override
    public final String buildBody() {
        try {
            requestBody.put("clientID", clientId);
            JSONArray savedIds = new JSONArray();
            JSONArray refreshTokens = new JSONArray();
            for (userLogonInfo user : userInfoList) {
                if (!TextUtils.isEmpty(user.getUserid()))
                    savedIds.put(user.getUserid());
                // Each token is sent as clientId:token, so client "c1" with token "t9" gives
                // "c1:t9". A user with an empty ID or an empty token is simply left out of that
                // array.
                if (!TextUtils.isEmpty(user.getTempRefreshTokenHolder()))
                    refreshTokens.put(clientId + ":" + user.getTempRefreshTokenHolder());  // Prefix the client ID to the refresh token.
            }

            // savedIDs is sent even when it is empty. The token list and its opType "services" are
            // sent only together, and only when at least one token exists and refresh tokens are
            // not skipped.
            if (!skipSavedIds)
                requestBody.put("savedIDs", savedIds);
            if (!skipRefreshTokens && refreshTokens.length() > 0) {
                requestBody.put("opType", "services");
                requestBody.put("refreshTokenList", refreshTokens);
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and the body keeps whatever keys were put before it.
            LogUtil.LogMe("UserServiceInfoHelper exception: " + e.getMessage());
        }

        return requestBody.toString();
    }

    @Override
    public final int getReadTimeout() {
        // A request that carries refresh tokens gets 4000 for its read timeout and one without
        // gets 2000; the connect timeout is 3000 in both cases.
        if (!skipRefreshTokens) return 4000;

        return 2000;
    }

    @Override
    public final int getConnectTimeout() {
        return 3000;
    }

    @Override
    public final void applyParams(HashMap params) {
        params.put("Content-Type", "application/json");
        params.put("accept", "application/json");
        // User-Agent is added only when DeviceMetadataUtil returns a non-empty value.
        if (!TextUtils.isEmpty(DeviceMetadataUtil.getUserAgent()))
            params.put("User-Agent", DeviceMetadataUtil.getUserAgent());
    }
}
