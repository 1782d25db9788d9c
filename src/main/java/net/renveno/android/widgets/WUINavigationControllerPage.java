/*
 * A page widget for a navigation controller, built from an XML node, that holds its content in a
 * RelativeLayout container. initWithXMLNode reads the title, tint colors, background, image and
 * flags, then sizes the container. Child widgets are created lazily by loadContent through
 * addChilds, and children can hand their views or buttons back through addSubItem. unloadContent
 * tears them down again, but only for pages marked unloadContent="YES". Title changes go through
 * the parent navigation controller, so the page must be added to that controller before any title
 * refresh.
 */
package net.renveno.android.widgets;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

public class WUINavigationControllerPage extends IWidget
{
	
	/**
	 * Set only in addAsChild when the parent reports the class name WUINavigationController; it
	 * stays null otherwise.
	 */
	protected WUINavigationController m_ncParentNavigation = null;
	
	public RelativeLayout m_uivcController = null;
	/**
	 * Both colors are derived from the same tintColor attribute.
	 */
	public int m_uiColor = 0; public int m_uiBlendToColor = 0;
	
	protected String m_nsstrTitle = null;
	
	/**
	 * m_bContentLoaded stops loadContent from creating children a second time; m_bUnloadContent is
	 * set only by unloadContent="YES".
	 */
	public boolean m_bContentLoaded = false; public boolean m_bUnloadContent = false;
	
	protected RImage m_uiiImage = null;
	
	/**
	 * Created by the first button-type child passed to addSubItem, and shared by right button
	 * lists, right buttons and left buttons.
	 */
	protected RelativeLayout m_rlButtons = null;
	
	protected boolean m_bRefreshTitle = false;
	
	protected boolean m_bDynamicContent = false;
	
	@Override
	public void dealloc()
	{
		// Clears the container's views before the base class releases the widget.
		m_uivcController.removeAllViews();
		
		super.dealloc();
	}
	
	// node = WUINavigationControllerPage
	
	@Override
	public Object initWithXMLNode( Element node, CResourceManager resources_manager, int index, InterfaceMaker core )
	{
		super.initWithXMLNode( node, resources_manager, index, core );
		// The container must exist before updateViewLayout below sets its layout params.
		m_uivcController = new RelativeLayout( core.getMainContext() );		
		
		String sDynamicHeight = m_rmResourcesManager.getXMLNodeForAttribute("dynamicHeight", node);
		
		// Only the exact text "YES" enables dynamic content, which drops the reserved 45dp bar
		// height.
		if(sDynamicHeight != null && "YES".equals(sDynamicHeight)){
			m_bDynamicContent = true;
		}
		
		// The tab-bar adjustment depends on m_iwParentWidget, so the size reflects whatever parent
		// is set at this point; rotation recomputes it.
		updateViewLayout();
		
		m_uiColor = resources_manager.getColorAttributeValue( node.attributeValue("tintColor"), index );
		m_uiBlendToColor = resources_manager.getBlendColorAttributeValue( node.attributeValue("tintColor"), index );
		m_nsstrTitle = resources_manager.getStrAttributeValue( resources_manager.getXMLNodeForAttribute("title", node), "", index );
		
		if ( node.attributeValue("resource")!=null ) m_uiiImage = resources_manager.getImageAttributeValue( node.attributeValue("resource"), index, null, null );
		
		if ( node.attributeValue("unloadContent")!=null )
		{
			String sUnload = m_rmResourcesManager.getStrAttributeValue( node.attributeValue("unloadContent"), "", index );
			// This value is resolved through the resource manager, while refreshTitle below
			// compares the raw attribute text.
			if ( sUnload.equals("YES") ) m_bUnloadContent = true;
		}
		
		if ( node.attributeValue("backgroundColor")!=null ) if ( resources_manager != null ) m_uivcController.setBackgroundColor( resources_manager.getColorAttributeValue( node.attributeValue("backgroundColor"), index ) );
		if ( node.attributeValue("refreshTitle")!=null ) if ( node.attributeValue("refreshTitle").equals("YES") ) m_bRefreshTitle = true;
		
		return this;
	}
	
