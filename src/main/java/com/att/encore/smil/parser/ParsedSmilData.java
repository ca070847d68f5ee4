/*
 * Keeps SmilElement objects in insertion order; get returns null rather than throwing for an
 * out-of-range index, such as -1 on an empty list.
 */
package com.att.encore.smil.parser;

import java.util.ArrayList;

public class ParsedSmilData {
	/**
	 * wraps array list
	 */
    private ArrayList<SmilElement> elements = new ArrayList<SmilElement>();
    
    public void add(SmilElement element) {
    	elements.add(element);
    }

    public SmilElement get(int index) {
    	if (index < 0 || index >= elements.size()) {
    		return null;
    	}
		return elements.get(index);
	}
    
    public int getSize() {
    	return elements.size();
    }
}
