package com.dalvarel.YesHttp.core;

import java.io.InputStream;

/**
 * Interface that describes a class designed to handle incoming data from a
 * webserver.
 *
 */
public interface ResponseHandler {

    /***
     * Called with the response stream of a request.
     *
     * @param inputStream the response stream
     * @param totalSize  the totalsize of  response stream in number of bytes
     * @param request the request
     */
    public void onResponse(InputStream inputStream, long totalSize, Request2 request);
}
