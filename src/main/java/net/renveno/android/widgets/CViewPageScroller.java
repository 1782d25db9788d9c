/*
 * Builds a swipeable pager. initialize creates a full-size RelativeLayout holding a ViewFlipper,
 * four 300 ms slide animations and a gesture detector that onTouch feeds. Horizontal flings move
 * the flipper one page forward or back and report the new index to an optional CPageController,
 * whose layout sits in the same RelativeLayout. initialize must run before addPage,
 * addPageController, getCurrentPage or getPageScroller, because they use the views it creates.
 * addPage only forwards to a controller that is already set, so attaching the controller before
 * adding pages keeps its indicator count equal to the page count.
 */
package net.renveno.android.widgets;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

public class CViewPageScroller implements View.OnTouchListener {
	
	ViewFlipper 		m_vfPageFrame;
	CPageController 	m_cpController;
	RelativeLayout 		m_rlView;
	private Animation 	m_slideLeftIn;
	private Animation	m_slideLeftOut;
	private Animation	m_slideRightIn;
	private Animation 	m_slideRightOut;
	/**
	 * Distances are compared in MotionEvent pixel coordinates, and the velocity in pixels per
	 * second as GestureDetector reports it.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private GestureDetector gestureDetector;
    

    
    /**
	 * Flings allowed to scroll the page
	 * 
	 */    
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Any exception is caught and ignored, including the one raised when a page changes
            // while no controller has been attached.
            try {
                // Rejects mostly vertical drags: a fling whose start and end Y differ by more than
                // 250 is ignored.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // These scrollbar and 120-pixel fading-edge settings are applied again on every
                // fling that passes the vertical check.
                m_vfPageFrame.setHorizontalScrollBarEnabled(true);
                m_vfPageFrame.setHorizontalFadingEdgeEnabled(true);
                m_vfPageFrame.setFadingEdgeLength(120);
                

    			// A leftward fling advances the page. For example, start X 400 and end X 250 give
    			// a difference of 150, which is over 120, so with a speed over 200 the next page
    			// shows unless the last one is already displayed.
    			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    //right to left
                	if(m_vfPageFrame.getDisplayedChild()<(m_vfPageFrame.getChildCount()-1))
                	{
                		m_vfPageFrame.setInAnimation(m_slideLeftIn);
                    	m_vfPageFrame.setOutAnimation(m_slideLeftOut);
	                    m_vfPageFrame.showNext();
	                    // The controller gets the flipper's index after the move, so its highlight
	                    // follows the visible page.
	                    m_cpController.setSelectedPage(m_vfPageFrame.getDisplayedChild());
                	}
                } else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    //left to right
                	if(m_vfPageFrame.getDisplayedChild()>0)
                	{
	                	m_vfPageFrame.setInAnimation(m_slideRightIn);
	                	m_vfPageFrame.setOutAnimation(m_slideRightOut);
	                	m_vfPageFrame.showPrevious();
	                    m_cpController.setSelectedPage(m_vfPageFrame.getDisplayedChild());
                	}
                }
            } catch (Exception e) {
            }
            // Returning false leaves the fling unconsumed by the listener.
            return false;
        }
    }

	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Every touch is reported as consumed so the view keeps receiving the rest of the gesture,
		// which the detector needs to recognise a fling.
		return true;
	}
	
	public void initialize(Context con)
	{
		//Setup the layout which takes all space of the frame it was placed in
		m_rlView = new RelativeLayout(con);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		m_rlView.setLayoutParams(layoutParams);
		
		//Setup the pageflipper view
		m_vfPageFrame = new ViewFlipper(con);

		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		m_vfPageFrame.setLayoutParams(layoutParams1);
		
		// In the slide-left pair, the incoming page starts one width of its own to the right (1.0)
		// and the outgoing page ends one width to the left (-1.0). The right pair mirrors this.
		m_slideLeftIn = new TranslateAnimation(	TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
												TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
												TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
												TranslateAnimation.RELATIVE_TO_SELF, 0.0f	);
		m_slideLeftIn.setDuration(300);
	    
		m_slideLeftOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
												TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
												TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
												TranslateAnimation.RELATIVE_TO_SELF, 0.0f );
		m_slideLeftOut.setDuration(300);

		m_slideRightIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
												TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
												TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
												TranslateAnimation.RELATIVE_TO_SELF, 0.0f );
		m_slideRightIn.setDuration(300);
		

		m_slideRightOut = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
												 TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
												 TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
												 TranslateAnimation.RELATIVE_TO_SELF, 0.0f );
		m_slideRightOut.setDuration(300);
		
		// Touches on the flipper reach onTouch and then the gesture detector created below, so the
		// detector has to exist before the first touch arrives.
		m_vfPageFrame.setOnTouchListener(this);
		
		m_rlView.addView(m_vfPageFrame);
		
		// Gesture detection
        gestureDetector = new GestureDetector(new MyGestureDetector());

	}
	
	public void addPage(RelativeLayout rlIn)
	{
		// Each page becomes a flipper child, and its child index is the page number that the
		// controller highlights.
		m_vfPageFrame.addView(rlIn);
		
		//Check for Page controller
		if(null!=m_cpController)
			m_cpController.addPage();
	}
	
	public int getCurrentPage()
	{
		return m_vfPageFrame.getDisplayedChild();
	}
	
	public void addPageController(CPageController cpcController)
	{
		m_cpController=cpcController;
		// The controller layout is added after the flipper, so it is drawn above the pages.
		m_rlView.addView(m_cpController.getLayout());
	}
	
	public RelativeLayout getPageScroller()
	{
		return m_rlView;
	}
	
}
