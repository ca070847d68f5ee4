/*
 * Requests tokens with the password grant as a queued job. execute builds a PasswordTokenRequest
 * aimed at the environment's password endpoint. It wires a success handler and an error listener
 * that both report to response, then hands the request to a new HttpEngine.
 */
package com.att.halox.common.utils;

import com.att.halox.common.base.HaloXCommonCore;
import com.att.halox.common.oauth.AccessTokenResponse;

import java.util.HashMap;

/**
 *  get  the tokens  by  id password
 *
 */
public final class AccessTokenByPasswordTask implements com.dalvarel.MyConveyor.core.Job{

    public final String clientId;
    public final String clientSecret;
    public final String username;
    public final String password;
    public final AccessTokenResponse response;


  
      public AccessTokenByPasswordTask(String clientId, String clientSecret, String username, String password, AccessTokenResponse response){
        this.response =response;
        this.clientId =clientId;
        this.clientSecret = clientSecret;
        this.username =username;
        this.password =password;
    }
  

    @Override
    public void execute() {
       // The request, the callback and the error listener all share this map. The request copies
       // reply headers into it, and the other two attach it to the MyError they report.
       HashMap responseHeaders= new HashMap();
       String url = EnvSelector.endPoint.Endpoint4loadAccessTokenByIPW();
       PasswordTokenRequest request = new PasswordTokenRequest(this,
                url,
                new PasswordTokenResponseHandler(new PasswordTokenCallback(this, responseHeaders)),
                new PasswordTokenErrorListener(this, responseHeaders),
                HaloXCommonCore.yeslog,responseHeaders);
        final com.dalvarel.YesHttp.core.HttpEngine httpEngine = new com.dalvarel.YesHttp.core.HttpEngine();
        httpEngine.execute(request);
    }




}
