/*
 * Builds a tabbed container from an XML node: a vertical layout whose upper area stacks every
 * page's content view and whose lower bar holds one title view per page. The core turns child
 * elements into widgets. Each page or default page then registers through its addAsChild, which
 * calls addSubItem here to place its views in the two areas. m_iSelectedTab is the shared state:
 * setCurrentTab, sendKeyDown and the bar drawable all read it, and at most one page's content view
 * is visible at a time. The two inner drawables paint the selected-title highlight and the bar
 * background according to the widget's style string.
 */
package net.renveno.android.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RColor;

import org.dom4j.Element;

public class WUITabController extends IWidget 
{
	/**
	 * Single instance shared as the background of whichever title view is selected; setCurrentTab
	 * removes it from the other titles.
	 */
	protected Drawable m_drSelectedItemBg = null;
	protected LinearLayout m_llNavigationView = null;
	protected RelativeLayout m_rlTabPageView = null;
	protected LinearLayout m_rlTabBar = null;
	/**
	 * Pages in the order they registered; a page's list index is its tab index for setCurrentTab
	 * and for the bar drawable.
	 */
	protected List<WUITabControllerPage> m_uitcpPages = null;
	/**
	 * -2 until the first page registers, -1 while the default page is shown, otherwise the index
	 * of the visible page in m_uitcpPages.
	 */
	protected int m_iSelectedTab = -2;
	protected RelativeLayout m_vDefaultPage = null;
	/**
	 * ARGB values from the bar_* attributes, used only by the android.standard.4.0 bar drawing;
	 * they stay 0 (fully transparent) when the attribute is absent.
	 */
	protected int m_iTabbarBackgroundColor = 0;
	protected int m_iTabbarSelectorColor = 0;
	
	
	/**
	 * Views, list and drawables are all created before addChilds, because each child page calls
	 * back into addSubItem, which needs them to exist.
	 */
	public Object initWithXMLNode(Element pxmlNode, CResourceManager pmResourcesManager, int iWidgetIndex, InterfaceMaker pCore)
	{
		super.initWithXMLNode(pxmlNode, pmResourcesManager, iWidgetIndex, pCore);
		m_uitcpPages = new LinkedList<WUITabControllerPage>();
		m_llNavigationView = new LinearLayout(pCore.getMainContext());
		m_rlTabPageView = new RelativeLayout(pCore.getMainContext());
		m_rlTabBar = new LinearLayout(pCore.getMainContext());
		// Both drawables choose their gradient from m_strStyle while being constructed, so they
		// are built after super.initWithXMLNode has run.
		m_drSelectedItemBg = new SelectedItemDrawable();
		LinearLayout.LayoutParams lprWidgetView = HWidget.parseLinearLayoutParams(pxmlNode, pCore);
		m_llNavigationView.setLayoutParams(lprWidgetView);
		m_llNavigationView.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 lets the page area take all the height left over once the
		// fixed-height bar is laid out.
		LinearLayout.LayoutParams lprTabPages = new LinearLayout.LayoutParams(lprWidgetView.width, 0);
		lprTabPages.weight = 1;
		m_rlTabPageView.setLayoutParams(lprTabPages);
		// With a density scale of 2.0 the bar is 49 * 2.0 = 98 pixels high.
		LinearLayout.LayoutParams lprTabbar = new LinearLayout.LayoutParams(lprWidgetView.width, (int)(49 * m_cCore.m_fDensityScale)); //49 ist höhe in der tabBar
		m_rlTabBar.setLayoutParams(lprTabbar);
		m_rlTabBar.setOrientation(LinearLayout.HORIZONTAL);		
		BottombarDrawable tpcdTabPageControllerDrawable = new BottombarDrawable();
		m_rlTabBar.setBackgroundDrawable(tpcdTabPageControllerDrawable);
		if(pxmlNode.attributeValue("bar_background_color") != null)
		{
			m_iTabbarBackgroundColor = RColor.hexRGBAColorToInt(pmResourcesManager.getXMLNodeForAttribute("bar_background_color", pxmlNode));
		}
		if(pxmlNode.attributeValue("bar_selector_color") != null)
		{
			m_iTabbarSelectorColor = RColor.hexRGBAColorToInt(pmResourcesManager.getXMLNodeForAttribute("bar_selector_color", pxmlNode));
		}
		// The page area is added first so it sits above the tab bar in the vertical layout.
		m_llNavigationView.addView(m_rlTabPageView);
		m_llNavigationView.addView(m_rlTabBar);
		// Must run last: each created page registers through addSubItem, and the first one selects
		// tab 0.
		addChilds();
		return this;
	}
	
	
	/**
	 * Creates one widget per child element in document order; elements for which the core returns
	 * null are skipped, and each created widget attaches itself through its own addAsChild.
	 */
	void addChilds()
	{
		List<Element> avxmlNodes;
		Element vxmlNode;
		IWidget pNewWidget;
		avxmlNodes = m_cxmlNode.elements();
		for(int iIndx = 0; iIndx < avxmlNodes.size(); iIndx++)
		{
			vxmlNode = avxmlNodes.get(iIndx);
			pNewWidget = m_cCore.createFromXMLNode(vxmlNode, m_iWidgetIndex, this);
			if(pNewWidget != null)
			{
				pNewWidget.addAsChild(this);
				m_nsmaChildWidgets.add(pNewWidget);
			}
		}
	}
	
