/*
 * Runs the superclass XML initialisation with the element, resources, bundle id and interface
 * maker, then returns this instance.
 */
package net.renveno.android.widgets;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class CWTableView extends WUITableView {
	
	public Object  initWithXMLNode(Element element, CResourceManager resourceManager, int bundleId, InterfaceMaker interfaceMaker) {
		super.initWithXMLNode(element, resourceManager, bundleId, interfaceMaker);
		
		return this;
	}

}
