/*
 * A single coordinate parsed from the latitude and longitude attributes. When attached to a
 * WGoogleMapsPolyline parent, it registers itself so the parent can join it to its neighbours.
 */
package net.renveno.android.widgets;

import com.google.android.gms.maps.model.LatLng;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WGoogleMapsPolylineDot extends IWidget {

	LatLng m_gpLocation;
	
	/**
	 * Also reached through the base five-argument init, which delegates to this overload.
	 */
	@Override
	public Object initWithXMLNode(Element _cxmlNode,
			CResourceManager rmResources, int widgetIndex, InterfaceMaker cCore) {
		super.initWithXMLNode(_cxmlNode, rmResources, widgetIndex, cCore);
		
		String latitude, longitude;
		float latitudeFloat, longitudeFloat;
		
		// Attribute values resolve with a default of "0", and a null result becomes 0. The parsed
		// float is widened to double inside LatLng.
		latitude = rmResources.getStrAttributeValue(_cxmlNode.attributeValue("latitude"),"0", widgetIndex);
		if(latitude != null) {
			latitudeFloat = Float.parseFloat(latitude);
		}else{
			latitudeFloat = 0.0f;
		}
		
		longitude = rmResources.getStrAttributeValue(_cxmlNode.attributeValue("longitude"),"0", widgetIndex);
		if(longitude != null) {
			longitudeFloat = Float.parseFloat(longitude);
		}else{
			longitudeFloat = 0.0f;
		}
		
		m_gpLocation = new LatLng(latitudeFloat, longitudeFloat);
	
		
		return this;
	}
	
	@Override
	public void addAsChild(IWidget iwParent) {
		super.addAsChild(iwParent);
		
		if(iwParent.getClassName().equals("WGoogleMapsPolyline")) {
			WGoogleMapsPolyline parentGoogleMapsPolyline = (WGoogleMapsPolyline)iwParent;
			parentGoogleMapsPolyline.addSubItem(this);
		}
	}
	
	public LatLng getPolylineDotGeoCoordinates() {
		return m_gpLocation;
	}

	@Override
	public String getClassName() {
		return "WGoogleMapsPolylineDot";
	}
}
