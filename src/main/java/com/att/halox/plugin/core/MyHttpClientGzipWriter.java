/*
 * Compresses a request body with gzip in memory from its UTF-8 bytes and sets the result as the
 * entity of an Apache HttpClient post.
 */
package com.att.halox.plugin.core;

import com.att.halox.plugin.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class MyHttpClientGzipWriter implements HttpGzipWriter {
    @Override
    public void writeByGzipFormat(OutputStream os,String content,NetWorkResponse response,HttpPost post) {
        ByteArrayEntity byteArrayEntity = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            OutputStream outputStream = new GZIPOutputStream(baos);
            outputStream.write(content.getBytes("UTF-8"));
            outputStream.flush();
            // close finishes the gzip stream and writes its trailer; only after it are the bytes
            // in baos complete.
            outputStream.close();
            byteArrayEntity = new ByteArrayEntity(baos.toByteArray());
        } catch (IOException e) {
            LogUtil.LogMe("error in MyHttpClientGzipWriter:"+e.getMessage());
        }
        // After an IOException the entity is still null, and the post is given that null entity.
        post.setEntity(byteArrayEntity);
    }
}
