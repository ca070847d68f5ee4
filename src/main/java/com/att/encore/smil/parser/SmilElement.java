/*
 * Plain holder for one media entry's mime type, file name, URI and text; init sets all four at
 * once, nulls included.
 */
package com.att.encore.smil.parser;

public class SmilElement {
    public String mimeType;
    public String uri;
    public String fileName;
    public String content;
    
    public void  init(final String mimeType, final String fileName, final String uri, final String content) {
    	this.mimeType = mimeType;
    	this.fileName = fileName;
    	this.uri = uri;
    	this.content = content;
    }
}
