/*
 * Builds a list of Business or AlternateLocation objects from a SAX parse. The outer class picks
 * one of two inner DefaultHandler subclasses by type. The caller installs getXMLHandler() as the
 * reader's content handler, runs the parse, then calls getParsedList(), which casts back to the
 * same subclass. Each handler keeps the object being built and the text seen since the last start
 * tag, fills fields when a matching end tag arrives, and appends the object to the list at its own
 * closing tag. The list exists only after the root element ("businesses" or "alternate_locations")
 * starts, so without that root getParsedList returns null.
 */
package com.att.uinbox.syncmanager;

import com.att.logger.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocationXMLHandler{
	
 public static final int TYPE_BUSINESS = 0;
 public static final int TYPE_ALTERNATE_LOCATION = 1;	
	
 DefaultHandler xmlHandler = null;
 private int type;
 
 public LocationXMLHandler(int type){
      //set the type for this xml handler
	 this.type = type;
	  // Any type other than TYPE_BUSINESS, not only TYPE_ALTERNATE_LOCATION, gets the alternate
	  // handler. getParsedList makes the same test, so its cast always matches the handler built
	  // here.
	  if(type == TYPE_BUSINESS)
	    xmlHandler = (DefaultHandler) new BusnessLocationXMLHandler();
	  else
		 xmlHandler = (DefaultHandler) new AlternateLocationXMLHandler();
 }
 
 public DefaultHandler getXMLHandler(){
  return xmlHandler;
 }
 
 public ArrayList<?> getParsedList(){
	 if( type == TYPE_BUSINESS)
       return ((BusnessLocationXMLHandler) xmlHandler).getBusinessList();
	 else
       return ((AlternateLocationXMLHandler) xmlHandler).getAlternateLocationsList();	 
 }
 
 //////////////////////////////////////////////////////////////////////////////////
 //The Handler for businnessLocation response.
 //////////////////////////////////////////////////////////////////////////////////
 public class BusnessLocationXMLHandler extends DefaultHandler{
  
  /**
   * Set on every start tag and cleared on every end tag, so text between an end tag and the next
   * start tag is not collected.
   */
  private Boolean currentElement = false;
  private StringBuilder  currentValue = new StringBuilder();
  
  private Business currentBusiness = null;
  private ArrayList<Business> businessList = null;
  
   public ArrayList<Business> getBusinessList() {
   return this.businessList;
  }
  
  @Override
  public void startElement(String uri, String localName,
    String qName, Attributes attributes)
    throws SAXException {

   currentElement = true;
   // Clearing the buffer here discards any text a parent element had before a child started, so
   // each leaf element starts with an empty buffer.
   currentValue.delete(0, currentValue.length());
   
   if (localName != null) {
    if (localName.equals("businesses")) {
     /** Start */
     businessList = new ArrayList<Business>();
    } else if (localName.equals("business")) {
     /** Next business */
     if (businessList != null) {
      // Reached only after the root has started. A business tag that comes before the root leaves
      // currentBusiness unchanged.
      currentBusiness = new Business();
      String businessId = attributes.getValue("id");
      currentBusiness.setBusinessID(businessId);
     }
    }else if(localName.equals("external_url")) {
    	String attrUrl_click = attributes.getValue("url_click");
    	currentBusiness.setWebsite(attrUrl_click);
      }
   }

  }

  @Override
  public void endElement(String uri, String localName,
    String qName) throws SAXException {
   currentElement = false; 
      
   // Fields are matched here case-insensitively, while the start tags above are matched
   // case-sensitively.
   if (localName != null && currentBusiness != null) {
    
	if (localName.equalsIgnoreCase("name")){
		if (currentValue.toString() != null)
		  Log.d("location", "Business Name = " + currentValue.toString());
     currentBusiness.setName(currentValue.toString());
	}
	if (localName.equalsIgnoreCase("business")){
     businessList.add(currentBusiness);
	}
	
    if (localName.equalsIgnoreCase("longitude")){
    	if (currentValue.toString() != null)
   		  Log.d("location", "Business longitude = " + currentValue.toString());
    currentBusiness.setLongitude(currentValue.toString());
    }
    if (localName.equalsIgnoreCase("average_rating")){
    	if (currentValue != null)
     try {
      // The text is parsed as a float and then truncated, so "4.7" gives 4.
      currentBusiness.setAverageRating(Float.valueOf(currentValue.toString()).intValue());
     } catch (NumberFormatException e) {
      // An empty or non-numeric rating leaves this business's rating unset.
     }
    }
    if (localName.equalsIgnoreCase("phone")){
     currentBusiness.setPhone(currentValue.toString());
    }
    if (localName.equalsIgnoreCase("address")){
     currentBusiness.setAddress(currentValue.toString());
    }
    if (localName.equalsIgnoreCase("latitude")){
    	if (currentValue.toString() != null)
       		  Log.d("location", "Business latitude = " + currentValue.toString());
     currentBusiness.setLatitude(currentValue.toString());
    }
    if (localName.equalsIgnoreCase("distance")){
    	if (currentValue.toString() != null)
       		  Log.d("location", "Business distance = " + currentValue.toString());
    	currentBusiness.setDistance(currentValue.toString());
    }
    if (localName.equalsIgnoreCase("external_url")){
        
     }
    // Only the exact text "true" sets the flag; "True", or "true" with surrounding spaces, gives
    // false.
    if (localName.equalsIgnoreCase("Omit_phone")){
    	if (currentValue != null)
     currentBusiness.setOmitPhone(currentValue.toString().equals("true") ? true : false);
    }
    if (localName.equalsIgnoreCase("city")){
        currentBusiness.setCity(currentValue.toString());
    }
    if (localName.equalsIgnoreCase("state")){
        currentBusiness.setState(currentValue.toString());
    }else if (localName.equalsIgnoreCase("zip")){
        currentBusiness.setZip(currentValue.toString());
    }
    
   }

  }

  @Override
  public void characters(char[] ch, int start, int length)
    throws SAXException {
   if (currentElement) {
	   // SAX may deliver one element's text over several calls. Each chunk is appended, so the
	   // buffer holds the whole text by the end tag.
	   for (int i = start; i < start + length; i++) {
           currentValue.append(ch[i]);
       }
   }
  }

 }
//////////////////////////////////////////////////////////////////////////////////
//The Handler for Alternate Location response.
//////////////////////////////////////////////////////////////////////////////////
 public class AlternateLocationXMLHandler extends DefaultHandler{

	 private Boolean currentElement = false;
	  /**
	   * Unlike the business handler, this keeps one String that each text chunk replaces, rather
	   * than a buffer that accumulates.
	   */
	  private String currentValue = null;
	  
	  private ArrayList<AlternateLocation> alternateLocationsList = null;
	  private AlternateLocation currentLocation = null;
	  
	   public ArrayList<AlternateLocation> getAlternateLocationsList() {
	   return this.alternateLocationsList;
	  }

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		 currentElement = true;
		
		 if (localName != null) {
			    if (localName.equals("alternate_locations")) {
			     /** Start */
			     alternateLocationsList = new ArrayList<AlternateLocation>();
			    } else if (localName.equals("alternate_location")) {
			     /** Next location */
			     if (alternateLocationsList != null) {
			    	 currentLocation = new AlternateLocation();
			     }
			    }
			}
		
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;
		if (localName != null && currentLocation != null ) {
			// Empty or missing text leaves latitude unset. Non-numeric text makes parseDouble
			// throw, which ends the parse and makes parseListFromResponse return null.
			if (localName.equalsIgnoreCase("latitude") && currentValue != null && currentValue.length() > 0)
			  currentLocation.setLatitude(Double.parseDouble(currentValue));
			if (localName.equalsIgnoreCase("longitude") && currentValue != null && currentValue.length() > 0)
				 currentLocation.setLongitude(Double.parseDouble(currentValue));
			if (localName.equalsIgnoreCase("city"))
				  currentLocation.setCity(currentValue);
	        if (localName.equalsIgnoreCase("zip"))
	        	currentLocation.setZip(currentValue);
	        if (localName.equalsIgnoreCase("state"))
	        	currentLocation.setState(currentValue);
	        if (localName.equalsIgnoreCase("canonical_description")){
	        	currentLocation.setCanonicalDescription(currentValue);
	        } else if (localName.equalsIgnoreCase("alternate_location")){
	        	// A location joins the list only at its closing tag, after its child fields have
	        	// been set.
	        	alternateLocationsList.add(currentLocation);
	        }
		}
		

	}
	  @Override
	  public void characters(char[] ch, int start, int length)
	    throws SAXException {
	   if (currentElement) {
		   // Only the first chunk after a start tag is kept, because currentElement is cleared
		   // right after it. Text that the parser splits keeps just its first part.
		   currentValue = new String(ch, start, length);
	   
	   currentElement = false;
	   }
	  }
	
 }

}
