/*
 * Reads a whole response as UTF-8 text and passes it to the subclass through responseMe.
 */
package com.dalvarel.YesHttp.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * make your response processing logic according to what content in
 * the http url connection stream
 *
 */
public abstract class TextResponseHandler  implements ResponseHandler{
	


    /**
     * the http response ,with json parsed or other
     * @param respText the response text
     */
    public abstract void responseMe(String respText);
    

	@Override
    public void onResponse(InputStream in, long totalSize, Request2 r) {
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		try {
            reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String line = null;
            // readLine drops line endings and a \n is added after each line, so "a\r\nb" becomes
            // "a\nb\n" and an empty stream gives "".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }

        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(TextResponseHandler.class.getName()).log(Level.SEVERE, null, ex);
            
        } catch (IOException ex) {
            Logger.getLogger(TextResponseHandler.class.getName()).log(Level.SEVERE, null, ex);
            
        } finally {
            try {
                // Closing the reader also closes the response stream passed in.
                reader.close();
            } catch (IOException ex) {
                Logger.getLogger(TextResponseHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
		// responseMe runs even after a read error, with whatever text was read before it.
		this.responseMe(builder.toString());//回调子类取得网络请求结果
	}

}
