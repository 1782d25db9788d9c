package net.renveno.android.widgets;

import org.xml.sax.Attributes;

/**
 * Placeholder for a navigation controller built from XML attributes
 * 
 *
 */
public class GNavigationController {

	/**
	 * The attributes are ignored, and both sub-item methods do nothing.
	 */
	public GNavigationController(Attributes attrIn){
		
	}

	void addSubItemView(){}
	
	void addAsSubItem(){}

}