	// Returns the title background image.
	public RImage getTitleBackground() { return m_uiiImage; }
	
	// Loads the content if it is not loaded yet.
	public void loadContent( int index )
	{
		// The index is stored first so that addChilds and refreshNavigationTitle resolve
		// attributes with it.
		m_iWidgetIndex = index;
		
		if ( m_bContentLoaded == false )
		{
			// Load childs from XML model and add them to the controller.		
			
			addChilds();
			
			// Re-reads the title with the current index and pushes it to the parent, which
			// requires m_ncParentNavigation to be set.
			if ( true == m_bRefreshTitle ) refreshNavigationTitle();
			
		}
	}
	
	// Unloads the content if the page is configured to unload it.
	public void unloadContent()
	{
		// Unload the controller.
		
		if ( true == m_bUnloadContent )
		{
			// Clearing m_bContentLoaded afterwards lets the next loadContent rebuild the children.
			releaseChilds();
			
			m_uivcController.removeAllViews();
			
			if ( m_rlButtons != null ) m_rlButtons.removeAllViews();
			
			m_bContentLoaded = false;
		}
		
	}
	
	// Sets if the page content is loaded.
	public void setContentLoaded( boolean content_loaded )
	{
		// Setting this to true from outside makes loadContent skip addChilds.
		m_bContentLoaded = content_loaded;
	}
	
	/*
	 * Sets the hidden state of the widget.
	 */
	public void setHidden( boolean hidden )
	{
		// INVISIBLE keeps the container's layout space, unlike GONE.
		if ( true == hidden ) m_uivcController.setVisibility(View.INVISIBLE);
		else m_uivcController.setVisibility(View.VISIBLE);
	}
	
	void addChilds()
	{
		List<Element> children = m_cxmlNode.elements();
		
		for ( int i = 0; i < children.size(); i++ )
		{
			Element childNode = children.get(i);
			
			// Children are created with this page as their parent; nodes for which the factory
			// returns null are skipped.
			IWidget widget = m_cCore.createFromXMLNode( childNode, this.m_iWidgetIndex, this );
			if ( widget != null )
			{
				// Inform the widget about adding it as child widget.
				
				widget.addAsChild(this);
				m_nsmaChildWidgets.add( widget );
			}
		}
		
		// Set even when no child was created, so an empty page still counts as loaded.
		m_bContentLoaded = true;
	}
	
	/*
	 * Called when this widget is added as a child of the given parent widget.
	 */
	@Override
	public void addAsChild(IWidget widget) 
	{
		super.addAsChild(widget);
		
		// The match is made on the getClassName string, not the Java type.
		if ( widget.getClassName().equals("WUINavigationController") )
		{
			m_ncParentNavigation = (WUINavigationController)widget;
			m_ncParentNavigation.addSubItem( this );
		}
	}
	
	/*
	 * Method called by a child (inserted into m_nsmaChildWidgets) when it wants to add one of its ui elements into the parent's ui elements.
	 */
	@Override
	public void addSubItem( IWidget widget )
	{ 
		// A nested page's container becomes a child view of this container.
		if ( widget.getClassName().equals("WUINavigationControllerPage") ) m_uivcController.addView( ((WUINavigationControllerPage)widget).getView() );
	
		if ( widget.getClassName().equals("WUINCPRightButtonsList") )
		{
			if ( m_rlButtons == null )
			{
				m_rlButtons = new RelativeLayout( m_cCore.getMainContext() );
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
				m_rlButtons.setLayoutParams( rlp );
			}
			WUINCPRightButtonsList wnbl = (WUINCPRightButtonsList)widget;
			m_rlButtons.addView( wnbl.getButtonsList() );
		}
		
		if ( widget.getClassName().equals("WUINCPRightButton") )
		{
			if ( m_rlButtons == null )
			{
				m_rlButtons = new RelativeLayout( m_cCore.getMainContext() );
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
				m_rlButtons.setLayoutParams( rlp );
			}
			WUINCPRightButton wnbl = (WUINCPRightButton)widget;
			m_rlButtons.addView( wnbl.getButton() );
		}
		
		if ( widget.getClassName().equals("WUINCPLeftButton") )
		{
			if ( m_rlButtons == null )
			{
				m_rlButtons = new RelativeLayout( m_cCore.getMainContext() );
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
				m_rlButtons.setLayoutParams( rlp );
			}
			WUINCPLeftButton wnbl = (WUINCPLeftButton)widget;
			m_rlButtons.addView( wnbl.getButton() );
		}
	}
	
