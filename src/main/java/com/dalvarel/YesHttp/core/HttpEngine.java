/*
 * Runs one HTTP call for a BaseHttpRequest and reports the outcome through the handlers that
 * request carries. execute copies the request's listener, method and URL into the fields, appends
 * URL-encoded params to the URL for GET, then opens a URLConnection and sets its method, timeouts,
 * headers and gzip headers, and applies any configurer hook. The body is written for POST and PUT.
 * The request's hooks run in a fixed order: preparePost, preRequest, applyParams, applyHeaders,
 * then preResponseHandle. A 200 response goes to the responseHandler as a stream, and any other
 * code goes to the responseCodeHandler and errorHandler. IOExceptions from the call are reported
 * to errorHandler.
 */
package com.dalvarel.YesHttp.core;

import com.att.halox.common.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * the http request engine,make http request to the server,and dispatch the response
 * to upper layer,also send the error when exception occur.
 *
 */
public final class HttpEngine extends LoggedRequest {

    public String url;
    public HttpMethod method;
    public BaseHttpRequest request;

    /**
     * Masks each byte to 0..255 and pads it to two lowercase hex digits, so {0x0A, 0xFF} gives
     * "0aff" and an empty array gives "".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i] & 0xFF;
                hexString.append(( b < 0x10 ? "0" : "" ) + Integer.toHexString(b));
            }
            return hexString.toString();
        }
    

 /**
  * A connection that is not HTTPS yields null at once. Otherwise the encoded public key of each
  * server certificate is hashed with SHA-256. Because digest() resets the MessageDigest, each hash
  * covers only that certificate's key. A peer that is not verified, or a missing SHA-256 provider,
  * returns null.
  */
 public final HttpsURLConnection computeCertificateHash(URLConnection connection)
    {
       
       if(!(connection instanceof HttpsURLConnection))
         return null;
       HttpsURLConnection httpsConnection = (HttpsURLConnection)connection;
        try {
            Certificate certarr[] = httpsConnection.getServerCertificates();
           MessageDigest md = MessageDigest.getInstance("SHA-256");
            for(Certificate o:certarr){
                 final X509Certificate cert = (X509Certificate) o;
                  final byte[] publicKeyEncoded = cert.getPublicKey().getEncoded();
                  md.update(publicKeyEncoded, 0, publicKeyEncoded.length);
                  final String pin = 
                        toHex(md.digest());
             }
        } catch (SSLPeerUnverifiedException|NoSuchAlgorithmException e) {
           return null;
       }
        return null;
    }
    
