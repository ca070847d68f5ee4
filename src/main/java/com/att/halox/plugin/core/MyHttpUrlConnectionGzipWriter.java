/*
 * Gzip-compresses a string encoded as UTF-8 into memory, copies the compressed bytes to the given
 * output stream and flushes it. The NetWorkResponse and HttpPost arguments are not used.
 * IOExceptions are only logged, so the caller gets no signal of failure.
 */
package com.att.halox.plugin.core;

import com.att.halox.plugin.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.methods.HttpPost;

/**
 * gzip-based writer by use the HttpUrlConnection
 */
public class MyHttpUrlConnectionGzipWriter implements HttpGzipWriter {
	
	@Override
	public void writeByGzipFormat(OutputStream is, String parm,NetWorkResponse mResponse, HttpPost httpPost) {
	
	
       ByteArrayOutputStream bos=null;
       OutputStream os=null;
       try {
    	   bos=new ByteArrayOutputStream();
    	   // finish() must run before writeTo, because it writes the gzip trailer, and without it
    	   // the copied bytes would be an incomplete stream.
    	   os = new GZIPOutputStream(bos);
   		os.write(parm.getBytes("UTF-8"));
   		((GZIPOutputStream) os).finish();
   		bos.writeTo(is);
   		is.flush();
	} catch (IOException e1) {
		LogUtil.e("MyHttpUrlConnectionGzipWriter", "the IOException in gzipWriter A :"+e1.getMessage());
	}finally
	{
		try {
			os.close();
			bos.close();
		} catch (IOException e) {
			LogUtil.e("MyHttpUrlConnectionGzipWriter", "the IOException in gzipWriter B:"+e.getMessage());
		}	
	}
}
	
}
