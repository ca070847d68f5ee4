/*
 * Sends network requests as HTTP POSTs with Apache HttpClient and hands each reply to the
 * request's listener as a JSON value. addRequest queues a RequestTask on the shared Conveyor. When
 * that task runs, HttpSender.send builds the body and the client, posts, and passes a 200 response
 * to handleResponse. handleResponse unzips the body if gzip is on and turns it into raw text, a
 * byte holder or parsed JSON. The class is a lazily created singleton, and a static client passes
 * from an AKA first call to the next AKA second call, so the first must run before the second.
 */
package com.att.halox.plugin.rm;

import com.att.halox.plugin.rm.json.JsonObject;
import com.att.halox.plugin.rm.json.JsonParser;
import com.att.halox.plugin.rm.json.JsonUtil;
import com.att.halox.plugin.rm.json.JsonValue;
import com.att.halox.plugin.utils.LogUtil;
import com.dalvarel.MyConveyor.core.Conveyor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

@Deprecated
public class SDKHttpReuseConnection extends BaseHttpProcessor {

    /**
     * Singleton instance; volatile so the double-checked locking in getInstance hands a fully
     * built object to other threads.
     */
    private static volatile INetProvider provider;
    /**
     * Set by an AKA first call, then read, shut down and cleared by the AKA second call's finally
     * block.
     */
    private static HttpClient myHttpClient;

