package com.dalvarel.YesHttp.core;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for classes that perform web communication: method, url,
 * handlers, listener, parameters and headers of a request.
 */
public abstract class Request2 {
    public final ErrorHandler errorHandler;
    /**
     * Raw maps. The request writers cast each value to String, so only String values may be put
     * here.
     */
    public HashMap params = new HashMap();
    public HashMap headers = new HashMap();
    public final HttpMethod method;
    public final String url;
    public final ResponseHandler responseHandler;
    public final RequestListener requestListener;
    public final short flags;

    public Request2(HttpMethod method, String url, ResponseHandler responseHandler,
                    ErrorHandler errorHandler, RequestListener listener, short flags) {
        this.method = method;
        this.url = url;
        this.responseHandler = responseHandler;
        this.errorHandler = errorHandler;
        this.requestListener = listener;
        this.flags = flags;
    }

    //receives the log messages of a request
    public static interface RequestListener {
        public void logVerbose(String msg);

        public void logInfo(String msg);

        public void logError(String msg);

        public void logWarn(String msg);

        public void logDebug(String msg);
    }

    //configure a HttpUrlConnection instance before it is sent to remote
    public static interface RequestConfigurer {
        public void configure(URLConnection connection);
    }


    /**
     * Hooks for connection setup, parameters and headers. BaseHttpRequest gives empty defaults.
     */
    public abstract  RequestConfigurer getConfigurer();
    public abstract  void applyParams(HashMap params);
    public abstract  void applyHeaders(Map<String, List<String>> headers);

    public abstract ResponseCodeHandler getResponseCodeHandler();
	
	/**
	 * Timeouts are in milliseconds. BaseHttpRequest returns 90000 for both.
	 */
	public abstract int getReadTimeout();
	public abstract int getConnectTimeout();
}