	/**
	 * Selects the page whose ID equals pstrObjectID; if no page matches nothing changes, and if
	 * several match the last one ends up selected. The other two parameters are ignored.
	 */
	public void subControllerCallback(String pstrObjectID, int iWidgetIndex, int ipara2)
	{
		WUITabControllerPage widgetInstance;
		int iTabPagesMaxIndx = m_uitcpPages.size();
		for(int iIndx = 0; iIndx < iTabPagesMaxIndx; iIndx++)
		{
			widgetInstance = m_uitcpPages.get(iIndx);
			if(widgetInstance.getID().equals(pstrObjectID))
			{
				setCurrentTab(iIndx);
			}
		}
	}
	
	/**
	 * Add widget as child to parent widget
	 */
	public void addAsChild(IWidget pParent)
	{
		super.addAsChild(pParent);
		// Only a WUIView parent gets the navigation layout inserted into its view; other parent
		// types receive no view from this method.
		if(pParent.getClassName().equals("WUIView"))
		{
			WUIView wvVectorView = (WUIView)pParent;
			wvVectorView.getView().addView(m_llNavigationView);
		}
	}
	
	/**
	 * Called by a child during its addAsChild; the class name string decides the kind, so a name
	 * matching neither case is ignored.
	 */
	public void addSubItem(IWidget wSubItem)
	{
		if(wSubItem.getClassName().equals("WUITabControllerPage"))
		{
			m_uitcpPages.add((WUITabControllerPage)wSubItem);
			
			
			// Title and content views are appended in registration order, so the Nth registered
			// page's title sits at the Nth position in the bar.
			m_rlTabBar.addView(((WUITabControllerPage)wSubItem).getTabTitleView());
			m_rlTabPageView.addView(((WUITabControllerPage)wSubItem).getView());
			((WUITabControllerPage)wSubItem).getView().setVisibility(RelativeLayout.INVISIBLE);
			// New pages start hidden; only while nothing has registered yet (-2) does a page
			// become selected, so if a default page registered first it keeps showing.
			if(-2 == m_iSelectedTab)
			{
				setCurrentTab(0);	
			}
		}
		
		if(wSubItem.getClassName().equals("WUITabDefaultPage"))
		{
			m_rlTabPageView.addView(((WUITabDefaultPage)wSubItem).getView());
			// the default page is shown now: a tab page shown before is hidden
			if(m_iSelectedTab >= 0)
			{
				m_uitcpPages.get(m_iSelectedTab).getView().setVisibility(RelativeLayout.INVISIBLE);
			}
			// Kept so that setCurrentTab can hide the default page once a tab is chosen.
			m_vDefaultPage = ((WUITabDefaultPage)wSubItem).getView();
			m_iSelectedTab = -1;
		}
	}
	