    private SDKHttpReuseConnection() {
        super();
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check under the class
     * lock stops two threads that both saw null from creating two instances.
     */
    public static INetProvider getInstance() {
        if (provider == null) {
            synchronized (SDKHttpReuseConnection.class) {
                if (provider == null) {
                    provider = new SDKHttpReuseConnection();
                }
            }
        }
        return provider;
    }

    @Override
    public void addRequest(INetRequest iNetRequest) {
        // Returns at once; the request is sent later when the conveyor runs the task, and the
        // result reaches the request's INetResponse rather than the caller.
        Conveyor.INSTANCE.enqueue(new RequestTask(iNetRequest));
    }

    @Override
    public void exitme() {
        // Drops the singleton so the next getInstance builds a new one; a client stored for a
        // pending AKA second call is left in place.
        provider = null;
    }

    /**
     * Decodes the bytes as UTF-8, trims surrounding whitespace, logs the text and parses it as
     * JSON. A null array returns null, and so does the encoding failure branch, so callers treat
     * null as an unusable body.
     */
    public static JsonValue deserialize(final byte[] whatToBeDeserialized, final INetRequest request) {
        if (whatToBeDeserialized == null) return null;
        try {
            final String whatToBeDeserializedTemp = new String(whatToBeDeserialized, "UTF-8").replace("\\r", "");
            String whatToBeDeserializedString = whatToBeDeserializedTemp;
            if (whatToBeDeserializedString != null) {
                whatToBeDeserializedString = whatToBeDeserializedString.trim();
            }
            LogUtil.LogMe("server response come back ---->" + whatToBeDeserializedString);
            request.getType();
            return JsonParser.parse(whatToBeDeserializedString);
        } catch (UnsupportedEncodingException e) {
            LogUtil.LogMe(e.getMessage());
            return null;
        }
    }

    /**
     * Performs one synchronous POST for the request given to its constructor; send is the entry
     * point and the static methods are its helpers.
     */
    public static final class HttpSender {

        public INetRequest currentRequest;

        public HttpSender(INetRequest iNetRequest) {
            this.currentRequest = iNetRequest;
        }

        /**
         * Reads to end of stream in 4096-byte chunks and turns each chunk into a String with the
         * platform default charset; the stream is not closed here.
         */
        public static String readStream(final InputStream inputStream) throws IOException {
            final StringBuffer sbuffer = new StringBuffer();
            final byte[] b = new byte[4096];
            int n;
            while ((n = inputStream.read(b)) != -1) {
                sbuffer.append(new String(b, 0, n));
            }
            return sbuffer.toString();
        }

        /**
         * Builds the reply from a 200 response. The body is unzipped when the request uses gzip
         * and read fully into bytes. The request flags and type then decide its shape before it
         * goes to the listener, if one is set.
         */
        public static void handleResponse(final INetRequest request, final INetResponse response,
                                          final HttpResponse httpResponse) {
            try {
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (request.useGzip()) {
                    inputStream = new GZIPInputStream(inputStream);
                }
                final byte[] temp = JsonUtil.toByteArray(inputStream);
                // Raw-data requests skip type handling: the body text goes to the listener under
                // the HttpRawBodyName key and nothing is parsed.
                if (request.isHttpRawDataNeed()) {
                    final String httpBody = new String(temp);
                    final JsonObject jsonObject = new JsonObject();
                    jsonObject.put("HttpRawBodyName", httpBody);
                    if (response != null) {
                        response.response(request, jsonObject);
                    }
                    return;
                }
                JsonValue responseJson = null;
                // Types 1 and 3 wrap the bytes unparsed under img; every other type, 111 and the
                // default included, is parsed as JSON. For example, a type 3 body of 2048 bytes
                // yields an object whose img entry holds those 2048 bytes.
                switch (request.getType()) {
                    case 4:
                    case 12:
                        responseJson = deserialize(temp, request);
                        break;
                    case 1:
                    case 3:
                        final JsonObject jo = new JsonObject();
                        jo.put("img", temp);
                        responseJson = jo;
                        break;
                    case 111:
                        responseJson = deserialize(temp, request);
                        break;
                    default:
                        responseJson = deserialize(temp, request);
                        break;
                }
                // A null result comes from a null parse or null bytes; the raw body is then logged
                // as UTF-8 text.
                if (responseJson == null) {
                    final JsonObject errorObject = new JsonObject();
                    errorObject.put("error_code", "400");
                    errorObject.put("error_msg_name", "server response error,unknown response !");
                    LogUtil.LogMe("server response error,not a correct data format:" + new String(temp, "UTF-8"));
                }
                if (response != null) {
                    response.response(request, responseJson);
                }
            } catch (Throwable t) {
                // Rethrows unchanged, so an IOException from reading or unzipping reaches the
                // IOException catch in send, which reports it as an errorcode reply.
                throw sneakyThrow(t);
            }
        }

        // Rethrows any throwable, checked ones included, without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * Builds the POST for the current request, picks a client and timeouts, executes it and
         * reports the outcome to the request's listener. The listener gets a shaped reply on 200,
         * a status object on other codes, or an errorcode object when an exception is caught.
         */
        public final void send() {
            final INetRequest request;
            // A null request is only logged, since there is no listener to notify.
            if ((request = this.currentRequest) == null) {
                LogUtil.LogMe("the currentRequest is null...");
                return;
            }
            final INetResponse response = request.getResponse();
            final String requestUrl = this.currentRequest.getUrl();
            HttpPost httpPostObject;
            // Type 111 sends a JSON body serialized as UTF-8, with an Accept header and any custom
            // headers from the request. When gzip is on, the body is compressed in memory before
            // it is attached.
            if (111 == this.currentRequest.getType()) {
                httpPostObject = new HttpPost(requestUrl);
                final INetRequest localRequest = this.currentRequest;
                httpPostObject.addHeader("Accept", "*/*");
                if (localRequest.getMyHeader() != null) {
                    localRequest.getMyHeader().processHeader(httpPostObject);
                }
                final byte[] requestData = this.currentRequest.serializeByJson("UTF-8");
                if (requestData != null) {
                    ByteArrayEntity byteArrayEntity = null;
                    if (this.currentRequest.useGzip()) {
                        LogUtil.LogMe("ok,let`s use gzip...");
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        GZIPOutputStream gout;
                        try {
                            gout = new GZIPOutputStream(baos);
                            gout.write(requestData);
                            gout.close();
                            byteArrayEntity = new ByteArrayEntity(baos.toByteArray());
                        } catch (IOException ioe) {
                            LogUtil.LogMe(ioe.getMessage());
                        }
                    } else {
                        byteArrayEntity = new ByteArrayEntity(requestData);
                    }
                    httpPostObject.setEntity(byteArrayEntity);
                }
            } else {
                // All other types post the request's own serialized bytes as a form-encoded UTF-8
                // body, with no custom headers or gzip on this path.
                httpPostObject = new HttpPost(requestUrl);
                httpPostObject.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                final byte[] requestData = this.currentRequest.serialize();
                if (requestData != null) {
                    httpPostObject.setEntity(new ByteArrayEntity(requestData));
                }
            }
            final BasicHttpParams httpParams = new BasicHttpParams();
            int bufferSize = 8192;
            // Type 2 gets 90-second socket and connect timeouts and a 32768-byte socket buffer;
            // every other type uses 45 seconds and 8192 bytes.
            if (2 == this.currentRequest.getType()) {
                httpParams.setIntParameter("http.socket.timeout", 90000);
                httpParams.setIntParameter("http.connection.timeout", 90000);
                bufferSize = 32768;
            } else {
                httpParams.setIntParameter("http.socket.timeout", 45000);
                httpParams.setIntParameter("http.connection.timeout", 45000);
            }
            httpParams.setIntParameter("http.socket.buffer-size", bufferSize);
            HttpClient httpClient = null;
            // Only https URLs share a client. An AKA first call creates the client and stores it
            // statically, and the AKA second call takes the stored client. Any other call gets a
            // private client. If a second call runs with nothing stored, httpClient stays null and
            // the request stops below without a reply.
            if (this.currentRequest.getUrl().startsWith("https")) {
                if (this.currentRequest.IsAkaFirstCall()) {
                    // the first AKA call keeps its client so the second call can reuse the connection
                    httpClient = (SDKHttpReuseConnection.myHttpClient = new DefaultHttpClient(httpParams));
                } else if (!this.currentRequest.IsAkaSecondCall()) {
                    httpClient = new DefaultHttpClient(httpParams);
                } else {
                    httpClient = SDKHttpReuseConnection.myHttpClient;
                }
                LogUtil.LogMe("https connect to : " + this.currentRequest.getUrl());
            } else {
                httpClient = new DefaultHttpClient(httpParams);
                LogUtil.LogMe("http connect to : " + this.currentRequest.getUrl());
            }
            if (httpClient != null) {
                // A proxy from the request context, when present, becomes the client's default
                // route.
                final HttpHost proxyHost = HttpProxy.getProxyHttpHost(this.currentRequest.getContext());
                if (proxyHost != null) {
                    httpClient.getParams().setParameter("http.route.default-proxy", proxyHost);
                }
                // Clears any Expect header added earlier, including one from the request's header
                // processor, before execution.
                httpPostObject.removeHeaders("Expect");
                // Empty means no failure; a catch block overwrites it with the exception message,
                // which the finally block turns into an errorcode reply.
                String errorMessageForResponse = "";
                try {
                    final HttpResponse httpResponse = httpClient.execute(httpPostObject);
                    final int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.LogMe("http response status code:" + httpStatusCode);
                    // Only status 200 counts as success. Any other code has its body read and
                    // logged, and the listener gets http_statuscode and a fixed message instead of
                    // parsed content.
                    if (httpStatusCode == 200) {
                        handleResponse(this.currentRequest, response, httpResponse);
                    } else {
                        final InputStream inputStream = httpResponse.getEntity().getContent();
                        this.currentRequest.useGzip();
                        final String badResponseBodyString = readStream(inputStream);
                        LogUtil.LogMe("the http response status code is " + httpStatusCode
                                + ",and the response content is:" + badResponseBodyString);
                        inputStream.close();
                        if (response != null) {
                            final JsonObject badResponseJsonObject = new JsonObject();
                            badResponseJsonObject.put("http_statuscode", httpStatusCode);
                            badResponseJsonObject.put("msg", "got the unnormal http response status code from server.");
                            response.response(this.currentRequest, badResponseJsonObject);
                        }
                    }
                } catch (IOException e) {
                    errorMessageForResponse = e.getMessage();
                    LogUtil.LogMe(errorMessageForResponse);
                } catch (Exception e2) {
                    errorMessageForResponse = e2.getMessage();
                    LogUtil.LogMe(errorMessageForResponse);
                } finally {
                    // Cleanup order matters. The AKA second call shuts down and clears the stored
                    // client, and every call except an AKA first call shuts down its own client,
                    // so the first call's connection stays open for the second.
                    if (this.currentRequest.IsAkaSecondCall()) {
                        if (SDKHttpReuseConnection.myHttpClient != null) {
                            SDKHttpReuseConnection.myHttpClient.getConnectionManager().shutdown();
                            SDKHttpReuseConnection.myHttpClient = null;
                        }
                    }
                    if (!this.currentRequest.IsAkaFirstCall()) {
                        httpClient.getConnectionManager().shutdown();
                    }
                    // Runs on both success and failure; an error reply is sent only when a catch
                    // recorded a message and a listener exists.
                    if (!"".equals(errorMessageForResponse) && response != null) {
                        final JsonObject errorJsonObject = new JsonObject();
                        errorJsonObject.put("errorcode", errorMessageForResponse);
                        response.response(this.currentRequest, errorJsonObject);
                    }
                }
            } else {
                LogUtil.LogMe("httpClient is null ,stop the request!");
            }
        }
    }
}
