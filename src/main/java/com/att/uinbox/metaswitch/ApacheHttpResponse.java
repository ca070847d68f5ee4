/*
 * Wraps an Apache HttpClient response for the Metaswitch client. The constructor copies the status
 * code, the converted response headers and the client's cookie store into the base class's pair
 * lists. getBody reads the entity lazily on first use. It decodes through readGzipBody when the
 * last Content-Encoding header is gzip, and through readBody otherwise. A non-null body is cached
 * in body, so later calls return it without touching the stream again.
 */
package com.att.uinbox.metaswitch;

import com.att.logger.Logger2;
import com.att.utils.StringPair;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 *
 * Response wrapper around an Apache HttpClient response
 *  
 */
public final class ApacheHttpResponse extends BaseHttpResponse {


    public HttpResponse response;
    public String body;
    public int statusCode;

    public ApacheHttpResponse(HttpResponse settingsResponse,
                              DefaultHttpClient httpclient) {
        statusCode = settingsResponse.getStatusLine().getStatusCode();

        // headers stays null when the response carries no headers; findHeaderValue treats a null
        // list as no match.
        StringPair[] convertHeaders = MetaSwitchClient.convertHeaders(settingsResponse.getAllHeaders());
        if (convertHeaders.length > 0){
            headers = new ArrayList<>();
            for (StringPair header : convertHeaders) {
                headers.add(new StringPair(header.getFirst(), header.getSecond()));
            }
        }

        List<Cookie> cookiesApache = httpclient.getCookieStore().getCookies();
        // The loop runs over a copy of the store's list, so changes to the store during iteration
        // do not affect it; cookies stays null when the copy is empty.
        List<Cookie> safeCopyCookieList = new ArrayList<>(cookiesApache);
        if (safeCopyCookieList.size() > 0){
            cookies = new ArrayList<>();
            for (Cookie cookie : safeCopyCookieList) {
                cookies.add(new StringPair(cookie.getName(), cookie.getValue()));
            }
        }
        // A null body means not read yet, and getBody fills it on first use.
        this.body = null;
        this.response = settingsResponse;

    }
    /**
     * Reads the whole entity one byte at a time into a growing buffer and returns it as a string;
     * a null response returns null. Any failure while reading is logged and rethrown as
     * MetaswitchRetryException. The finally block consumes the entity even when reading failed,
     * and an error there also becomes MetaswitchRetryException.
     */
    public static String readBody(final HttpResponse response) throws MetaswitchRetryException {
        // read the response and always consume the entity afterwards
        
        if (response == null) {
            return null;
        }
        String body = null;
        try {
            final InputStream is = response.getEntity().getContent ();
            final BufferedInputStream bis = new BufferedInputStream (is);
            int i;
            // 20 is only the starting capacity; the buffer grows as bytes are appended.
            final ByteArrayBuffer bab = new ByteArrayBuffer (20);
            while ((i = bis.read ()) != -1) {
                bab.append ((byte)i);
            }
			// The bytes are decoded with the platform default charset.
			body = new String (bab.toByteArray ());

            Logger2.info ("EncoreHttpResponse", "HTTP Response was " + body);
        }
        catch (final Throwable e) {
            Logger2.errorTagged ("EncoreHttpResponse", e);
            throw new MetaswitchRetryException ();
        }
        finally {
            if (response != null) {
                HttpEntity entity;
                try {
                    entity = response.getEntity();
                    if (entity != null) {
                        entity.consumeContent();
                    }
                } catch (Exception e) {
                    Logger2.errorTagged ("EncoreHttpResponse", e);
                    // An exception thrown from finally replaces any exception already leaving the
                    // try block.
                    throw new MetaswitchRetryException();
                }
            }
        }

        return body;
    }


    @Override
    public final long getContentLength (){
        // Apache reports -1 when the length is unknown; readGzipBody then falls back to its
        // default buffer size.
        return response.getEntity ().getContentLength ();
    }

    /**
     * Errors are logged and yield null. Because null is not cached, a later call tries to read the
     * entity again.
     */
    public final String getBody(){

        if (body == null) {
            String responseBodyApache;
            try {
                Header contentEncodingHeader =
                        response.getLastHeader ("Content-Encoding");

                // The gzip check ignores case, so "GZIP" and "gzip" both take this path.
                if (contentEncodingHeader != null &&
                        contentEncodingHeader.getValue ().equalsIgnoreCase ("gzip")) {

                    // Handle Gzip zipped response and convert it to a String
                    try {
                        InputStream is = response.getEntity ().getContent ();
                        responseBodyApache = readGzipBody (is);
                    } catch (IOException ioe) {
                        Logger2.errorTagged ("EncoreHttpResponse", "Failed to parse reponse body", ioe);
                        responseBodyApache = null;
                    }

                } else {
                    // read the response and consume the entity
                    responseBodyApache = readBody (response);
                }
            } catch (Throwable e) {
                // This also catches the MetaswitchRetryException from readBody, turning every read
                // failure into a null body.
                Logger2.errorTagged ("EncoreHttpResponse", "Failed to parse reponse body", e);
                responseBodyApache = null;
            }
            body = responseBodyApache;
        }

        return body;
    }

}
