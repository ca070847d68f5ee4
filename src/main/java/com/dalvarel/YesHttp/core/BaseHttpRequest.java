package com.dalvarel.YesHttp.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base request with default timeouts and empty hooks.
 */
public abstract class BaseHttpRequest extends Request2 implements RequestBodyWriter{

	
	/**
	 * All arguments go straight to Request2, and method and url are fixed from then on.
	 */
	public BaseHttpRequest(HttpMethod method, String url,
			ResponseHandler responseHandler, ErrorHandler errorHandler,
			RequestListener listener, short flags) {
		super(method, url, responseHandler, errorHandler, listener, flags);

	}

    /**
     * get the {@link ResponseCodeHandler} to handle response codes that come
     * from the remote endpoint. By default, this method returns {@code null}.
     *
     * @return the response code handler
     */
    @Override
     public ResponseCodeHandler getResponseCodeHandler() {
        // subclasses may override, but do not have to.
        return null;
    }

    /**
     * StringRequest.write calls this with the params map before checking it for entries, so an
     * override can fill an empty map. It does nothing by default.
     */
    public void preparePost(HashMap params){
        // subclasses may override, but do not have to.
    }


    /**
     * provides a connection timeout in an implementation specific manner.
     * This can be overridden by derived classes to specify custom timeout
     * values. By default this method returns 90000 (1.5 minutes).
     *
     * @return the timeout in milliseconds
     */
    @Override
     public int getConnectTimeout() {
        // subclasses may override, but do not have to.
        return 90000;
    }

    /**
     * Does nothing by default.
     */
    @Override
     public void applyParams(HashMap params) {
        // subclasses may override, but do not have to.
    }

    /**
     * provides a read timeout in an implementation specific manner. This can
     * be overridden by derived classes to specify custom timeout values. By
     * default this method returns 90000 (1.5 minutes).
     *
     * @return the timeout in milliseconds
     */
    @Override
     public int getReadTimeout() {
        // subclasses may override, but do not have to.
        return 90000;
    }

    /**
     * Does nothing by default.
     */
    @Override
     public void applyHeaders(Map<String, List<String>> headers) {
        // subclasses may override, but do not have to.
    }
	
	/**
	 * StringRequest.write calls this once per parameter key, before that key's value is checked.
	 * It does nothing by default.
	 */
	public void onPostParam(){
		
	}

	/**
	 * HttpEngine.execute calls this with the final URL in place, before connecting. It does nothing
	 * by default.
	 */
	public void preRequest(Request2 request) {
	}

	/**
	 * HttpEngine.execute calls this on a 200 reply, just before the response handler. It does
	 * nothing by default.
	 */
	public void preResponseHandle(Request2 request) {
	}
}