	// Returns the controllers view as a view.
	public RelativeLayout getView() { return m_uivcController; } 
	
	// Returns the title text color.
	public int getTitleColor() { return m_uiColor; }
	
	// Returns the title blend to color.
	public int getTitleBlendToColor() { return m_uiBlendToColor; }
	
	// Returns the title text.
	public String getTitleText() { return m_nsstrTitle; }
	
	// Sets the navigation title to the specified text.
	public void setNavigationTitle( String title )
	{
		m_nsstrTitle = title;
		// Requires a navigation controller parent, which is then asked to refresh its title
		// display.
		m_ncParentNavigation.refreshTitle();
	}
	
	void refreshNavigationTitle() {
		
		setNavigationTitle( m_rmResourcesManager.getStrAttributeValue( m_rmResourcesManager.getXMLNodeForAttribute("title", m_cxmlNode), "", m_iWidgetIndex ) );
	}
	
	/**
	 * No-op hooks that subclasses can override to react to display changes.
	 */
	public void willLoseTopDisplay() {}
	public void willReceiveTopDisplay() {}
	public void didPopToNavigationPage() {}
	public void didPopToNavigationPageAfterAnimation() {}
	
	@Override
	public void didRotateToInterfaceOrientation(int interfaceOrientation) {
		
		// Recomputed before notifying the base class, because the usable screen size changes with
		// orientation.
		updateViewLayout();
		
		super.didRotateToInterfaceOrientation(interfaceOrientation);
	}
	
	public void updateViewLayout(){
		
		HWidgetHelper.ScreenSize screenSize = HWidgetHelper.Companion.getUsableScreenSize(m_cCore);
		
		// Height reserved for the navigation bar unless the content height is dynamic.
		int statusBarHeight = 0;
		
		if (!m_bDynamicContent) {
			// For example, a density scale of 2.0 reserves 90 px for the bar.
			statusBarHeight = (int)(45 * m_cCore.m_fDensityScale);
		}
		
		int screenWidth  = screenSize.getWidth();
		// For example, a usable height of 1920 at density 3 gives 1920 - 135 = 1785 px.
		int screenHeight = screenSize.getHeight() - statusBarHeight;
		
		// Inside a tab controller page the tab bar height is subtracted as well.
		if(m_iwParentWidget instanceof WUINavigationController) {
			// Checks the grandparent: the navigation controller's own parent must be a
			// WUITabControllerPage; at density 3 this removes a further 147 px, so 1785 becomes
			// 1638.
			if (((WUINavigationController)m_iwParentWidget).m_iwParentWidget != null &&
					((WUINavigationController)m_iwParentWidget).m_iwParentWidget.getClassName().equals("WUITabControllerPage")) {
				screenHeight -= (int)(49 * m_cCore.m_fDensityScale);
			}
		}
		
		String nodeText = m_rmResourcesManager.getXMLNodeForAttribute("forceUseMatchParent", m_cxmlNode);
		
		if (nodeText != null && "YES".equals(nodeText)) {
			
			// forceUseMatchParent="YES" ignores the computed size entirely.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			m_uivcController.setLayoutParams(params);
		}
		else {
			// The computed width and height are fixed pixel sizes.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenHeight);
			m_uivcController.setLayoutParams(params);
		}
	}
	
	
	/**
	 * Other widgets match this exact string in addAsChild and addSubItem to recognise a page.
	 */
	@Override
	public String getClassName() { return "WUINavigationControllerPage";}
}
