package com.dalvarel.YesHttp.core;

import java.io.OutputStream;

/**
 * The Http request can hold the request body ,just implements this 
 * interface;
 * 
 */
public interface RequestBodyWriter {
    
    /**
     * Called only for POST and PUT. The engine closes the stream afterwards.
     */
    public void writeBody(OutputStream out);
    
}
