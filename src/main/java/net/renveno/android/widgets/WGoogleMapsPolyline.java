/*
 * Draws a route on the parent Google map from its point children. Init builds the children from
 * the XML, and each WGoogleMapsPolylineDot child calls addSubItem in its addAsChild to append its
 * coordinate, so points arrive in XML order. If showPolyline is YES, the segments are drawn at
 * once, and removePolylineFromMap takes them off again. When drawing, the parent is cast to
 * WGoogleMaps.
 */
package net.renveno.android.widgets;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WGoogleMapsPolyline extends IWidget {
 
	private Projection projection;
	private List<LatLng> m_gpPolylineGeo = null;
	private List<Polyline> m_plPolyline = new LinkedList<Polyline>(); // polylines added to the map
	
	private boolean m_bIsVisible = false;
	
	private int lineColor = 0;

	@Override
	public Object initWithXMLNode(Element _cxmlNode,
			CResourceManager rmResources, int widgetIndex, InterfaceMaker cCore,
			IWidget iwParent) {
		super.initWithXMLNode(_cxmlNode, rmResources, widgetIndex, cCore, iwParent);
		
		// Created before addChilds, because dot children append to it while they are being
		// attached.
		m_gpPolylineGeo = new LinkedList<LatLng>();
		
		addChilds();
		
		if(_cxmlNode.attributeValue("lineColor") != null){
			// Without lineColor, the colour stays 0.
			lineColor = rmResources.getColorAttributeValue(_cxmlNode.attributeValue("lineColor"), widgetIndex);
		}
		
		if(_cxmlNode.attributeValue("showPolyline") != null && "YES".equals(_cxmlNode.attributeValue("showPolyline"))){
			addPolylineToMap();
		}
		
		return this;
	}
	
	void addChilds(){
		List<Element> v = m_cxmlNode.elements();
		for(int i=0;i<v.size();i++){
			Element _cxmlNode = v.get(i);
			// Children get this widget's index and this widget as parent.
			IWidget iwChild = m_cCore.createFromXMLNode(_cxmlNode, m_iWidgetIndex, this);
			if(iwChild != null) {
				iwChild.addAsChild(this);
				
				m_nsmaChildWidgets.add(iwChild);
			}
		}
	}
	
	@Override
	public void addAsChild(IWidget iwParent) {
		super.addAsChild(iwParent);
		
		if(iwParent.getClassName().equals("WGoogleMaps")) {
			//the Parent is google maps !
		}
	}
	
	@Override
	public void addSubItem(IWidget iwSubItem) {
		if(iwSubItem.getClassName().equals("WGoogleMapsPolylineDot")) {
			// for polyline generation
			WGoogleMapsPolylineDot wGoogleMapsPolylineDot = (WGoogleMapsPolylineDot)iwSubItem;
			m_gpPolylineGeo.add(wGoogleMapsPolylineDot.getPolylineDotGeoCoordinates());
		}
	}
	
	public void removePolylineFromMap(){
		for(int i = 0; i<m_plPolyline.size();i++){
			m_plPolyline.get(i).remove();
		}
		m_plPolyline.clear();
	}
	
	/**
	 * Each consecutive pair of points becomes its own two-point segment of width 5 and z-index
	 * 1000. Points A, B, C, D give A-B, B-C and C-D, and a single point gives none. When the map
	 * is null the segment is skipped, but the start point still advances. Segments collect in
	 * m_plPolyline, which only removePolylineFromMap empties.
	 */
	public void addPolylineToMap() {
		WGoogleMaps wGoogleMapsParent = (WGoogleMaps) m_iwParentWidget;
		if(m_gpPolylineGeo != null){
			Polyline plLine;
			LatLng lastPolyPoint ;
			if(m_gpPolylineGeo.size() > 0)
			{
				lastPolyPoint = m_gpPolylineGeo.get(0);	//First item 
				for(int i = 1; i < m_gpPolylineGeo.size(); i++){
					LatLng xLine = m_gpPolylineGeo.get(i);
	
					if(wGoogleMapsParent.getGoogleMap() != null) { 	
						plLine = wGoogleMapsParent.getGoogleMap().addPolyline(
								new PolylineOptions()
								      .add(lastPolyPoint, xLine)
								      .width(5)
								      .color(this.lineColor)
								      );
						
						plLine.setZIndex(1000); 
						m_plPolyline.add(plLine);				
					}
					lastPolyPoint = xLine;
				}
			}
		}
	}
	
	@Override
	public String getClassName() {
		return "WGoogleMapsPolyline";
	}

}
