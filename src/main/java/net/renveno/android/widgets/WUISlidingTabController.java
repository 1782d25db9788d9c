/*
 * Hosts a sliding side menu and a set of pages, shows exactly one page view at a time, and slides
 * the menu open or closed with a horizontal drag. Child widgets register through addSubItem, which
 * relies on the page list and backdrop that initWithXMLNode creates. The first page added is shown
 * at once. In the "android.standard.4.0" style the drag moves the menu over a black backdrop whose
 * alpha tracks the menu's position; in any other style the displayed page itself slides aside.
 * dispatchTouchEvent feeds openTabbarMenu and closeTabbarMenu, which keep m_bMenuIsOpened in step.
 * subControllerCallback routes child callbacks to the menu toggle, to page switching, or up to the
 * parent.
 */
package net.renveno.android.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUISlidingTabController extends WUIView
{
	/**
	 * Gesture state: DEFAULT means no gesture, TOUCHDOWN means a finger is down but no drag has
	 * been accepted yet, and TOUCHMOVING means a horizontal drag is being followed.
	 */
	public enum TouchCases
	{
		DEFAULT(0),
		TOUCHDOWN(1),
		TOUCHMOVING(2);

		private int value;

		TouchCases(int value)
		{
			this.value = value;
		}

	};

	protected WUISlidingTabMenu m_uistmSlidingMenu = null;
	protected List<WUISlidingTabPage> m_nsmaPagesArray = null;
	/**
	 * Page whose view is currently attached; null until the first page is added.
	 */
	protected WUISlidingTabPage m_stpDisplayedPage = null;
	protected int m_iSelectedPageIndex = 0;
	
	/**
	 * Full-screen black layer whose alpha is animated to dim the content behind the menu; it is
	 * added to the layout only in the "android.standard.4.0" style.
	 */
	protected RelativeLayout m_rlFadeMenuBackgrund;
	
	static final int MENU_OPEN_SIDE_LEFT = 0;
	static final int MENU_OPEN_SIDE_RIGHT = 1;
	
	protected boolean m_bMenuIsOpened = false;
	/**
	 * One of the MENU_OPEN_SIDE_* values; it chooses the screen edge where the closed menu is
	 * parked.
	 */
	protected int m_iOpenMenuSide = 0;
	protected int m_iScreenWidth = 0;
	protected int m_iScreenHeight = 0;
	
	/**
	 * X of the ACTION_DOWN, reset to the finger's x when a drag is accepted, so the finger's x
	 * minus this value is the drag distance.
	 */
	protected float fTouchPositionX = 0;
	protected float fTouchPositionY = 0;
	/**
	 * X of the moved view (menu or page) when the drag started; the drag target is this value plus
	 * the drag distance.
	 */
	protected float fTouchPositionXOld = 0;
	/**
	 * Pixels, unscaled in the first drag test, but multiplied by density for the edge zone and the
	 * open offset; at density 2 that gives 100 px.
	 */
	final float SCROLL_THRESHOLD = 50;
	
	/**
	 * Animations of the current drag step; each one is ended and replaced on the next move so that
	 * only one runs per view.
	 */
	protected ObjectAnimator animation = null;
	protected ObjectAnimator animationBackground = null;
	/**
	 * Obtained fresh on every ACTION_DOWN and recycled at the next one; it gives the fling speed
	 * at release.
	 */
	protected VelocityTracker velocity = null;
	
	protected TouchCases tcTouchType = TouchCases.DEFAULT; 

	@Override
	public Object initWithXMLNode(Element xmlNode, CResourceManager resourcesManager, int viewStyle,
			InterfaceMaker imTargetViewController)
	{
		// The list must exist before any page registers through addSubItem.
		m_nsmaPagesArray = new LinkedList<WUISlidingTabPage>();
		
		DisplayMetrics metrics = new DisplayMetrics();
		// Screen width in pixels, used for the right-side parking position, the open offset and
		// the release midpoint.
		imTargetViewController.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		m_iScreenWidth = metrics.widthPixels;
		
		m_rlFadeMenuBackgrund = new RelativeLayout( imTargetViewController.getMainContext() );
		m_rlFadeMenuBackgrund.setBackgroundColor(Color.parseColor("#ff000000"));
		// Opaque black at alpha 0, so it starts invisible and the dimming comes only from
		// animating alpha.
		m_rlFadeMenuBackgrund.setAlpha(0.0f);
		m_rlFadeMenuBackgrund.setOnTouchListener( new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if( true == isSideMenuOpen() ) //a touch on the faded background closes the open menu
				{
					closeTabbarMenu();
					return true;
				}
				return false;
			}
		});
		
		imTargetViewController.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		m_iScreenWidth = metrics.widthPixels;
		m_iScreenHeight = metrics.heightPixels;
		
		// Sized to the whole screen so that the backdrop covers all content while the menu is
		// open.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			    m_iScreenWidth, m_iScreenHeight);
		
		
		
		m_rlFadeMenuBackgrund.setLayoutParams(layoutParams);
		
		// Only the exact value "RIGHT" selects the right side; a missing or different value keeps
		// the left side.
		String attributeString = resourcesManager.getXMLNodeForAttribute( "menuDisplaySide", xmlNode );
		if(attributeString != null && attributeString.equals("RIGHT"))
		{
			m_iOpenMenuSide = MENU_OPEN_SIDE_RIGHT;
		}
		
		super.initWithXMLNode(xmlNode, resourcesManager, viewStyle, imTargetViewController);
		return this;
	}

	@Override
	public void addSubItem(IWidget wuiChildItem)
	{
		// Children are recognised by their getClassName string: a menu is stored as the menu and a
		// page is appended to the list.
		if (wuiChildItem.getClassName().equals("WUISlidingTabMenu"))
		{
			m_uistmSlidingMenu = (WUISlidingTabMenu) wuiChildItem;
			getView().addView(m_uistmSlidingMenu.getView());
			
			
			// The menu starts hidden and becomes visible at ACTION_DOWN or in openTabbarMenu.
			m_uistmSlidingMenu.getView().setVisibility(View.INVISIBLE);
			
			// Only this style adds the backdrop and parks the menu off-screen; in other styles the
			// displayed page slides aside to reveal the menu.
			if("android.standard.4.0".equals(m_strStyle))
			{
				m_rlFadeMenuBackgrund.setVisibility(View.INVISIBLE);
				getView().addView(m_rlFadeMenuBackgrund);
			
				// The backdrop is raised first and the menu second, so the menu ends up above the
				// backdrop and both end up above the pages.
				m_rlFadeMenuBackgrund.bringToFront();
				m_uistmSlidingMenu.getView().bringToFront();
				
				switch (m_iOpenMenuSide)
				{
					case MENU_OPEN_SIDE_LEFT:
					{
						// Parks the menu just past the left edge; a width of 300 gives x = -300.
						m_uistmSlidingMenu.getView().setX(-m_uistmSlidingMenu.getView().getLayoutParams().width);
					}
					break;
	
					case MENU_OPEN_SIDE_RIGHT:
					{
						// Parks the menu just past the right edge of the screen.
						m_uistmSlidingMenu.getView().setX(m_iScreenWidth);
					}
					break;
				}
				getView().invalidate();
			}
		}
		
		if (wuiChildItem.getClassName().equals("WUISlidingTabPage"))
		{
			// Pages keep the order in which they were added, and that order is the index used by
			// openSlidingPageWithIndex and getPageIndexWithID.
			m_nsmaPagesArray.add((WUISlidingTabPage) wuiChildItem);
			if(m_stpDisplayedPage == null)
			{
				openSlidingPageWithIndex(0);
			}
		}
	}
	
	/**
	 * The old page gets willUnloadContent before its view is removed, and the new page gets
	 * willLoadContent before its view is added on top. LinkedList.get throws
	 * IndexOutOfBoundsException for an index outside the list.
	 */
	public void openSlidingPageWithIndex (int iPageIndex)
	{
		WUISlidingTabPage stpTabPage = m_nsmaPagesArray.get( iPageIndex );
		
		if(m_stpDisplayedPage != null)
		{
			m_stpDisplayedPage.willUnloadContent();
			getView().removeView(m_stpDisplayedPage.getView());
		}
		
		// A null entry leaves no page attached but still records the index.
		if(stpTabPage != null)
		{
			stpTabPage.willLoadContent();
			getView().addView(stpTabPage.getView());
		}
		
		m_stpDisplayedPage = stpTabPage;
		m_iSelectedPageIndex = iPageIndex;
	}
	public boolean isSideMenuOpen ()
	{
		return m_bMenuIsOpened;
	}
	
	/**
	 * Consumes ACTION_DOWN and any touch that never becomes a drag by returning true; it returns
	 * false while a drag is followed and when that drag ends.
	 */
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			// Records the start point, brings the backdrop and menu to the front in this style,
			// stores the moved view's x and starts a new velocity tracker.
			case MotionEvent.ACTION_DOWN:
			{
				fTouchPositionX = event.getX();
				fTouchPositionY = event.getY();
				tcTouchType = TouchCases.TOUCHDOWN;
				if ("android.standard.4.0".equals(m_strStyle))
				{
					m_rlFadeMenuBackgrund.bringToFront();
					m_rlFadeMenuBackgrund.setVisibility(View.VISIBLE);
					m_uistmSlidingMenu.getView().bringToFront();
					m_uistmSlidingMenu.getView().setVisibility(View.VISIBLE);
					fTouchPositionXOld = m_uistmSlidingMenu.getView().getX();
					
					
					getView().invalidate();
				}
				else
				{
					fTouchPositionXOld = m_stpDisplayedPage.getView().getX();
				}
				if(velocity != null) velocity.recycle();
				velocity = VelocityTracker.obtain();
				return true;
			}
			
			case MotionEvent.ACTION_MOVE:
			{
				// The null check covers move events that arrive before any ACTION_DOWN.
				if(velocity != null) velocity.addMovement(event);
				
				if (tcTouchType == TouchCases.TOUCHDOWN)
				{
					// A drag is accepted only when the horizontal movement exceeds 50 px and
					// exceeds the vertical movement; for example, a down at (10,200) and a move to
					// (70,220) give dx 60 and dy 20, so the drag is accepted.
					if (Math.abs(fTouchPositionX - event.getX()) > SCROLL_THRESHOLD && Math.abs(fTouchPositionX - event.getX()) > Math.abs(fTouchPositionY - event.getY()))
					{
						// With the menu closed, the touch must start inside the left edge zone
						// (below 100 px at density 2); with the menu open, a touch may start
						// anywhere.
						if( (fTouchPositionX < SCROLL_THRESHOLD*m_cCore.m_fDensityScale && false == m_bMenuIsOpened) || true == m_bMenuIsOpened)
						{
							// Re-anchors the start point at the current finger position so that
							// the view does not jump by the threshold distance.
							fTouchPositionX = event.getX();
							if ("android.standard.4.0".equals(m_strStyle))
							{
								fTouchPositionXOld = m_uistmSlidingMenu.getView().getX();
							}
							else
							{
								fTouchPositionXOld = m_stpDisplayedPage.getView().getX();	
							}
							tcTouchType = TouchCases.TOUCHMOVING;
						}
					}
				}
				
				if (TouchCases.TOUCHMOVING == tcTouchType)
				{
					m_uistmSlidingMenu.getView().setVisibility(View.VISIBLE);
					// Because && binds tighter than ||, there are two separate cases: in the
					// style, the menu follows only while its target x stays below 0; otherwise,
					// the page follows only while its target stays between 0 and the screen width
					// minus the edge zone.
					if( "android.standard.4.0".equals(m_strStyle) == true && fTouchPositionXOld + event.getX() - fTouchPositionX < 0 ||
							"android.standard.4.0".equals(m_strStyle) == false && fTouchPositionXOld + event.getX() - fTouchPositionX > 0 && fTouchPositionXOld + event.getX() - fTouchPositionX < m_iScreenWidth - SCROLL_THRESHOLD*m_cCore.m_fDensityScale)
					{
						// Ending the previous animation snaps it to its end value before the new
						// one starts, so two animators never drive the same property at once.
						if(animation != null)
						{
							animation.end(); 
							animation = null;
						}
						
						if(animationBackground != null)
						{
							animationBackground.end(); 
							animationBackground = null;
						}
						
						if ("android.standard.4.0".equals(m_strStyle))
						{
							animation = ObjectAnimator.ofFloat(m_uistmSlidingMenu.getView(),"translationX",  fTouchPositionXOld + event.getX() - fTouchPositionX );
							// Alpha equals (target + width) / width / 1.5; for a width of 300, a
							// target of -150 gives 0.33, a target of 0 gives 0.67 and a target of
							// -300 gives 0.
							animationBackground = ObjectAnimator.ofFloat(m_rlFadeMenuBackgrund,"alpha",  (fTouchPositionXOld + event.getX() - fTouchPositionX + m_uistmSlidingMenu.getView().getLayoutParams().width) / m_uistmSlidingMenu.getView().getLayoutParams().width / 1.5f );
							
						}
						else
						{
							animation = ObjectAnimator.ofFloat(m_stpDisplayedPage.getView(),"translationX",  fTouchPositionXOld + event.getX() - fTouchPositionX );
						}
						// Each move starts a 500 ms glide toward the finger's position, and the
						// next move cuts it short.
						animation.setDuration(500);
						animation.start();
						
						if(animationBackground != null)
						{
							animationBackground.setDuration(500);
							animationBackground.start();
						}
					}
					return false;
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			{
				if (TouchCases.TOUCHMOVING == tcTouchType)
				{
					if(animation != null)
					{
						animation.end(); 
						animation = null;
					}
					
					if(animationBackground != null)
					{
						animationBackground.end(); 
						animationBackground = null;
					}
					
					// Units of 1000 make getXVelocity return pixels per second, positive toward
					// the right.
					velocity.computeCurrentVelocity(1000);
					float fXVelocity = velocity.getXVelocity();
					
					if ("android.standard.4.0".equals(m_strStyle))
					{
						// Compares the menu's right edge with half of the screen width minus the
						// edge zone; at a width of 1080 and density 2 that midpoint is 490. Left
						// of the midpoint the menu closes unless flung right faster than 300 px/s;
						// otherwise it opens unless flung left faster than 300 px/s.
						if (fTouchPositionXOld + event.getX() - fTouchPositionX + m_uistmSlidingMenu.getView().getWidth() < (m_iScreenWidth - SCROLL_THRESHOLD*m_cCore.m_fDensityScale) / 2.0f)
						{
							if(fXVelocity < 300.0 )
							{
								closeTabbarMenu();
							}
							else
							{
								openTabbarMenu();
							}
						}
						else
						{
							if(fXVelocity > -300.0 )
							{
								openTabbarMenu();
							}
							else
							{
								closeTabbarMenu();
							}
						}
					}
					else
					{
						// Applies the same midpoint and velocity rule to the page's own x.
						if( fTouchPositionXOld + event.getX() - fTouchPositionX < (m_iScreenWidth - SCROLL_THRESHOLD*m_cCore.m_fDensityScale) / 2.0f)
						{
							if(fXVelocity < 300.0 )
							{
								closeTabbarMenu();
							}
							else
							{
								openTabbarMenu();
							}
						}
						else
						{
							if(fXVelocity > -300.0 )
							{
								openTabbarMenu();
							}
							else
							{
								closeTabbarMenu();
							}
						}
					}
					
					
					tcTouchType = TouchCases.DEFAULT;
					return false;
				}
				// A tap or a short touch that never became a drag only resets the state and
				// returns true.
				tcTouchType = TouchCases.DEFAULT;
				break;
			}

			default:
			{
				break;
			}
		}

		return true;
	}
	
	/**
	 * Follows the same gesture as the style branch of dispatchTouchEvent without checking the
	 * style; during the drag only the menu moves, and the backdrop alpha changes only when open or
	 * close animate it.
	 */
	public boolean dispatchTouchEventStyleAndroid4(MotionEvent event)
	{
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				fTouchPositionX = event.getX();
				fTouchPositionY = event.getY();
				tcTouchType = TouchCases.TOUCHDOWN;
				
				m_rlFadeMenuBackgrund.bringToFront();
				m_rlFadeMenuBackgrund.setVisibility(View.VISIBLE);
				m_uistmSlidingMenu.getView().bringToFront();
				m_uistmSlidingMenu.getView().setVisibility(View.VISIBLE);
				fTouchPositionXOld = m_uistmSlidingMenu.getView().getX();
				
				if(velocity != null) velocity.recycle();
				velocity = VelocityTracker.obtain();
				return true;
			}
			
			case MotionEvent.ACTION_MOVE:
			{
				velocity.addMovement(event);
				
				if (tcTouchType == TouchCases.TOUCHDOWN)
				{
					if (Math.abs(fTouchPositionX - event.getX()) > SCROLL_THRESHOLD && Math.abs(fTouchPositionX - event.getX()) > Math.abs(fTouchPositionY - event.getY()))
					{
						if( (fTouchPositionX < SCROLL_THRESHOLD*m_cCore.m_fDensityScale && false == m_bMenuIsOpened) || true == m_bMenuIsOpened)
						{
							fTouchPositionX = event.getX();
							fTouchPositionXOld = m_uistmSlidingMenu.getView().getX();
							tcTouchType = TouchCases.TOUCHMOVING;
						}
					}
				}
				
				if (TouchCases.TOUCHMOVING == tcTouchType)
				{
					// The menu follows the finger only while its target x stays below 0.
					if( fTouchPositionXOld + event.getX() - fTouchPositionX < 0 )
					{
						if(animation != null)
						{
							animation.end(); 
							animation = null;
						}
						animation = ObjectAnimator.ofFloat(m_uistmSlidingMenu.getView(),"translationX",  fTouchPositionXOld + event.getX() - fTouchPositionX );
						animation.setDuration(500);
						animation.start();
						
					}
					return false;
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			{
				if (TouchCases.TOUCHMOVING == tcTouchType)
				{
					if(animation != null)
					{
						animation.end(); 
						animation = null;
					}
					
					if(animationBackground != null)
					{
						animationBackground.end(); 
						animationBackground = null;
					}
					
					velocity.computeCurrentVelocity(1000);
					float fXVelocity = velocity.getXVelocity();
					
					// Uses the same midpoint and 300 px/s fling rule as dispatchTouchEvent.
					if (fTouchPositionXOld + event.getX() - fTouchPositionX + m_uistmSlidingMenu.getView().getWidth() < (m_iScreenWidth - SCROLL_THRESHOLD*m_cCore.m_fDensityScale) / 2.0f)
					{
						if(fXVelocity < 300.0 )
						{
							closeTabbarMenu();
						}
						else
						{
							openTabbarMenu();
						}
						
					}
					else
					{
						if(fXVelocity > -300.0 )
						{
							openTabbarMenu();
						}
						else
						{
							closeTabbarMenu();
						}
					}
					tcTouchType = TouchCases.DEFAULT;
					return false;
				}
				tcTouchType = TouchCases.DEFAULT;
				break;
			}

			default:
			{
				break;
			}
		}

		return true;
	}
	
	/**
	 * Linear search that returns the index of the last page with the given ID, or -1 if none
	 * matches; strSearchedPageID must not be null, because equals is called on it.
	 */
	int getPageIndexWithID (String strSearchedPageID )
	{
		int iCurrentPageIndex = -1;
		for (int i = 0; i < m_nsmaPagesArray.size(); i++)
		{
			if( strSearchedPageID.equals(m_nsmaPagesArray.get(i).getID()) )
			{
				iCurrentPageIndex = i;
			}
		}
		
		return iCurrentPageIndex;
	}
	
	/**
	 * Decides from the flag, which open and close set at once rather than when their animations
	 * finish.
	 */
	void toogleSlidingTabbarMenu ()
	{
		if(!m_bMenuIsOpened) 
		{
			openTabbarMenu(); 
		}
		else
		{
			closeTabbarMenu();
		}
	}
	
	void openTabbarMenu ()
	{
		if ("android.standard.4.0".equals(m_strStyle)) 
		{
			// Style branch: the backdrop fades in and the menu animates to translationX 0, its
			// layout position, from either parked side.
			m_stpDisplayedPage.getView().invalidate();
			m_rlFadeMenuBackgrund.bringToFront();
			m_rlFadeMenuBackgrund.setVisibility(View.VISIBLE);
			
			switch (m_iOpenMenuSide)
			{
				case MENU_OPEN_SIDE_LEFT:
				{
					// A width divided by itself over 1.5 gives about 0.67 for any nonzero width,
					// the same alpha a drag reaches when the menu is fully open.
					ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(m_rlFadeMenuBackgrund,"alpha",  m_uistmSlidingMenu.getView().getLayoutParams().width/(float)m_uistmSlidingMenu.getView().getLayoutParams().width/1.5f);
					oaAlpha.start();
					m_uistmSlidingMenu.getView().bringToFront();
					
					ObjectAnimator oa = ObjectAnimator.ofFloat(m_uistmSlidingMenu.getView(),"translationX",  0 );
					
					oa.start();
				}
				break;
				
				case MENU_OPEN_SIDE_RIGHT:
				{
					ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(m_rlFadeMenuBackgrund,"alpha",  m_uistmSlidingMenu.getView().getLayoutParams().width/(float)m_uistmSlidingMenu.getView().getLayoutParams().width/1.5f);
					oaAlpha.start();
					m_uistmSlidingMenu.getView().bringToFront();
					
					ObjectAnimator oa = ObjectAnimator.ofFloat(m_uistmSlidingMenu.getView(),"translationX",  0 );
					
					oa.start();
				}
				break;
			}
		}
		else
		{
			// Slides the page right, leaving the edge zone of it on screen; at a width of 1080 and
			// density 2 it stops at 980.
			ObjectAnimator oa = ObjectAnimator.ofFloat(m_stpDisplayedPage.getView(),"translationX",  m_iScreenWidth - SCROLL_THRESHOLD*m_cCore.m_fDensityScale );
			oa.start();
		}

		// The menu is made visible in both styles, so it is shown under the sliding page too.
		m_uistmSlidingMenu.getView().setVisibility(View.VISIBLE);
		getView().invalidate();
		m_bMenuIsOpened = true;
		
	}
	
	public void closeTabbarMenu ()
	{
		if ("android.standard.4.0".equals(m_strStyle)) 
		{
			// The backdrop fades to alpha 0 but stays visible; its touch listener returns false
			// once the flag is false, so touches are not consumed.
			ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(m_rlFadeMenuBackgrund,"alpha",  0.0f);
			oaAlpha.start();
			switch (m_iOpenMenuSide)
			{
				case MENU_OPEN_SIDE_LEFT:
				{
					// Animates the menu back off the side it opens from, to the same offsets
					// addSubItem uses for parking.
					ObjectAnimator oa = ObjectAnimator.ofFloat(m_uistmSlidingMenu.getView(),"translationX",  -m_uistmSlidingMenu.getView().getLayoutParams().width );
					oa.start();
				}
				break;
				
				case MENU_OPEN_SIDE_RIGHT:
				{
					ObjectAnimator oa = ObjectAnimator.ofFloat(m_uistmSlidingMenu.getView(),"translationX",  m_iScreenWidth );
					oa.start();
				}
				break;
			}
		}
		else
		{
			ObjectAnimator oa = ObjectAnimator.ofFloat(m_stpDisplayedPage.getView(),"translationX",  0);
			// The menu is hidden only after the page has slid back over it, so it stays visible
			// during the slide.
			oa.addListener(new ObjectAnimator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {

					m_uistmSlidingMenu.getView().setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			oa.start();
		}
		
		m_bMenuIsOpened = false;
	}
	
	@Override
	public void subControllerCallback(String strSubControllerViewId, int iSubItemId,	int iViewSenderID)
	{
		boolean bCatchedTheCallback = false;
		// The "IDTSBOpenMenu" ID only toggles the menu and is not forwarded.
		if ("IDTSBOpenMenu".equals(strSubControllerViewId))
		{
			bCatchedTheCallback = true;
			toogleSlidingTabbarMenu();
		}
		if(false == bCatchedTheCallback)
		{
			int iPageIndex = getPageIndexWithID(strSubControllerViewId);
			if (-1 != iPageIndex )
			{
				// Toggling first closes the menu if it is open; the page switches only when a
				// different page is chosen.
				toogleSlidingTabbarMenu();
				if( iPageIndex != m_iSelectedPageIndex )
				{
					openSlidingPageWithIndex ( iPageIndex );
				}
				
			}
		}
		
		// Page-selection callbacks are still forwarded, because only the menu ID marks a callback
		// as caught.
		if( false == bCatchedTheCallback)
		{
			sendCallbackEvent(strSubControllerViewId, iSubItemId, iViewSenderID);
		}
	}
	
	@Override
	public String getClassName()
	{
		return "WUISlidingTabController";
	}

}
