/*
 * Wraps a Retrofit response behind the same interface as the Apache wrapper. The constructor
 * flattens the response headers into pairs and builds the cookie list from the request's Cookie
 * headers and the response's Set-Cookie headers. getBody reads the body lazily, gunzipping through
 * readGzipBody when the Content-Encoding header says gzip, and caches a non-null result. A null
 * Retrofit response leaves headers and cookies null, makes getBody return null and gives status
 * -1.
 */
package com.att.uinbox.metaswitch;

import com.att.logger.Logger2;
import com.att.utils.StringPair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Response wrapper around a Retrofit response.
 */
public final class RetrofitHttpResponse extends BaseHttpResponse {

    public String body;
    public Response<ResponseBody> retrofitResponse;

    public RetrofitHttpResponse(Response<ResponseBody> response) {
        this.retrofitResponse = response;
        if (retrofitResponse != null) {
            Headers headerList = retrofitResponse.headers();
            Set<String> names = headerList.names();
            // A header name with several values yields one pair per value, so the list can be
            // longer than names.size().
            headers = new ArrayList<>(names.size());
            for (String name : names) {
                List<String> valuesList = headerList.values(name);
                for (String value : valuesList) {
                    headers.add(new StringPair(name, value));
                }
            }
        }

        if (retrofitResponse != null) {
            ArrayList<String> requestCookies = new ArrayList<>();
            Headers headerList = retrofitResponse.headers();

            // These are the cookies the client sent with the request that produced this response.
            List<String> lastCookie = retrofitResponse.raw().request().headers().values("Cookie");

            ArrayList<String> responseCookies = new ArrayList<>();

            List<String> responseHeaders = headerList.values("Set-Cookie");

            if (lastCookie != null && lastCookie.size() > 0) {
                requestCookies.addAll(lastCookie);
            }

            if (responseHeaders != null && responseHeaders.size() > 0) {
                responseCookies.addAll(responseHeaders);
            }
            // cookies stays null when neither direction carried a cookie.
            if( requestCookies.size() == 0 && responseCookies.size() == 0)
            {
                Logger2.debugTagged ("EncoreRetrofitHttpRespo", "setCookies(): no cookies found.");
            }
            else{

                cookies = new ArrayList<>();

                for (String cookie : requestCookies) {
                    // A header such as "a=1; b=2" splits into ("a","1") and (" b","2"); the space
                    // after the semicolon stays in the second name.
                    String[] cookieStrings = cookie.split(";");
                    for (String cookiePair : cookieStrings) {
                        // The value is everything after the first "=", so "a=b=c" gives
                        // ("a","b=c"); a part without "=" gets an empty value.
                        String[] pair = cookiePair.split("=", 2);
                        String value = "";
                        if (pair.length > 1){
                            value = pair[1];
                        }
                        cookies.add(new StringPair(pair[0], value));
                    }
                }

                for (String cookie : responseCookies) {
                    // Only the name=value part before the first ";" is kept, so "id=7; Path=/"
                    // gives ("id","7") and the attributes are dropped.
                    int semicolonIndex = cookie.indexOf(';');
                    if (semicolonIndex != -1){
                        cookie = cookie.substring(0, semicolonIndex);
                    }
                    String[] pair = cookie.split("=", 2);
                    String key = pair[0];
                    String value = "";
                    if (pair.length > 1){
                        value = pair[1];
                    }
                    // A Set-Cookie entry with an empty name, such as "=x", is skipped.
                    if (key.length() > 0) {
                        cookies.add(new StringPair(pair[0], value));
                    }
                }
            }
        }
    }

    @Override
    public final long getContentLength () {
        // Stays -1 when there is no response or no body, which readGzipBody treats as unknown
        // length.
        long contentLength = -1;
        if (retrofitResponse != null) {
            if (retrofitResponse.body() != null) {
                contentLength = retrofitResponse.body().contentLength();
            }
        }
        return contentLength;
    }

    /**
     * Errors are logged and yield null. Because null is not cached, a later call reads the body
     * again.
     */
    public final String getBody() {
        if (body == null) {
            String responseBodyRetrofit = null;

            if (retrofitResponse == null) {
                return null;
            }
            try {
                String contentEncoding;
                ArrayList<StringPair> headerValues = headers;
                if (headerValues == null) {
                    headerValues = new ArrayList<>();
                }
                // A null header list is swapped for an empty one, so the lookup simply finds no
                // encoding.
                contentEncoding = findHeaderValue("Content-Encoding", headerValues);

                Logger2.debugTagged("EncoreRetrofitHttpRespo",
                        "response content-encoding=" + contentEncoding);
                if (contentEncoding != null &&
                        contentEncoding.equalsIgnoreCase("gzip")) {
                    Logger2.debugTagged("EncoreRetrofitHttpRespo", "handling gzip");
                    try {

                        InputStream is = null;
                        if (retrofitResponse != null) {
                            if (retrofitResponse.body() != null) {
                                is = retrofitResponse.body().byteStream();
                            }
                        }
                        // is stays null when the body is null, and the gzip stream then fails; the
                        // failure lands in one of the catch blocks below and yields null.
                        responseBodyRetrofit = readGzipBody(is);
                    } catch (IOException ioe) {
                        Logger2.errorTagged("EncoreRetrofitHttpRespo", "Failed to parse reponse body", ioe);
                        responseBodyRetrofit = null;
                    }

                } else {

                    if (retrofitResponse.body() == null) {
                        return null;
                    }
                    // string() reads the body in one go.
                    responseBodyRetrofit = retrofitResponse.body().string();
                }

            } catch (Throwable e) {
                Logger2.errorTagged("EncoreRetrofitHttpRespo", "Failed to parse reponse body", e);
                responseBodyRetrofit = null;
            }
            body = responseBodyRetrofit;
        }

        return body;
    }

    /**
     * Returns -1 when no Retrofit response was given.
     */
    public final int getStatusCode() {
        if (retrofitResponse == null) {
            return -1;
        }
        else{
            return retrofitResponse.code();
        }
    }
}
