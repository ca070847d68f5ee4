/*
 * Compresses content into the given stream, with the response handler and POST request passed
 * alongside.
 */
package com.att.halox.plugin.core;

import org.apache.http.client.methods.HttpPost;

import java.io.OutputStream;

/**
 * Writes a request body gzip-compressed.
 */
public interface HttpGzipWriter {
    void writeByGzipFormat(OutputStream os, String content, NetWorkResponse response, HttpPost post);
}
