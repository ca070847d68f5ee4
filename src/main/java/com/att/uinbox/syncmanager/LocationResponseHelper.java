/*
 * Turns HTTP responses from location lookups into values the app can use. These are text with
 * entities collapsed and a token filled in, a map URL cut out of that text, a decoded bitmap, or a
 * list of businesses or alternate locations built by a SAX parse that LocationXMLHandler drives.
 * The stream-reading methods catch their own exceptions, print the trace and return null, so
 * callers must check for null rather than expect a throw.
 */
package com.att.uinbox.syncmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.att.logger.Log;
import com.att.uinbox.metaswitch.EncoreHttpResponse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LocationResponseHelper {
	
    public static  String getModifiedResponse(EncoreHttpResponse response){
    	StringBuilder s = null;
    	StringBuilder sStr = null;
		String line;
		try{
		   InputStream in = response.getEntity().getContent();
		   BufferedReader r = new BufferedReader(new InputStreamReader(in));
		   s=  new StringBuilder();
		   // sStr holds the lines joined with no separator between them. A null return means the
		   // failure happened before sStr was created.
		   sStr = new StringBuilder();
		   while((line = r.readLine()) != null) {
				s.append(line + "\n");
				sStr.append(line);
			}
		   in.close();
		    // collapse every "&amp;" into "&"
		    int pos = sStr.indexOf("&amp;");
		    // Deleting the four characters after '&' turns "a&amp;b" into "a&b". The search
		    // restarts from the beginning each time, so "&amp;amp;" ends up as "&" after two
		    // passes.
		    while(pos >= 0){
		    	sStr.delete(pos+1, pos+5);
		    	pos = sStr.indexOf("&amp;");
		    }
		    /// add token
		    pos = sStr.indexOf("{token}");
		    // Only the first "{token}" is replaced, and its seven characters become "ngm".
		    if (pos >= 0)
		    	sStr.replace(pos, pos+7, "ngm");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		Log.d("location", "LocationResponseHelper.getModifiedResponse() sStr = " + sStr);
		
		
		return sStr == null ? null : sStr.toString();
	}
    public static String getMapQuery(String response){
    	// A null response yields "Error". A response with no <map_url> tag is returned whole.
    	String str = "Error";
    	int index = -1;
    	int indexend = -1;
    	if (response != null){
    		index = response.indexOf("<map_url>");
    		indexend = response.indexOf("/map_url");
    		if (index < 0){
    			str = response.toString();
    		}else{
    			// This skips the nine characters of "<map_url>" and stops one character before
    			// "/map_url", which drops its '<'. For "<map_url>abc</map_url>", index is 0 and
    			// indexend is 13, so substring(9, 12) gives "abc".
    			str = response.substring(index + 9, indexend - 1);
    		}
    	}
    	
    	return str;
    }
    
	public static  Bitmap getLocationImageFromResponse(HttpResponse response){
		// The result stays null when there is no content or when the stream does not decode to an
		// image.
		Bitmap bmp = null;
		try{
		   InputStream in = response.getEntity().getContent();
		  if ( in != null){
		    // decode the image
			  bmp = BitmapFactory.decodeStream(in);
		      in.close();
		  }
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return bmp;
	}
	
	public static ArrayList<?> parseBusinessListFromResponse(EncoreHttpResponse response){
		return parseListFromResponse(response, LocationXMLHandler.TYPE_BUSINESS);
	}
	@SuppressWarnings("unused")
	public static ArrayList<?> parseAlternateLocationListFromResponse(EncoreHttpResponse response){
		return parseListFromResponse(response, LocationXMLHandler.TYPE_ALTERNATE_LOCATION);
	}
	public static ArrayList<?> parseListFromResponse( EncoreHttpResponse response, int type)  {
		ArrayList<?> returnedList = null;
		try{
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
	        SAXParser saxP = saxPF.newSAXParser();
	        XMLReader xmlR = saxP.getXMLReader();
	        // never resolve external entities
	        xmlR.setEntityResolver(new EntityResolver() {
	        	@Override
	        	public InputSource resolveEntity(String publicId, String systemId) {
	        		// Every external entity reference resolves to empty input, so the parse never
	        		// fetches anything outside the response body.
	        		return new InputSource(new StringReader(""));
	        	}
	        });

	        LocationXMLHandler myLocationXMLHandler = new LocationXMLHandler(type);
	        xmlR.setContentHandler(myLocationXMLHandler.getXMLHandler());
	        xmlR.parse(new InputSource(response.getEntity().getContent()));
	        // Read only after parse returns. The list is null when the document lacked the
	        // expected root element or when an exception was thrown.
	        returnedList = myLocationXMLHandler.getParsedList();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return returnedList;
	}

}
