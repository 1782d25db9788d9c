package net.renveno.android.widgets;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;

import org.dom4j.Element;

public class WUINavigationController extends IWidget implements Animation.AnimationListener {
	LinearLayout m_llNavigationView;							//view, that's holding all views
	RelativeLayout m_rlNavigationBar;							//the bar on top
	ImageView m_ivNavigationBarOverlay;						//the title background image
	RelativeLayout m_rlNavigationBarButtons;					//the surrounding layer for the left/center/right Buttons
	RelativeLayout m_rlButtons;								//the layout for the left/center/right Buttons
	TextView m_tvTitle;										//the introduced title
	List<WUINavigationControllerPage> m_nsmaControllers;//the loaded controllers
	List<WUINavigationControllerPage> m_nsmaMultipleUnloadControllers;//list of controllers currently leaving the screen - used for action repetition
	ViewFlipper m_cncController;								//view controller containing the loaded pages
	/**
	 * Holds indexes into m_nsmaControllers. The bottom entry is the root and the top entry is the
	 * page shown.
	 */
	Stack<Integer> m_sControllers;							//the index of the controllers, currently being displayed
	private Animation m_slideRightIn, m_slideRightOut;		//animations to somewhere on the right side
	private Animation m_slideLeftIn, m_slideLeftOut;		//animations to somewhere on the left side
	WUINavigationControllerPage m_uincpUnloadPage;			//the controller going navigated to somewhere
	boolean m_setNoBackbuttonHandlingOnce;					//don't use the build-in back handling
	
	int m_iMultiplicatorStart, m_iMultiplicatorEnd; 		//Widget multiplication
	
	protected RFont m_cfTitleFont;							//The title font
	
	/**
	 * Bar height in dp, lowered by one on each call to the two-argument
	 * setNavigationBarVisibility. For example, after 8 calls it is 40dp, which is 80 px at density
	 * 2.0.
	 */
	int iTotalHeight = 48;									//The height of all items to cover
	
	public WUINavigationController(){
		m_uincpUnloadPage=null;//default
		m_setNoBackbuttonHandlingOnce=false;
		
		m_iMultiplicatorStart = 0;
		m_iMultiplicatorEnd = 1;
		
		m_cfTitleFont=null;
	}
	
