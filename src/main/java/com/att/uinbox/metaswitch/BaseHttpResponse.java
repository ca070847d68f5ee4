/*
 * Base class for the Apache and Retrofit response wrappers. Subclasses fill the cookie and header
 * pair lists and supply getContentLength. This class provides a case-insensitive header lookup and
 * gzip decoding whose buffer is sized from that content length.
 */
package com.att.uinbox.metaswitch;

import com.att.logger.Logger2;
import com.att.utils.StringPair;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.util.ByteArrayBuffer;

public abstract class BaseHttpResponse {

    public ArrayList<StringPair> cookies;
    public ArrayList<StringPair> headers;

    /**
     * Scans from the end, so the last header with a matching name wins, ignoring case. For
     * example, [("Content-Encoding","identity"), ("content-encoding","gzip")] returns "gzip". A
     * null or empty list, or one with more than 50 entries, returns null.
     */
    public static String findHeaderValue(String headerName, ArrayList<StringPair> headers) {

        if (headers != null && !headers.isEmpty()) {

            int headerCount = headers.size();
            if (headerCount > 50) {
                return null;
            }
            for (int i = headerCount-1; i >=0; i--) {
                StringPair header = headers.get(i);
                if (headerName.equalsIgnoreCase(header.first)) {
                    return header.second;
                }
            }
        }
        return null;
    }

    public abstract long getContentLength();

    public final String readGzipBody(InputStream is) throws IOException {

        GZIPInputStream gzipis = new GZIPInputStream(new BufferedInputStream(is));
        // Closing bis in try-with-resources also closes the gzip stream and the given stream
        // beneath it.
        try (BufferedInputStream bis = new BufferedInputStream(gzipis)) {

            // An unknown length of -1 falls back to 8024, and this is only the buffer's starting
            // capacity.
            int contentLength = (int) getContentLength();
            if (contentLength == -1) {
                contentLength = 8024;
            }

            Logger2.info("EncoreHttpResponse", "getGzip: Content length of entity is "
                    + contentLength);

            int bytesReadCount;
            ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(contentLength);

            while ((bytesReadCount = bis.read()) != -1) {
                byteArrayBuffer.append((byte) bytesReadCount);
            }

            // The decompressed bytes are decoded with the platform default charset.
            String gzip = new String(byteArrayBuffer.toByteArray());
            Logger2.info("EncoreHttpResponse", "getGzip: Bytes read are " + gzip);
            return gzip;
        }
    }
}