	/**
	 * Hides the current page and the default page, then shows page iIndx and restyles every title.
	 * The page's children are built on its first display through loadContent. iIndx must be a
	 * valid index into m_uitcpPages. Selecting the tab that is already selected repeats the whole
	 * sequence, including the tracking call.
	 */
	public void setCurrentTab(int iIndx)
	{
		if(m_iSelectedTab >= 0)
		{
			m_uitcpPages.get(m_iSelectedTab).getView().setVisibility(RelativeLayout.INVISIBLE);
		}
		if(m_vDefaultPage != null)
		{
			m_vDefaultPage.setVisibility(RelativeLayout.INVISIBLE);
		}
		// BottombarDrawable reads this value to place the selection indicator.
		m_iSelectedTab = iIndx;
		WUITabControllerPage pTabPage = m_uitcpPages.get(iIndx);
		pTabPage.loadContent();
		pTabPage.getView().setVisibility(RelativeLayout.VISIBLE);
		int tabPagesMaxIndx = m_uitcpPages.size();
		for(int i = 0; i < tabPagesMaxIndx; i++)//Hervorhebung anpassen
		{
			if(i == iIndx)
			{
				m_uitcpPages.get(i).getTabTitleView().setBackgroundDrawable(m_drSelectedItemBg);
				m_uitcpPages.get(i).setSelectedTab(true);
				
				// When the controller's node has google_track_on_focused, its placeholders are
				// filled in and sent for the newly selected tab; e.g. "tab_[PLATFORM]_[LANGUAGE]"
				// with language "de" becomes "tab_android_de".
				if(m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_focused", m_cxmlNode)!= null)
				{
					String trackName = m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_focused",m_cxmlNode).replace("[PLATFORM]", "android").replace("[LANGUAGE]", m_rmResourcesManager.getSelectedLanguage());
					m_cCore.getTrackObject().sendTrackDetails(trackName, m_rmResourcesManager);
				}
				
				
			}
			else
			{
				// Clearing the background removes the shared highlight drawable from titles that
				// are no longer selected.
				m_uitcpPages.get(i).getTabTitleView().setBackgroundDrawable(null);
				m_uitcpPages.get(i).setSelectedTab(false);
			}
		}
	}
	
	public int getCurrentTab()
	{
		return m_iSelectedTab;
	}
	
	public void setTabbarVisibility(boolean bVisible)
	{
		// GONE rather than INVISIBLE lets the weighted page area grow into the space the bar used.
		if(false == bVisible)
		{
			m_rlTabBar.setVisibility(LinearLayout.GONE);
		}
		else
		{
			m_rlTabBar.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	/**
	 * Getter for the view of this widget.
	 */
	public LinearLayout getView()
	{
		return m_llNavigationView;
	}
	
	public boolean sendKeyDown(int keyCode, KeyEvent msg)
	{
		// no tab page is selected while the default page is shown
		if(m_iSelectedTab < 0)
		{
			return false;
		}
		// Key events go only to the visible page, and its result is returned unchanged.
		return m_uitcpPages.get(m_iSelectedTab).sendKeyDown(keyCode, msg);
	}
	
	/**
	 * Highlight behind the selected title view. Style android.standard.4.0 paints nothing,
	 * android.standard fills the area with a gradient, and any other style paints a gradient with
	 * a dark lower half whose only rounded corners are at the bottom.
	 */
	protected class SelectedItemDrawable extends Drawable
	{
	    private final Paint mPaint;
	    private final RectF mRect;
	    private final GradientDrawable gradient;
	    
	    public SelectedItemDrawable() 
	    {
	        mPaint = new Paint();
	        mPaint.setAntiAlias(true);        
	        mRect = new RectF();
	        if(true == m_strStyle.equals("android.standard.4.0"))
	        {
	        	gradient = null;
	        }
	        else if(true == m_strStyle.equals("android.standard"))
	        {
	        	gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF575757,0xFF1A1B1A});
	        	gradient.setShape(GradientDrawable.RECTANGLE);
	        	gradient.setGradientRadius((float) (Math.sqrt(2) * 60));
	        }
	        else
	        {
	        	gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF4C4C4C,0xFF383838});
	        	gradient.setCornerRadius(5.0f);
	        	gradient.setShape(GradientDrawable.RECTANGLE);
	        	gradient.setGradientRadius((float) (Math.sqrt(2) * 60));
	        }
	    }

