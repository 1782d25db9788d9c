/*
 * Shows a horizontally swipeable set of pages in a ViewFlipper, with a row of dot images along its
 * bottom edge as a page indicator. Init creates the flipper, four slide animations, the gesture
 * detector and the indicator strip, reads the dot images from assets, and only then builds the
 * child elements. Each page widget registers through addSubItem, which adds its view to the
 * flipper and one dot to the strip. A fling moves the flipper by one page and shifts the selected
 * dot by the same step, so m_iCurrentPage tracks the flipper's displayed child.
 */
package net.renveno.android.widgets;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUIViewScroller extends IWidget implements View.OnTouchListener {
	protected ViewFlipper m_uisvScroller = null;
	protected LinearLayout m_llPageController = null;
    protected int m_nsiPageIndex = 0;
	/* Scroller animations */
	private Animation m_slideLeftIn;
	private Animation m_slideLeftOut;
	private Animation m_slideRightIn;
	private Animation m_slideRightOut;
	
	/* Scroller touch detector object */
	private GestureDetector gestureDetector;  
	  
    /* Scroller touch detector sensibilities */  
    private static final int SWIPE_MIN_DISTANCE = 120;  
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;  
    private static final int SWIPE_MAX_OFF_PATH = 250; 
    
    
	@Override
	public Object initWithXMLNode(Element cNewNode, CResourceManager rmResourcesManager, int iWidgetIndex, InterfaceMaker cCore, IWidget iwParent){
		super.initWithXMLNode(cNewNode, rmResourcesManager, iWidgetIndex, cCore, iwParent);
		
		m_uisvScroller = new ViewFlipper(cCore.getMainContext());
		RelativeLayout.LayoutParams params = HWidget.parseRelativeLayoutParams(cNewNode, cCore);
		m_uisvScroller.setLayoutParams(params);
		
		// Scroller move animations
		m_slideLeftIn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		m_slideLeftIn.setDuration(300);
		m_slideLeftOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		m_slideLeftOut.setDuration(300);
		m_slideRightIn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		m_slideRightIn.setDuration(300);
		m_slideRightOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, +1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		m_slideRightOut.setDuration(300);
	
		//Set touch listener
		m_uisvScroller.setOnTouchListener(this);
		gestureDetector = new GestureDetector(new MyGestureDetector());  
		  

		//Init page controller
		m_llPageController = new LinearLayout(m_cCore.getMainContext());
		m_llPageController.setOrientation(LinearLayout.HORIZONTAL);
		m_llPageController.setGravity(Gravity.CENTER);
		m_llPageController.setBackgroundColor(0x00000000);
		
		// The strip is 20 pixels high, as wide as the flipper, and covers the flipper's bottom 20
		// pixels: a flipper at top 100 with height 300 gets a strip at top 380.
		RelativeLayout.LayoutParams paramsPC = new RelativeLayout.LayoutParams(params.width,20);
		paramsPC.topMargin = params.topMargin + params.height - 20;
		paramsPC.leftMargin = params.leftMargin;  
		m_llPageController.setLayoutParams(paramsPC);

		//Load images
		AssetManager assets = m_cCore.getMainContext().getAssets();
        try {
			this.m_dNormal = Drawable.createFromStream(assets.open("pagecontroller_normal.png"), "src");
			this.m_nSelected = Drawable.createFromStream(assets.open("pagecontroller_selected.png"), "src");
		} catch (IOException e) {
		}
        
		//Add childs
		this.addChilds();	
		
		return this;
	}
	
	Drawable m_dNormal;
	Drawable m_nSelected;
	
	void addChilds(){
		List lstChilds = m_cxmlNode.elements();
		for(int iIndex = 0;iIndex < lstChilds.size();iIndex++){
			Element cNode = (Element) lstChilds.get(iIndex);
			
			IWidget iwChild = m_cCore.createFromXMLNode(cNode, m_iWidgetIndex, this);
			if(iwChild != null){
				iwChild.addAsChild(this);
				m_nsmaChildWidgets.add(iwChild);
			}
		}
	}
	
	@Override
	public void addSubItem(IWidget iwChild){
		if(iwChild.getClassName().equals("WUIViewScrollerPage")){
			this.addPage((WUIViewScrollerPage)iwChild);
		}
	}
	
	@Override
	public void addAsChild(IWidget iwParent){
		super.addAsChild(iwParent);
		// The strip is added after the flipper so that it is drawn on top of it; parents other
		// than these two leave both views unattached.
		if(iwParent.getClassName().equals("WUIView")){
			((WUIView)iwParent).getView().addView(m_uisvScroller);
			((WUIView)iwParent).getView().addView(m_llPageController);
		}
		if(iwParent.getClassName().equals("WUINavigationControllerPage")){
			((WUINavigationControllerPage)iwParent).m_uivcController.addView(m_uisvScroller);
			((WUINavigationControllerPage)iwParent).m_uivcController.addView(m_llPageController);
		}
	}
	
	public void addPage(WUIViewScrollerPage newPage){
		m_uisvScroller.addView(newPage.getScrollPageView());
		this.addPageControlPage();
	}
	
	public ViewFlipper getScrollPageView(){
		return m_uisvScroller;
	}
	
	/**
	 * -1 means no dot is selected yet, so the first page added selects dot 0.
	 */
	int m_iCurrentPage = -1;
	/**
	 * Puts the normal image back on the previously selected dot before marking the new index with
	 * the selected image.
	 */
	public void setPageControlSelectedPage(int iIndex){
		if(-1 != m_iCurrentPage){
			ImageView iVCurrent = (ImageView)m_llPageController.getChildAt(m_iCurrentPage);
			iVCurrent.setBackgroundDrawable(m_dNormal);	
		}
		m_iCurrentPage = iIndex;
		ImageView iVNew = (ImageView)m_llPageController.getChildAt(iIndex);
		iVNew.setBackgroundDrawable(m_nSelected);
	}
	
	public void addPageControlPage(){
		ImageView iVNew = new ImageView(m_cCore.getMainContext());
		iVNew.setBackgroundDrawable(m_dNormal);
		
		m_llPageController.addView(iVNew);
		if(-1 == m_iCurrentPage){
			setPageControlSelectedPage(0);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {  
		// Returning true consumes every touch on the flipper, so the detector receives the whole
		// gesture sequence.
		gestureDetector.onTouchEvent(event);
		return true;  
	}  
    
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {  
		@Override  
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
				float velocityY) {  
			try {  
				// A fling that drifts more than 250 pixels vertically is not treated as a page
				// swipe.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)  
					return false;  
				m_uisvScroller.setHorizontalScrollBarEnabled(true);  
				m_uisvScroller.setHorizontalFadingEdgeEnabled(true);  
				m_uisvScroller.setFadingEdgeLength(SWIPE_MIN_DISTANCE);  
				// right to left swipe  
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
					if(m_uisvScroller.getDisplayedChild() < m_uisvScroller.getChildCount() - 1){
						m_uisvScroller.setInAnimation(m_slideLeftIn);  
						m_uisvScroller.setOutAnimation(m_slideLeftOut);  
						m_uisvScroller.showNext();
						setPageControlSelectedPage(m_iCurrentPage+1);
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
					if(0 < m_uisvScroller.getDisplayedChild()){
						m_uisvScroller.setInAnimation(m_slideRightIn);  
						m_uisvScroller.setOutAnimation(m_slideRightOut);  
						m_uisvScroller.showPrevious();
						setPageControlSelectedPage(m_iCurrentPage-1);
					}
				}  
			} catch (Exception e) {  
				// nothing  
			}  
			return false;  
		}  
	}  

	@Override
	public String getClassName(){
		return "WUIViewScroller";
	}
}
