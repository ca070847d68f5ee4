/*
 * Sends a request body as UTF-8 JSON, gzip-compressed when the request is also an
 * HttpUtils.GzipRequest. writeBody takes the text from a subclass's buildBody, or else flattens
 * params into one JSON object, and reports to errorHandler when neither gives content. configurer
 * marks POST and PUT requests with a JSON Content-Type.
 */
package com.dalvarel.YesHttp.core;

import com.att.halox.common.utils.HttpUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import org.json.JSONObject;

/**
 * Sends its body as JSON, built by buildBody() or from the params.
 */
public  abstract class JsonRequest extends BaseHttpRequest {
    /**
     * Reads method and requestListener from the enclosing request at configure time, and other
     * methods only get a log line.
     */
    public final RequestConfigurer configurer = new RequestConfigurer() {
        @Override
         public void configure(URLConnection connection) {
            if (HttpMethod.POST.equals(method) || HttpMethod.PUT.equals(method)) {
                connection.setRequestProperty("Content-Type", "application/json");
            } else {
                if (requestListener != null) {
                    requestListener.logInfo("not post data not put in JsonRequest =====");
                }
            }
        }
    };
    /**
     * Holds the last gzip stream opened by writeBody, which is already closed when writeBody
     * returns.
     */
    public GZIPOutputStream gzipOut;

    public JsonRequest(String url, ResponseHandler responseHandler,
                       ErrorHandler errorHandler, RequestListener listener, short flags) {
        // This constructor always sends POST with the given flags.
        super(HttpMethod.POST, url, responseHandler, errorHandler, listener, flags);
    }

    public JsonRequest(String url, TextResponseHandler responseHandler, ErrorHandler errorHandler, RequestListener loggedListener) {
        // This one always sends PUT with flags 1 and takes a TextResponseHandler.
        super(HttpMethod.PUT, url, responseHandler, errorHandler, loggedListener, (short) 1);
    }


    /**
     * Returning null or an empty string makes writeBody fall back to params.
     */
    public abstract String buildBody();

    /**
     * Body source, in order: a non-empty buildBody result, then the non-null params as one
     * flat JSON object, then an HttpRequestException to errorHandler. IO errors are only logged.
     */
    @Override
    public final void writeBody(OutputStream os) {
        String postData = null;
        try {
            // For methods other than POST and PUT, nothing is written and no error is reported.
            if (HttpMethod.POST.equals(method) || HttpMethod.PUT.equals(method)) {
                postData = this.buildBody();
                if (postData != null && postData.length() > 0) {
                    if (this.requestListener != null) {
                        this.requestListener.logInfo("the post data in  JsonRequest is:" + postData);
                    }
                    // HttpUtils.GzipRequest instances get a gzip body. Closing the
                    // GZIPOutputStream also closes os, so nothing more can be written to it.
                    if (this instanceof HttpUtils.GzipRequest) {
                        gzipOut = new GZIPOutputStream(os);
                        gzipOut.write(postData.getBytes("UTF-8"));
                        gzipOut.flush();
                        gzipOut.close();
                    } else {
                        os.write(postData.getBytes("UTF-8"));
                    }

                } else if (this.params != null && !this.params.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("{");
                    Set<String> sets = this.params.keySet();
                    // Each value is cast to String, so a non-String value throws
                    // ClassCastException, which the IOException handler does not catch. Null
                    // values are skipped.
                    for (String key : sets) {
                        if (this.params.get(key) != null) {
                            sb.append(JSONObject.quote(key));
                            sb.append(":");
                            sb.append(JSONObject.quote((String) this.params.get(key)));
                            sb.append(",");
                        }
                    }
                    // Only a trailing comma is removed: params {a="1", b=null} give {"a":"1"}, and
                    // params whose values are all null give {}.
                    if (sb.charAt(sb.length() - 1) == ',') {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    sb.append("}");
                    String paramsJson = sb.toString();
                    if (this.requestListener != null) {
                        this.requestListener.logInfo("the post data in  JsonRequestA is:" + paramsJson);
                    }
                    if (this instanceof HttpUtils.GzipRequest) {
                        gzipOut = new GZIPOutputStream(os);
                        gzipOut.write(paramsJson.getBytes("UTF-8"));
                        gzipOut.flush();
                        gzipOut.close();
                    } else {
                        os.write(paramsJson.getBytes("UTF-8"));
                    }


                } else {
                    if (this.requestListener != null) {
                        this.requestListener.logInfo("Params are null in Method.POST about JsonRequest,post body output give up ...");
                    }
                    // Here nothing is written to os, and the error goes to errorHandler instead of
                    // being thrown.
                    this.errorHandler.onError(new HttpRequestException("JsonBodyBuilder() is returnning null value or getParams()returning the null parameters!"));
                }
            } else {
                if (this.requestListener != null) {
                    this.requestListener.logInfo("not post data not put in JsonRequest =====xx");
                }
            }

        } catch (IOException ex) {
            // IO errors are only logged, so neither errorHandler nor the caller hears of them.
            if (this.requestListener != null) {
                this.requestListener.logError("Exception in StringRequest write:" + ex.getMessage());
            }
        }
    }

    @Override
    public final RequestConfigurer getConfigurer(){
        return this.configurer;
    }

	

}