	@Override
	public Object initWithXMLNode(Element xmlNode, CResourceManager resourceManager, int iIterationIndex, InterfaceMaker cCallback) {
		
		super.initWithXMLNode(xmlNode, resourceManager, iIterationIndex, cCallback);
		
		//Load the animations
		loadAnimations();
		
		m_nsmaControllers = new LinkedList<WUINavigationControllerPage>();
		m_nsmaMultipleUnloadControllers = new LinkedList<WUINavigationControllerPage>();
		m_sControllers = new Stack<Integer>();
	
		//This is the main view
		m_llNavigationView = new LinearLayout(cCallback.getMainContext());
		//gather the dimensions of the whole view
		RelativeLayout.LayoutParams mainLayout = HWidget.parseRelativeLayoutParams(xmlNode, cCallback); 
		m_llNavigationView.setLayoutParams(mainLayout);
		m_llNavigationView.setOrientation(LinearLayout.VERTICAL);
		m_llNavigationView.setBackgroundColor(Color.WHITE);
		//set the main view color, in case the color attribute is available in the xml
		String backgroundColor = m_rmResourcesManager.getXMLNodeForAttribute("backgroundColor", xmlNode);
		if(backgroundColor!=null)
			m_llNavigationView.setBackgroundColor(resourceManager.getColorAttributeValue(backgroundColor, iIterationIndex));
		
		//this is the title bar
		m_rlNavigationBar = new RelativeLayout(cCallback.getMainContext());
		//The overlay content - we use it here to give the title bar the iOS 5 background decoration
		m_ivNavigationBarOverlay = new ImageView(cCallback.getMainContext());
		//gather the dimensions of the title bar
		RelativeLayout.LayoutParams titleBarLayout = new RelativeLayout.LayoutParams(mainLayout.width, (int) (48*m_cCore.m_fDensityScale));
		titleBarLayout.topMargin = 0;
		titleBarLayout.leftMargin = 0;
		m_rlNavigationBar.setLayoutParams(titleBarLayout);
		m_ivNavigationBarOverlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
		m_ivNavigationBarOverlay.setLayoutParams(titleBarLayout);
		
		// RelativeLayout draws children in the order they are added, so the overlay stays behind
		// the title and the buttons layer added later.
		m_rlNavigationBar.addView(m_ivNavigationBarOverlay);
		
		//The title
		m_tvTitle = new TextView(cCallback.getMainContext());
		//Attach a new title bar with its dimensions
		RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(titleBarLayout.width, (int) (48*m_cCore.m_fDensityScale));
		titleLayout.topMargin = 0;
		titleLayout.leftMargin = 0;
		m_tvTitle.setLayoutParams(titleLayout);
		//Set some preferences
		m_tvTitle.setTextSize(20);
		m_tvTitle.setGravity(Gravity.CENTER);
		m_tvTitle.setTextColor(Color.WHITE);
		//give a little shadow to make it more iOS-ish
		m_tvTitle.setShadowLayer(1, 0, 2,Color.argb(150, 0, 0, 0));
		m_rlNavigationBar.addView(m_tvTitle);
		//Set the text color of the title
		if(xmlNode.attributeValue("textColor")!=null && resourceManager!=null)
			m_tvTitle.setTextColor(resourceManager.getColorAttributeValue(xmlNode.attributeValue("textColor"), iIterationIndex));
		//set the shadow text color
		if(xmlNode.attributeValue("shadowTextColor")!=null && resourceManager!=null)
			m_tvTitle.setShadowLayer(1, 0, 2,resourceManager.getColorAttributeValue(xmlNode.attributeValue("shadowTextColor"), iIterationIndex));
		//The title font
		if(xmlNode.attributeValue("font")!=null && resourceManager!=null)
			m_cfTitleFont=resourceManager.getFontAttributeValue(xmlNode.attributeValue("font"));
		// A font from the XML replaces the size of 20 set above. A font name is loaded as an asset
		// path; without one, the default typeface gets the font's style.
		if(m_cfTitleFont!=null){
			//Set the font size
			m_tvTitle.setTextSize(m_cfTitleFont.getSize());
			//Set the Typeface - bold/italic
			if(m_cfTitleFont.getFontName()!=null){
				Typeface tfFont=Typeface.createFromAsset(m_cCore.m_Activity.getAssets(),					 
						m_cfTitleFont.getFontName());
				m_tvTitle.setTypeface(tfFont);
			}else m_tvTitle.setTypeface(Typeface.DEFAULT,m_cfTitleFont.getType());
		}
		
		//We need this Layer to keep the background available and the buttons on top
		m_rlNavigationBarButtons = new RelativeLayout(m_cCore.getMainContext());
		RelativeLayout.LayoutParams rlDimension = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		m_rlNavigationBarButtons.setLayoutParams(rlDimension);
		// Added last so the page buttons sit above the title text.
		m_rlNavigationBar.addView(m_rlNavigationBarButtons);
		
		//Initial title bar background, depending on the style
		//as a "replacement" for the UINavigationController Bar on iOS 5
		GradientDrawable gd;
		if(m_strStyle.equals("android.standard.4.0")){
			gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {0x0099CCFF,0x0099CCFF});
			gd.setShape(GradientDrawable.LINE);
			gd.setGradientRadius((float)(60*Math.sqrt(2)));
		}else{
			gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {0xFFA5C3E9,0xFF548DD4});
			gd.setShape(GradientDrawable.LINE);
			gd.setGradientRadius((float)(60*Math.sqrt(2)));
		}
		
		//Apply the background 
		m_rlNavigationBar.setBackgroundDrawable(gd);
		
		m_cncController = new ViewFlipper(cCallback.getMainContext());
		RelativeLayout.LayoutParams ncLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		m_cncController.setLayoutParams(ncLayout);
		m_cncController.setBackgroundColor(Color.WHITE);
		
		
		//Assign the titlebar to our main view
		m_llNavigationView.addView(m_rlNavigationBar);
		//Assign the controllers to our main view
		m_llNavigationView.addView(m_cncController);
		
		//Add all children of the controller, but first, check for multiplication
		addChilds(xmlNode,cCallback);
		
		//add key listener to our main view
		m_cncController.setFocusableInTouchMode(true);
		m_cncController.setOnKeyListener(btnBackOnClick);
		
		//Set the main controller
		setCurrentPage(0);
		
		//add the layout transitions
		LayoutTransition lt=new LayoutTransition();
		// The bar, when removed or made GONE, slides up by its own 48dp height after a 500 ms
		// delay over 500 ms, and slides back down over 300 ms when shown. At density 2.0 the
		// offset is 96 px.
		ObjectAnimator animT = ObjectAnimator.ofFloat(null, "translationY", 0f, -(int)(48*m_cCore.m_fDensityScale));
		ObjectAnimator animB = ObjectAnimator.ofFloat(null, "translationY", -(int)(48*m_cCore.m_fDensityScale), 0f);
		lt.setAnimator(LayoutTransition.DISAPPEARING, animT); 
		lt.setDuration(LayoutTransition.DISAPPEARING, 500); 
		lt.setStartDelay(LayoutTransition.DISAPPEARING, 500); 
		lt.setAnimator(LayoutTransition.APPEARING, animB);
		lt.setDuration(LayoutTransition.APPEARING, 300);
		lt.setStartDelay(LayoutTransition.APPEARING, 0);
		m_llNavigationView.setLayoutTransition(lt);
		
		return this;
	}
	
	
	public void addChild(IWidget iwChild) {
		iwChild.addAsChild(this);
		m_nsmaChildWidgets.add(iwChild);
	}
	//shrinks the Navigation Bar by one step per call; the flags are not evaluated
	public void setNavigationBarVisibility(boolean bVisible,boolean bAnimated){
		iTotalHeight--;
		RelativeLayout.LayoutParams titleBarLayout = new RelativeLayout.LayoutParams(320, (int) (iTotalHeight*m_cCore.m_fDensityScale));
		titleBarLayout.topMargin = 0;
		titleBarLayout.leftMargin = 0;
		m_rlNavigationBar.setLayoutParams(titleBarLayout);
	}
	
	//show or hide the Navigation Bar (on the top of the viewController) 
	public void setNavigationBarVisibility(boolean bVisible){
		// GONE rather than INVISIBLE, so the vertical LinearLayout gives the bar's height to the
		// page flipper and the layout transition animates the change.
		m_rlNavigationBar.setVisibility(bVisible?LinearLayout.VISIBLE:LinearLayout.GONE);
	}
	
	//Get the navigation bar visibility
	public int getNavigationBarVisibility(){
		return m_rlNavigationBar.getVisibility();
	}
	
	//create the page slide animations
	private void loadAnimations() {
		// RELATIVE_TO_SELF 1 is one full view width. The left pair is used for pushes: the new
		// page enters from the right and the old one leaves to the left. The right pair is used
		// for pops.
		m_slideLeftIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		m_slideLeftIn.setDuration(500);
		m_slideLeftOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		m_slideLeftOut.setDuration(500);
		m_slideRightIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		m_slideRightIn.setDuration(500);
		m_slideRightOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		m_slideRightOut.setDuration(500);
		// Both outgoing animations end in finishNavigationUpdate, so pages are unloaded only after
		// they have slid off screen.
		m_slideRightOut.setAnimationListener(this);
		m_slideLeftOut.setAnimationListener(m_SlideInAnimation);
	}
	
	//add all widget children to this navigation controller
	void addChilds(Element element,InterfaceMaker cCallback){
		// Multiplicator range: startIndex is read from the enclosing element and items from the
		// Multiplicator itself. For example, startIndex 2 with items 3 creates each child with
		// iteration indexes 2, 3 and 4. A missing or non-numeric items value throws
		// NumberFormatException.
		List children = element.elements();
		for(int j=0;j<children.size();j++){
			Element child=(Element) children.get(j);
			if(child.getName()!=null){
				if(child.getName().equals("Multiplicator")){//we have a multiplicator
					//mark the begin and end of the loop/multiplicator
					if(element.attributeValue("startIndex") != null)
						m_iMultiplicatorStart=Integer.parseInt(element.attributeValue("startIndex"));
					else
						m_iMultiplicatorStart=0;
					m_iMultiplicatorEnd=m_iMultiplicatorStart+Integer.parseInt(child.attributeValue("items"));
					//go multiplicate
					addChilds(child, cCallback);
					//restore the current loop to a non-loop
					m_iMultiplicatorStart=0;
					m_iMultiplicatorEnd=1;
				}else{
					for(int i=m_iMultiplicatorStart;i<m_iMultiplicatorEnd;i++){//add the same child as often as necessary for multiplication
						IWidget tmp=cCallback.createFromXMLNode(child,i,this);
						if (tmp!=null)
							addChild(tmp);
					}			
				}
			}
		}
	}
	
	public void addAsChild(IWidget iwParent) {
		//we assume, this navigation controller is a child of a pageview
		super.addAsChild(iwParent);
		//assign the controller view
		if(iwParent.getClassName().equals("WUIView")){
			((WUIView) iwParent).getView().addView(m_llNavigationView);
		}
		if(iwParent.getClassName().equals("WUISlidingTabPage")){
			((WUIView) iwParent).getView().addView(m_llNavigationView);
		}
		if(iwParent.getClassName().equals("WUITabControllerPage")){
			((WUITabControllerPage) iwParent).getView().addView(m_llNavigationView);
		}
	}
	
	@Override
	public void addSubItem(IWidget iw) {
		if(iw.getClassName().equals("WUINavigationControllerPage")){
			// The first page to arrive becomes the root. It is loaded with content 0, and index 0
			// is pushed before the page is appended to the list.
			if(m_sControllers.size()==0){
				((WUINavigationControllerPage) iw).willReceiveTopDisplay();
				((WUINavigationControllerPage) iw).loadContent(0);
				m_sControllers.push(0);
			}
			m_nsmaControllers.add((WUINavigationControllerPage) iw);
			m_cncController.addView(((WUINavigationControllerPage) iw).getView());
		}
	}
	
	/**
	 * iPage is a list index, not a stack position. The whole title bar is rebuilt from that page.
	 */
	public void setCurrentPage(int iPage){
		WUINavigationControllerPage iwp=m_nsmaControllers.get(iPage);
		iwp.willReceiveTopDisplay();
		m_cncController.setDisplayedChild(iPage);
		
		GradientDrawable gd;
		if(m_strStyle.equals("android.standard.4.0")){
			gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {iwp.getTitleColor(),iwp.getTitleColor()});
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setGradientRadius((float)(Math.sqrt(2)*60));
		}else{
			gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] {iwp.getTitleColor(),iwp.getTitleBlendToColor()});
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setGradientRadius((float)(Math.sqrt(2)*60));
			gd.setStroke(1,0xff000000);
		}
		
		m_rlNavigationBar.setBackgroundDrawable(gd);
		m_tvTitle.setText(iwp.getTitleText());
		if(iwp.getTitleBackground()!=null)
			m_ivNavigationBarOverlay.setImageDrawable(iwp.getTitleBackground().getValue());
		else
			m_ivNavigationBarOverlay.setImageDrawable(null);
		// The buttons layer is cleared before the page's buttons are added. Adding a view that
		// still has a parent throws IllegalStateException, so this order lets the same page be
		// shown twice.
		m_rlNavigationBarButtons.removeAllViews();
		if(iwp.m_rlButtons!=null)
			m_rlNavigationBarButtons.addView(iwp.m_rlButtons);
	}
	
	/**
	 * Disables user interaction until the navigation finishes. It is re-enabled by
	 * finishNavigationUpdate (at the end of the slide, or at once for
	 * SUBITEM_ACTION_PUSHITEM_NOTANIMATED) or by the fallback to super below. A page not yet on
	 * the stack is pushed; a page already on the stack is reached by popping down to it.
	 */
	@Override
	public void subControllerCallback(String inID, int iContent,
			int iAnimation) {
		m_cncController.stopFlipping();
		m_cCore.enableUserInteraction(false);
		//animation code 30 navigates immediately, without slide animations
		if(iAnimation!=SUBITEM_ACTION_PUSHITEM_NOTANIMATED){
			m_cncController.setInAnimation(m_slideLeftIn);
			m_cncController.setOutAnimation(m_slideLeftOut);
		}
		boolean bAnimated=false;
		for(int i=0;i<m_nsmaControllers.size() && !bAnimated;i++){
			WUINavigationControllerPage iw=m_nsmaControllers.get(i);
			if(iw.getID().equals(inID)){
				//it might be, that the given controller isn't yet contained in the stack
				if(m_sControllers.contains(i)==false){
					// The old top is notified before the new page loads its content.
					m_nsmaControllers.get(m_sControllers.peek()).willLoseTopDisplay();
					iw.loadContent(iContent);
					m_sControllers.push(i);
					
					setCurrentPage(i);
					bAnimated=true;
				}else{
					//no, it is contained, so let's navigate back to this controller
					int ipopCount=m_sControllers.size()-1;
					for(int j=0;j<ipopCount && !bAnimated;j++){//every controller but the active one has to pop...
						if(i!=(m_sControllers.peek()))
							popViewControllerAnimated(false);
						else bAnimated=true;
					}
				}
			}				
		}
		//close page was called
		//the root page stays: closing it is left to the parent
		if(!bAnimated && "IDBDAClosePage".equals(inID) && m_sControllers.size()>1){
			popViewControllerAnimated(false);
			bAnimated=true;
		}
		//pop to root controler
		if(!bAnimated && "IDBDAPopToRoot".equals(inID)){
			popToRoot();
			bAnimated=true;
		}
		if(!bAnimated){
			super.subControllerCallback(inID, iContent, iAnimation);
			m_cCore.enableUserInteraction(true);
		}
		//it's a fake async call
		if(iAnimation==SUBITEM_ACTION_PUSHITEM_NOTANIMATED)
			finishNavigationUpdate();
	}
	
	@Override
	public boolean sendKeyDown(int iCode, KeyEvent event) {
		boolean bConsumed=handleBackKey(iCode, event);
		
		return bConsumed;
	}
	
	private View.OnKeyListener btnBackOnClick = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return handleBackKey(keyCode, event);
		}
	};
	
	/**
	 * Returns true only when a page was popped or a pop is already running. With just the root on
	 * the stack the key is not consumed, so back handling passes on to the caller.
	 */
	public boolean handleBackKey(int iCode, KeyEvent event) {
		boolean bConsumed=false;
		// The once-flag lets exactly one back key through unconsumed and then resets itself.
		if(iCode==KeyEvent.KEYCODE_BACK && m_setNoBackbuttonHandlingOnce){
			m_setNoBackbuttonHandlingOnce=false;
			return bConsumed;
		}
		if(iCode==KeyEvent.KEYCODE_BACK && m_sControllers.size()>1){
			// A non-null unload page means a pop is still sliding out. Further back presses are
			// consumed but ignored until finishNavigationUpdate clears it.
			if(m_uincpUnloadPage==null){
				m_cCore.enableUserInteraction(false);
				m_uincpUnloadPage=m_nsmaControllers.get(m_sControllers.pop());
				m_cncController.setInAnimation(m_slideRightIn);
				m_cncController.setOutAnimation(m_slideRightOut);
				setCurrentPage(m_sControllers.peek());
				m_nsmaControllers.get(m_sControllers.peek()).didPopToNavigationPage();
			}
			bConsumed=true;
		}
		return bConsumed;
	}
	
	//back navigation; the flag is not evaluated, the slide animations are always set
    public void popViewControllerAnimated(boolean bAnimated){
		m_cncController.setInAnimation(m_slideRightIn);
		m_cncController.setOutAnimation(m_slideRightOut);
		WUINavigationControllerPage uincpRemove=m_nsmaControllers.get(m_sControllers.pop());
		uincpRemove.unloadContent();
		m_uincpUnloadPage=uincpRemove;
		// Popping the last entry leaves nothing to peek; EmptyStackException is swallowed and no
		// page is shown.
		try{//the stack may be empty after the pop
			setCurrentPage(m_sControllers.peek());
		}catch(EmptyStackException e){
			
		}
		m_uincpUnloadPage=null;
    }
    
    /**
     * Pages are compared by identity; a page already in the list is skipped and keeps its
     * callback.
     */
    public void addNavigationPage(WUINavigationControllerPage iwp){
    	boolean bContains=false;
    	//Check, if the current controller is already contained in the navigator's list
    	//if so, just skip it. 
    	for(int i=0;i<m_nsmaControllers.size() && !bContains;i++){
    		WUINavigationControllerPage iw=m_nsmaControllers.get(i);
    		if(iwp==iw)
    			bContains=true;
    	}
    	//The current controller is not contained in the list -> add and inform, it's a navgiation page now
    	if(!bContains){
    		m_nsmaControllers.add(iwp);
    		m_cncController.addView(iwp.getView());
    		iwp.setCallback(this);
    	}
    }
    
    public void removeNavigationPage(WUINavigationControllerPage iwp){
		iwp.unloadContent();
		m_cncController.removeView(iwp.getView());
		m_nsmaControllers.remove(iwp);
    }
	
    //goes to the root navigation controller
    public void popToRoot(){
    	int iCount=m_sControllers.size();
    	boolean bContains=false;
    	for(int i=0;i<iCount-1;i++){
    		WUINavigationControllerPage uincpRemove=m_nsmaControllers.get(m_sControllers.pop());
    		m_nsmaMultipleUnloadControllers.add(uincpRemove);
    		m_uincpUnloadPage=uincpRemove;
    		m_cncController.setInAnimation(m_slideRightIn);
    		m_cncController.setOutAnimation(m_slideRightOut);
			m_uincpUnloadPage=null;
			bContains=true;
    	}
    	//if there was no load and unload launched, just go ahead
    	if(!bContains){
    		m_cCore.enableUserInteraction(true);
    	}else{
    		setCurrentPage(m_sControllers.peek());
    	}
    }  

	//goes to the root navigation controller
    public void popToRoot(boolean bAnimated){
    	if(bAnimated){
    		m_cncController.setInAnimation(m_slideRightIn);
    		m_cncController.setOutAnimation(m_slideRightOut);
    	}else{
    		m_cncController.setInAnimation(null);
    		m_cncController.setOutAnimation(null);
    	}
    	int iCount=m_sControllers.size();
    	boolean bContains=false;
    	for(int i=0;i<iCount-1;i++){
    		WUINavigationControllerPage uincpRemove=m_nsmaControllers.get(m_sControllers.pop());
    		if (true == bAnimated)
    			m_nsmaMultipleUnloadControllers.add(uincpRemove);
    		else
    			uincpRemove.unloadContent();
    		bContains=true;
    	}
    	if(bContains){
    		setCurrentPage(m_sControllers.peek());
    	}
        m_cCore.enableUserInteraction(true);
    }

    /**
     * Empties the stack, root included. Until a page is pushed again, anything that peeks the
     * stack throws EmptyStackException.
     */
    public void popAllPages(){
    	int iCount=m_sControllers.size();
    	for(int i=0;i<iCount;i++){
    		WUINavigationControllerPage uincpRemove=m_nsmaControllers.get(m_sControllers.pop());
    		m_nsmaMultipleUnloadControllers.add(uincpRemove);
			m_uincpUnloadPage=null;
    	}
    }

    /**
     * Returns the internal list itself, so changes by callers act on the controller directly.
     */
    public List<WUINavigationControllerPage> getAllNavigationControllerPages() {
    	return m_nsmaControllers;
    }    
    
    /**
     * Returns the internal stack itself, so changes by callers act on the controller directly.
     */
    public Stack<Integer> getDisplayedControllersIndexes(){
    	return m_sControllers;
    }
    
    public void setNoBackbuttonHandlingOnce(){
    	m_setNoBackbuttonHandlingOnce=true;
    }
   
    public WUINavigationControllerPage getTopNavigationPage(){
    	return m_nsmaControllers.get(m_sControllers.peek());
    }
    
    public LinearLayout getView(){
    	return m_llNavigationView;
    }
    
    @Override
    public void didRotateToInterfaceOrientation(int iOrientation) {
    	// The layout is re-read from the stored XML node before the children are notified of the
    	// rotation.
    	updateViewLayout();
    	super.didRotateToInterfaceOrientation(iOrientation);
    }
    
    public void updateViewLayout() {
    	m_llNavigationView.setLayoutParams(HWidget.parseRelativeLayoutParams(m_cxmlNode, m_cCore));
    }
    
    public void refreshTitle(){
    	WUINavigationControllerPage iwp=m_nsmaControllers.get(m_sControllers.peek());
    	m_tvTitle.setText(iwp.getTitleText());
    }
    
    public String getClassName(){
    	return "WUINavigationController";
    }
    
    Animation.AnimationListener m_SlideInAnimation = new Animation.AnimationListener(){
		//called, when the slide-in animation is over...
		public void onAnimationEnd(Animation animation) {
			finishNavigationUpdate();
		}
		public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}
	};	
	
	public void onAnimationEnd(Animation animation) {
		finishNavigationUpdate();
	}
	
	/**
	 * Needs a non-empty stack because it peeks the new top. The leaving pages are unloaded before
	 * the new top is told the animation is over and before interaction is re-enabled.
	 */
	void finishNavigationUpdate(){
		if(m_uincpUnloadPage!=null){
			m_uincpUnloadPage.unloadContent();
		}
		m_uincpUnloadPage=null;
		
		//This is used in case more than one controller was requested to unload.
		//this happens, for example, if a big change took place, like popToRoot
		//It's better to unload them, while the main one is invisible and no transition is needed
		int iCount=m_nsmaMultipleUnloadControllers.size();
		for(int i=0;i<iCount;i++){
			m_nsmaMultipleUnloadControllers.get(i).unloadContent();
		}
		m_nsmaMultipleUnloadControllers.clear();

		m_nsmaControllers.get(m_sControllers.peek()).didPopToNavigationPageAfterAnimation();
		m_cCore.enableUserInteraction(true);
	}
	
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	public void onAnimationStart(Animation animation) {
		
	}

	/**
	 * Fills only a 2-pixel strip at the bottom of the clip bounds, and only for the
	 * android.standard.4.0 style. For example, with h=96 it fills rows 94 to 96.
	 */
	protected class TopbarDrawable extends Drawable {
		
		int m_iColor;
		public TopbarDrawable(int iColor){
			m_iColor=iColor;
		}
		
		@Override
		public void draw(Canvas canvas) {
			Rect bounds=canvas.getClipBounds();
			int w=bounds.right-bounds.left;
			int h=bounds.bottom-bounds.top;
			//we have to draw the title background only under android standard 4.0
			if("android.standard.4.0".equals(m_strStyle)){
				Paint paint=new Paint();
				RectF rect=new RectF();
				rect.set(0,h-2,w,h);
				paint.setColor(m_iColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(rect, paint);
			}
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		@Override
		public void setAlpha(int alpha) {
			
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			
		}
	
	}
	
}