    /**
     * example
     * set url
     * set connect timeout
     * set read timeout
     * set method POST
     * set header
     * send data
     *
     * @param req
     */
    public final void execute(final BaseHttpRequest req) {

        this.listener = req.requestListener;
        this.request = req;
        this.method = req.method;
        // preparePost gets the params before the query string and URL are built from them.
        req.preparePost(req.params);
        this.url = this.request.url;
        if (HttpMethod.GET.equals(this.method) && request.params != null && !request.params.isEmpty()) {
            final Set<String> set = request.params.keySet();
            final StringBuilder builder = new StringBuilder();
            for (final String s : set) {
                try {
                    builder.append(URLEncoder.encode(s, "UTF-8"));
                    builder.append("=");
                    builder.append(URLEncoder.encode((String) request.params.get(s), "UTF-8"));
                    builder.append("&");
                } catch (UnsupportedEncodingException ex) {
                    logInfo("UnsupportedEncodingException:" + ex.getMessage());
                }
            }
            // Removes the "&" left after the last pair.
            builder.deleteCharAt(builder.length() - 1);
            if (this.url.contains("?")) {
                if (this.url.endsWith("&")) {
                    this.url += builder.toString();
                } else {
                    this.url += "&" + builder.toString();
                }

            } else {
                this.url += "?" + builder.toString();
            }
        }
       
        // preRequest sees the final URL in this.url, with the query already appended, and runs
        // before the URL is checked.
        request.preRequest(request);
       
            // A URL shorter than three characters stops the call with only a log line, and no
            // handler is told.
            if ("".equals(this.url) || this.url == null || this.url.length()<3) {
                logInfo("url is null or invalid,just ignore the request....");
                return;
            }

            logInfo("connecting to:" + url);
        try {
            final URL request_url = new URL(url);
            URLConnection con = request_url.openConnection();
            boolean useHttps = url.startsWith("https");
            String requestMethod = method.getMethodName();
            logInfo("the current request method is:" + requestMethod);
            // Only GET, POST and PUT are set explicitly. Any other method keeps
            // HttpURLConnection's default, which is GET.
            if (HttpMethod.GET.equals(this.method) || HttpMethod.POST.equals(request.method) || HttpMethod.PUT.equals(request.method)) {
                ((HttpURLConnection) con).setRequestMethod(requestMethod);
            }
            con.setDoInput(true);

            //only when send post ,we can do this
            if (HttpMethod.POST.equals(this.method) || HttpMethod.PUT.equals(this.method)) {
                // Output is enabled only for POST and PUT, and these are the only methods that
                // call getOutputStream below.
                con.setDoOutput(true);
            }
            con.setUseCaches(false);
            //set connect time
            con.setConnectTimeout(request.getConnectTimeout());
            //set socket read timeout
            con.setReadTimeout(request.getReadTimeout());
            //let the request prepare its headers first
            request.applyParams(request.headers);
            //用于防止用户设置了user-agent，而默认的user-agent就不能用了
            boolean containYesHttpUserAgent = false;
            //we set the header from the http request
            if (request.headers != null && !request.headers.isEmpty()) {
                final Set<String> set = request.headers.keySet();
                String key;
                // The loop's update clause calls setRequestProperty after each pass of the body,
                // so each header is logged and then set. The User-Agent name is matched
                // case-insensitively.
                for (final Iterator<String> iterator = set.iterator(); iterator.hasNext(); con.setRequestProperty(key, (String) request.headers.get(key))) {
                    key = iterator.next();
                    if ("User-Agent".equalsIgnoreCase(key)) {
                        containYesHttpUserAgent = true;
                    }
                    String keyvalue = (String) request.headers.get(key);
                    logInfo("the header :" + key + ",value:" + keyvalue);
                }
            }
            // The built-in User-Agent is used only when no request header is named User-Agent, in
            // any letter case.
            if (!containYesHttpUserAgent) {
                con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; CIBA)");
            }
            

              // A HttpUtils.GzipRequest gets both a gzip Content-Encoding and a gzip
              // Accept-Encoding header.
              if (request instanceof HttpUtils.GzipRequest) {
                    logInfo("in useGzip ! ");
                    con.setRequestProperty("Content-Encoding", "gzip");
                    con.setRequestProperty("Accept-Encoding", "gzip");
              }
              if(request.getConfigurer() !=null ){
                  logInfo("in HttpObserver ! ");
                  // The configurer runs after every header is set and before any data is sent, so
                  // it can override them.
                  request.getConfigurer().configure(con);
              }
            if (con instanceof HttpsURLConnection) {
                short flags = request.flags;
            }
             // Every request must implement RequestBodyWriter, even a GET. Otherwise the listener
             // is told, errorHandler gets an error, and nothing is sent.
             if (!(request instanceof RequestBodyWriter)) {
                    if (request.requestListener != null) {
                        request.requestListener.logInfo("Invalid request ,not a writable....  ");

                    }
                    if (request.errorHandler != null) {
                        request.errorHandler.onError(new HttpRequestException("Invalid request ,not a writable....  "));
                    }
                    return;
                }
             RequestBodyWriter writer = (RequestBodyWriter) request;
            
            if (HttpMethod.POST.equals(this.method) || HttpMethod.PUT.equals(this.method)) {
                // The body is written and the stream closed before connect(). connect() has no
                // effect on a connection that is already open.
                final OutputStream outputStream = con.getOutputStream();
               
               writer.writeBody(outputStream);
                outputStream.close();
              
            }
            con.connect();
            //now we really send the request
            

            final int responseCode = ((HttpURLConnection) con).getResponseCode();
            logInfo("responseCode : " + responseCode);
            //apply the out parsed headers;
            request.applyHeaders(((HttpURLConnection) con).getHeaderFields());
            // Only 200 counts as success: 201, 204 and every other code take the error branch. The
            // stream is passed unclosed with its Content-Length, or -1 when that is missing or gzip
            // is undone. disconnect() follows as soon as onResponse returns, so the handler must
            // finish reading before then.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String contentEncoding = ((HttpURLConnection) con).getContentEncoding();
                if (request.responseHandler != null) {
                    final InputStream inputStream;
                    logInfo("the response encoding:" + contentEncoding);
                    // Gzip is detected by substring, and the stream is then wrapped so the handler
                    // reads plain bytes.
                    if (contentEncoding != null && contentEncoding.contains("gzip")) {
                        inputStream = new GZIPInputStream(((HttpURLConnection) con).getInputStream());
                    } else {
                        inputStream = ((HttpURLConnection) con).getInputStream();
                    }
                    // preResponseHandle runs only when a responseHandler exists, just before
                    // onResponse.
                    request.preResponseHandle(request);
                    request.responseHandler.onResponse(inputStream, inputStream instanceof GZIPInputStream ? -1 : ((HttpURLConnection) con).getContentLengthLong(), request);
                }
            } else {
                // On a non-200 code the responseCodeHandler gets the raw connection and code
                // first. Without an errorHandler the method returns at this point.
                if(request.getResponseCodeHandler()!=null)
                { 
                   request.getResponseCodeHandler().onResponseCode(con, responseCode); 
                }
                if (request.errorHandler == null) {
                    return;
                }
                final StringBuilder errorStrBuilder = new StringBuilder();

                InputStream errorInputStream = null;
                BufferedReader bufferedReader = null;
                try {
                    errorInputStream = ((HttpURLConnection) con).getErrorStream();
                    // With no error body the finally block still runs, and onError gets the
                    // response code instead of the empty text, unless a response code handler
                    // took the code.
                    if (errorInputStream == null) {
                        return;
                    }
                    // The error body is read as UTF-8 line by line with "\n" after each line, so
                    // "a\r\nb" becomes "a\nb\n".
                    bufferedReader = new BufferedReader(new InputStreamReader(errorInputStream, "utf-8"));
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        errorStrBuilder.append(line).append("\n");
                    }
                } catch (IOException ex) {
                    // The read failure's message becomes part of the text sent to onError.
                    errorStrBuilder.append(ex.getMessage());
                } finally {
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        if (errorInputStream != null) {
                            errorInputStream.close();
                        }
                    } catch (IOException ex) {
                        errorStrBuilder.append(ex.getMessage());
                    }
                    logInfo("the error in yes http engine:" + errorStrBuilder.toString());
                    // onError fires when error text exists, or when no responseCodeHandler is set.
                    // Example: a 404 with no body and a responseCodeHandler triggers no onError.
                    // The same 404 without one sends "responseCode:404".
                    if (request.errorHandler != null && (errorStrBuilder.length() > 0 || request.getResponseCodeHandler() == null)) {
                        request.errorHandler.onError(new HttpRequestException(errorStrBuilder.length() > 0 ? "" + errorStrBuilder : "responseCode:" + responseCode));
                    }

                }

            }
            ((HttpURLConnection) con).disconnect();

        } catch (IOException ex) {
            // Any IOException from the whole call, including a malformed URL or a timeout, reaches
            // errorHandler prefixed "ERROR-->:".
            if (request.errorHandler != null) {
                request.errorHandler.onError(new HttpRequestException("ERROR-->:" + ex.getMessage()));
            }
        }

    }
}
