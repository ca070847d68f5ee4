/*
 * Sends params as a UTF-8 form-encoded body, gzip-compressed when the request is also an
 * HttpUtils.GzipRequest. configurer turns on output for POST and PUT, and writeBody writes a body
 * only for those methods.
 */
package com.dalvarel.YesHttp.core;

import com.att.halox.common.utils.HttpUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

/**
 * 以字符串参数的方式发出到web server
 */
public class StringRequest extends BaseHttpRequest {

    public final RequestConfigurer configurer = new RequestConfigurer() {
        @Override
         public void configure(URLConnection connection) {
            if (HttpMethod.POST.equals(method) || HttpMethod.PUT.equals(method)) {
                connection.setDoOutput(true);
            }
        }
    };
    /**
     * Holds the last gzip stream opened by writeBody, which is closed before writeBody returns.
     */
    public GZIPOutputStream gzipOut;

    public StringRequest(HttpMethod method, String url, ResponseHandler responseHandler,
                               ErrorHandler errorHandler, RequestListener listener, short flags) {
        super(method, url, responseHandler, errorHandler, listener, flags);

	}

    /**
     * Writes the non-null params as UTF-8 form-encoded key=value pairs joined by "&". For example,
     * a=1 and b=x y give a=1&b=x+y in HashMap order.
     */
    @Override
    public final void writeBody(OutputStream os) {
        try {
            if (HttpMethod.POST.equals(method) || HttpMethod.PUT.equals(method)) {
                // preparePost runs before params are checked, so a subclass can fill or change
                // params there.
                preparePost(params);
                if (params != null && !params.isEmpty()) {
                    // Write the parameters of the request body into the OutputStream
                    StringBuilder sb = new StringBuilder();
                    Set<String> sets = this.params.keySet();
                    for (String key : sets) {
                        // onPostParam is called once per key, including keys whose value is null
                        // and so is not written.
                        onPostParam();
                        if (params.get(key) != null) {
                            sb.append(URLEncoder.encode(key, "UTF-8"));
                            sb.append("=");
                            // Values are cast to String, and a non-String value throws
                            // ClassCastException, which is not caught here.
                            sb.append(URLEncoder.encode((String) params.get(key), "UTF-8"));
                            sb.append("&");
                        }
                    }
                    // Drops the trailing &. If every value was null the builder stays empty and an
                    // empty body is still written.
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    if (requestListener != null) {
                        requestListener.logInfo("the post data in  StringRequest is:" + sb.toString());
                    }
                    if (this instanceof HttpUtils.GzipRequest) {
                        gzipOut = new GZIPOutputStream(os);
                        gzipOut.write(sb.toString().getBytes("UTF-8"));
                        gzipOut.flush();
                        gzipOut.close();
                    } else {
                        os.write(sb.toString().getBytes("UTF-8"));
                    }

                } else {
                    // Unlike JsonRequest, empty params are only logged and errorHandler is not
                    // called.
                    if (requestListener != null) {
                        requestListener.logInfo("Params are null in Method.POST about StringRequest,post body output give up ...");
                    }
                }
            } else {
                if (requestListener != null) {
                    requestListener.logInfo("no post,no put in StringRequest,xx give up ...");
                }
            }
        } catch (IOException ex) {
            // IO errors are only logged and not passed to errorHandler.
            if (requestListener != null) {
                requestListener.logError("Exception in StringRequest write:" + ex.getMessage());
            }
        }
    }

    @Override
    public final RequestConfigurer getConfigurer(){
        return this.configurer;
    }

}