	    @Override
	    public void draw(Canvas canvas)
	    {
	    	// The canvas clip rectangle, not getBounds(), is used as the area to paint.
	    	Rect bounds = canvas.getClipBounds();
	    	if(true == m_strStyle.equals("android.standard.4.0"))
	        {
	    		// this style draws no highlight
	        }
	        else if(true == m_strStyle.equals("android.standard"))
	        { 
	        	gradient.setBounds(bounds);
		        gradient.draw(canvas);
	        }
	        else
	        {
	        	// Leaves a 3-pixel strip at the top unpainted.
	        	bounds.top = bounds.top + 3;
		        gradient.setBounds(bounds);
		        gradient.draw(canvas);
		        
		        //Abrunden
				mPaint.setARGB(255,38,38,38);
				mPaint.setStyle(Paint.Style.FILL);
				mRect.left = 0;
				// Lower half of the remaining area; with clip top 0 and bottom 49, top becomes 3
				// and this is 3 + 46/2 = 26.
				mRect.top = bounds.top + (bounds.bottom-bounds.top)/2;
				mRect.right = bounds.right;
				mRect.bottom = bounds.bottom;
				// This rounded rectangle from 26 to 49 rounds all four corners; the plain
				// rectangle from 26 to 44 drawn next covers the upper two, so only the bottom
				// corners stay round.
				canvas.drawRoundRect(mRect, 5.0f, 5.0f, mPaint);
				mRect.left = 0;
				mRect.top = bounds.top + (bounds.bottom-bounds.top)/2;
				mRect.right = bounds.right;
				mRect.bottom = bounds.bottom-5;
				canvas.drawRect(mRect, mPaint);
	        }
	    }

	    /**
	     * Alpha and colour filters have no effect, and getOpacity reports OPAQUE for every style,
	     * including the one that draws nothing.
	     */
	    @Override
	    public void setAlpha(int alpha) 
	    {
	    	//Nothing to do
	    }

	    @Override
	    public void setColorFilter(ColorFilter cf) 
	    {
	    	//Nothing to do
	    }

