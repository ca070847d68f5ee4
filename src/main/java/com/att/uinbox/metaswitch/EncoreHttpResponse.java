/*
 * Wraps an HTTP response: the constructor copies the status code, every response header as a
 * name/value pair and the client's current cookie store contents, while the body is read only when
 * getBody is first called. getBody decompresses the entity when the last Content-Encoding header
 * is gzip and otherwise reads raw bytes through the static getContentFromHTTP, which also consumes
 * the entity. Header and cookie lookups scan from the end, so the last case-insensitive match
 * wins. With a null response every field keeps its default: status 0, null lists, and getBody
 * returns null.
 */
package com.att.uinbox.metaswitch;

import com.att.logger.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

public class EncoreHttpResponse {
	private static final String TAG = "EncoreHttpResponse";
    /**
     * Starting capacity for the gzip buffer when the entity reports an unknown length of -1; the
     * buffer grows past it as bytes arrive.
     */
    private static final int DEFAULT_CONTENT_LENGTH = 8024;
	private int statuscode;
	private String body;
	/**
	 * Stays null when the response has no headers, so getHeaders can return null rather than an
	 * empty list.
	 */
	private  ArrayList<NameValuePair> headers;
	private  ArrayList<NameValuePair> cookies;
	HttpResponse httpresponse;
	
	/**
	 * Cookies come from the client's whole cookie store, not from this response's headers, so they
	 * can include cookies set by earlier requests.
	 */
	public EncoreHttpResponse( HttpResponse responseptr, DefaultHttpClient httpclient ) {
		if( responseptr != null ) {
			statuscode = responseptr.getStatusLine().getStatusCode();
			setHeaders( responseptr );
			setCookies( httpclient );
			body=null;
			this.httpresponse=responseptr;
		}
	}
	public String getBody() {
		// A failed read leaves body null, so each later call runs setBody again.
		if( body == null ) {
			setBody(httpresponse) ;
		}
		return body;
	}
	
	private void setBody(HttpResponse httpResponse) {
		try {
			Header contentEncoding = httpResponse.getLastHeader("Content-Encoding");
			// Only a Content-Encoding value equal to gzip, ignoring case, selects decompression;
			// any other value is read as plain bytes.
			if( contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")){
				try {
					body = getGzip(httpResponse.getEntity());
				
				} catch (IOException e) {
					Log.e(TAG, "Failed to parse reponse body", e);
					body = null;
				}
				
			}else{
				body=getContentFromHTTP(httpResponse);
			}
		} catch (Throwable e) {
			Log.e(TAG, "Failed to parse reponse body", e);
			body = null;
		}
		
	}
	public ArrayList<NameValuePair>	getCookies() {
		return cookies;
	}
	
	private void setCookies( DefaultHttpClient httpclient ) {
		if( httpclient != null ) {

			List<Cookie> cookiejar ;
			// Copying into a new list takes a snapshot, so later changes to the client's cookie
			// store do not reach this response.
			cookiejar = new ArrayList<Cookie>(httpclient.getCookieStore().getCookies());
			if (cookiejar != null && cookiejar.size() > 0 ) {
				cookies = new ArrayList<NameValuePair>();
				
				for (Cookie onecookie : cookiejar ) {
					cookies.add(new BasicNameValuePair(onecookie.getName(), onecookie.getValue()));
				}				
			}
		}
	}
	
	public String getLastCookieVal( String cookiename) {
		return lastValFromArray( cookiename , cookies);
	}
	
	public ArrayList<NameValuePair>	getHeaders() {
		return headers;		
	}
	
	private void setHeaders( HttpResponse httpresponse ) {
		
		Header[] allheader=httpresponse.getAllHeaders();
		if (allheader != null && allheader.length> 0) {
			headers = new ArrayList<NameValuePair>();			
			for (Header oneheader : allheader) {
				
				headers.add(new BasicNameValuePair(oneheader.getName(), oneheader.getValue()));
			}			
		}
	}
	
	
	public String getLastHeaderVal( String headername) {
		return  lastValFromArray( headername, headers );
	}
	
	/**
	 * Walks the list backwards and returns the first case-insensitive match, e.g. [("X","1"),
	 * ("x","2")] with name "X" gives "2". A null list or no match gives null; name must not be
	 * null.
	 */
	private String lastValFromArray( String name , ArrayList<NameValuePair> arr ) {
		String s = null;
		
		if( arr != null ) {
			int headerSize= arr.size();
			for(int i=headerSize-1;i>=0;i--){
				NameValuePair bnvp = arr.get(i);
				if(name.equalsIgnoreCase(bnvp.getName())){
					s=bnvp.getValue();
					return s;
				}
			}			
		}
		return s;
	}
	
	public int getStatusCode(){
		return statuscode;
	}
	
	public HttpEntity getEntity(){
		return httpresponse.getEntity();
	}
	
	private String getGzip(HttpEntity entity) throws IOException {
		// Decompresses on the fly and reads one byte at a time until end of stream.
		InputStream istream = new GZIPInputStream(new BufferedInputStream(entity.getContent()));
		BufferedInputStream bis = new BufferedInputStream(istream);
		try {
			int len = (int) entity.getContentLength();
			if (len == -1){
				len = DEFAULT_CONTENT_LENGTH;
			}
			final String strLenMsg = "getGzip: Content length of entity is ";
			Log.i(TAG, strLenMsg+len);
			ByteArrayBuffer baf = new ByteArrayBuffer(len); 
			while (true) { 
				int current = bis.read(); 
				if (current == -1) { 
				break; 
				} 
				baf.append((byte) current); 
			} 
			// Bytes are decoded with the platform default charset.
			String bafStr = new String(baf.toByteArray());
			final String bytesReadMsg = "getGzip: Bytes read are ";
			Log.i(TAG, bytesReadMsg+bafStr);
			return bafStr;
		} finally {
			
			if (bis != null) {
				bis.close();
			}
		}
	}
	
	/**
	 * Any failure while reading or cleaning up is logged and surfaces as
	 * EncoreHTTPRequestHandlerException. The finally block closes the stream and calls
	 * consumeContent, and an error there replaces the value that would have been returned. A null
	 * response returns null.
	 */
	public static String getContentFromHTTP(HttpResponse response) throws EncoreHTTPRequestHandlerException {
		BufferedInputStream bis = null;
		String ret = null;
		try {
			if (response != null) {
				InputStream content = response.getEntity().getContent();
				bis = new BufferedInputStream(content);
				ByteArrayBuffer baf = new ByteArrayBuffer(20);
				while (true) {
					int current = bis.read();
					if (current == -1) {
						break;
					}
					baf.append((byte) current);
				}
				ret = new String(baf.toByteArray());

				final String HTTPResponseMsg = "HTTP Response was ";
				Log.i(TAG, HTTPResponseMsg+ret);
			}
		} catch (Throwable e) {
			Log.e(TAG, e);
			throw new EncoreHTTPRequestHandlerException();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (response != null) {
					HttpEntity e = response.getEntity();
					if(e!= null){
						e.consumeContent();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
				throw new EncoreHTTPRequestHandlerException();
			}
		}
		return ret;
	}
	

}
