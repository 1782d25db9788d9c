/*
 * Grid tile that sends optional tracking events when tapped and then opens a link. At creation it
 * reads up to three links for its widget index: an app-scheme link, a browser link and an in-app
 * link. A tap first tries the app-scheme link if some activity can handle it, then the browser
 * link through a view intent. Otherwise it puts the in-app link into the shared external-link
 * resource and opens the in-app browser page.
 */
package com.renveno.aha.pollen;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RString;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WUIView;

import org.dom4j.Element;

public class WUIVGridButton extends WUIView
{
	/**
	 * Each link stays null when the node lacks the matching attribute, and viewWasClicked tests
	 * the scheme and browser links for null and empty.
	 */
	String m_nsstrExternalLink;
	String m_nsstrAppschemeLink;
	String m_nsstrSafariLink;
	
	@Override
	public Object initWithXMLNode(Element p_eNode,
			CResourceManager p_rmResourceManager, int p_iWidgetIndex,
			InterfaceMaker p_cMaker, IWidget p_wuiParent)
	{
		super.initWithXMLNode(p_eNode, p_rmResourceManager, p_iWidgetIndex, p_cMaker, p_wuiParent);
		
		// A null path skips the read and leaves the field null.
		String strXPath = m_rmResourcesManager.getXMLNodeForAttribute("externalLink", m_cxmlNode);
		if(strXPath!=null)
			m_nsstrExternalLink = m_rmResourcesManager.getStrAttributeValue(strXPath,"",p_iWidgetIndex);

		strXPath = m_rmResourcesManager.getXMLNodeForAttribute("appschemeLink", m_cxmlNode);
		if(strXPath!=null)
			m_nsstrAppschemeLink= m_rmResourcesManager.getStrAttributeValue(strXPath,"",p_iWidgetIndex);

		strXPath = m_rmResourcesManager.getXMLNodeForAttribute("safariLink", m_cxmlNode);
		if(strXPath!=null)
			m_nsstrSafariLink = m_rmResourcesManager.getStrAttributeValue(strXPath,"",p_iWidgetIndex);
		
		return this;
	}

	@Override
	public void viewWasClicked()
	{		
		// Each tracking event needs both the node attribute and a tracking object; if either is
		// absent, that event is skipped.
		if(m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_actionID", m_cxmlNode)!=null &&
				m_cCore.getTrackObject()!=null)
			m_cCore.getTrackObject().sendTrackDetails(m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_actionID", m_cxmlNode),m_rmResourcesManager);

		if(m_rmResourcesManager.getXMLNodeForAttribute("google4_track_on_actionID", m_cxmlNode)!=null &&
				m_cCore.getTrackObject()!=null)
			m_cCore.getTrackObject().sendTrack4Details(m_rmResourcesManager.getXMLNodeForAttribute("google4_track_on_actionID", m_cxmlNode),m_rmResourcesManager);

		boolean bExternalLinkOpened = false;
		if(m_nsstrAppschemeLink!=null && m_nsstrAppschemeLink.length()>0)
		{
			// Create intent from scheme
			Uri uri = Uri.parse(m_nsstrAppschemeLink);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
 
			// check to se if intent can be handled, open the intent with Context
			PackageManager pm = m_cCore.m_Activity.getPackageManager();
			// A null result means no activity handles the URI. The code then falls through to the
			// other links instead of starting the intent and raising ActivityNotFoundException.
			ActivityInfo ai = intent.resolveActivityInfo(pm, 0);
			if(ai != null) 
			{
				m_cCore.m_Activity.startActivity(intent);
				bExternalLinkOpened = true;
			}
		}
		
		if(!bExternalLinkOpened)
		{
			if(m_nsstrSafariLink != null && !m_nsstrSafariLink.equals(""))
			{
				Uri uri = Uri.parse(m_nsstrSafariLink);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				m_cCore.m_Activity.startActivity(intent);
			}
			else
			{
				// Open the external link in the in-app browser
				((RString)m_rmResourcesManager.getResource("[@RSExternalLinkBrowser]")).setValue(m_nsstrExternalLink);
				sendCallbackEvent("IDNCPInAppWebBrowser", 0, 0);
				
			}
		}
	}
}