	    @Override
	    public int getOpacity() 
	    {
	        return PixelFormat.OPAQUE;
	    } 
	}
	
	/**
	 * Background of the tab bar. It reads the outer widget's page list, m_iSelectedTab and the two
	 * bar colours at each draw, so the picture reflects the state at the moment of drawing.
	 */
	protected class BottombarDrawable extends Drawable
   	{
       private final Paint m_pPaint;
       private final RectF m_rcRect;
       private final GradientDrawable m_gdGradientDrawable;
       
       public BottombarDrawable() 
       {
    	   m_pPaint = new Paint();
       	   m_rcRect = new RectF();
       	   
       	   if("android.standard.4.0".equals(m_strStyle))
	       {
       		   m_gdGradientDrawable = null;
	       }
	       else if(true == m_strStyle.equals("android.standard"))
	       {
	  			m_gdGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF424242,0xFF010101});
	  			m_gdGradientDrawable.setDither(true);
		        m_gdGradientDrawable.setShape(GradientDrawable.RECTANGLE);
		        m_gdGradientDrawable.setGradientRadius((float) (Math.sqrt(2) * 60));
	       }
	       else
	       {
	    	    m_gdGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF2E2E2E,0xFF151515});
	    	   m_gdGradientDrawable.setDither(true);
	  			m_gdGradientDrawable.setShape(GradientDrawable.RECTANGLE);
	  			m_gdGradientDrawable.setGradientRadius((float) (Math.sqrt(2) * 60));
	       }
       }

       @Override
       public void draw(Canvas canvas)
       {
       	Rect bounds = canvas.getClipBounds();
       	// Width and height come from the clip rectangle, but every shape below is placed from
       	// (0,0).
       	int iWidgetWidth = bounds.right-bounds.left;
       	int iWidgetHeight = bounds.bottom-bounds.top;
       	if("android.standard.4.0".equals(m_strStyle))
       	{
       		// The background colour fills everything except the bottom 2 pixels, which get the
       		// selector colour.
       		m_rcRect.set(0, 0, iWidgetWidth, iWidgetHeight-2);
	 		m_pPaint.setColor(m_iTabbarBackgroundColor);
	 		m_pPaint.setStyle(Paint.Style.FILL);
	 		canvas.drawRect(m_rcRect, m_pPaint);
	 		
	 		m_rcRect.set(0, iWidgetHeight-2, iWidgetWidth, iWidgetHeight);
	 		m_pPaint.setColor(m_iTabbarSelectorColor);
	 		m_pPaint.setStyle(Paint.Style.FILL);
	 		canvas.drawRect(m_rcRect, m_pPaint);
	 		
           	// Indicator 7 pixels high under the selected tab. Each tab is width/pageCount wide
           	// with integer division, e.g. width 480, 3 pages and tab 1 give x from 160 to 320.
           	// With m_iSelectedTab at -1 the rectangle runs from -160 to 0, left of the bar.
           	m_rcRect.set(iWidgetWidth/m_uitcpPages.size()*m_iSelectedTab, iWidgetHeight-7, (iWidgetWidth/m_uitcpPages.size())*(m_iSelectedTab+1), iWidgetHeight);
	 		m_pPaint.setColor(m_iTabbarSelectorColor);
	        m_pPaint.setStyle(Paint.Style.FILL);
	        canvas.drawRect(m_rcRect, m_pPaint);
           	
	      //Trenner einfügen
            for(int iCounter = 1; iCounter < m_uitcpPages.size(); iCounter++)
           	{
	 			// A grey separator goes at each boundary between tabs, from y 15 to height - 15;
	 			// with 3 pages at width 480 these are at x 160 and 320.
	 			m_pPaint.setARGB(255,100,100,100);
	 	       	m_pPaint.setStyle(Paint.Style.FILL);
           		canvas.drawLine(iWidgetWidth/m_uitcpPages.size()*iCounter, 15, iWidgetWidth/m_uitcpPages.size()*iCounter, iWidgetHeight-15, m_pPaint);
           		// A 2-pixel background-coloured strip then covers the bottom 15 pixels around each
           		// boundary, cutting a gap into the selector line and indicator there.
           		m_rcRect.set(iWidgetWidth/m_uitcpPages.size()*iCounter-1, iWidgetHeight-15, iWidgetWidth/m_uitcpPages.size()*iCounter+1, iWidgetHeight);
		 		m_pPaint.setColor(m_iTabbarBackgroundColor);
		        m_pPaint.setStyle(Paint.Style.FILL);
		        canvas.drawRect(m_rcRect, m_pPaint);
           	}
       	}
       	else if(true == m_strStyle.equals("android.standard"))
       	{
   		    // The gradient covers the whole bar.
   		    m_gdGradientDrawable.setBounds(0, 0, iWidgetWidth, iWidgetHeight);
       	    m_gdGradientDrawable.draw(canvas);
       	    

   			m_pPaint.setARGB(255,0,0,0);
           	m_pPaint.setStyle(Paint.Style.FILL);
           	m_rcRect.left = 0;
           	m_rcRect.top = iWidgetHeight;
           	m_rcRect.right = iWidgetWidth;
           	m_rcRect.bottom = iWidgetHeight;
           	canvas.drawRect(m_rcRect, m_pPaint);
       	}
       	else
       	{
   			// Three 1-pixel lines at y 0, 1 and 2 form a top edge, the gradient covers y 3 to half
   			// height, and the lower half is solid black; for height 49 both halves meet at 24.
   			m_pPaint.setARGB(150,0,0,0);
           	m_pPaint.setStyle(Paint.Style.FILL);
           	canvas.drawLine(0, 0, iWidgetWidth, 0, m_pPaint);
       			
       		m_pPaint.setARGB(255,87,87,87);
           	m_pPaint.setStyle(Paint.Style.FILL);
           	canvas.drawLine(0, 1, iWidgetWidth, 1, m_pPaint);
           	
   			m_pPaint.setARGB(255,68,68,68);
           	m_pPaint.setStyle(Paint.Style.FILL);
           	canvas.drawLine(0, 2, iWidgetWidth, 2, m_pPaint);
   			
       		m_gdGradientDrawable.setBounds(0, 3, iWidgetWidth, iWidgetHeight/2);
       	    m_gdGradientDrawable.draw(canvas);
       	 
       		m_pPaint.setARGB(255,0,0,0);
           	m_pPaint.setStyle(Paint.Style.FILL);
           	m_rcRect.left = 0;
           	m_rcRect.top = iWidgetHeight/2;
           	m_rcRect.right = iWidgetWidth;
           	m_rcRect.bottom = iWidgetHeight;
           	canvas.drawRect(m_rcRect, m_pPaint);
       	}
       }

       @Override
       public void setAlpha(int alpha) 
       {
       	//Nothing to do
       }

       @Override
       public void setColorFilter(ColorFilter cf) 
       {
       	//Nothing to do
       }

       @Override
       public int getOpacity() 
       {
           return PixelFormat.OPAQUE;
       } 
    }
	
	/**
	 * Parent and child widgets compare this string to decide how to attach, so it must match the
	 * literal used in WUITabControllerPage and WUITabDefaultPage.
	 */
	public String getClassName()
	{
		return "WUITabController";
	}
}
