package net.renveno.android.widgets;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

/**
 * A view whose inner child widens from left to right to show progress.
 */
public class WUIVHorizontalLoadingIndicator extends WUIView {
	static final int DEFAULT_PERCENTAGE_INCREASE = 1;
	
	RelativeLayout m_uivLoadingView;
	int m_iCurrentPercentage;
    Timer m_nstTicksCounter;    
    TimerTask m_ttTimerTask;
    	
	@Override
	public Object initWithXMLNode(Element xmlNode, CResourceManager rm, int widgetCounter,
			InterfaceMaker core, IWidget parentWidget) {
		super.initWithXMLNode(xmlNode, rm, widgetCounter, core, parentWidget);
		
		m_uivLoadingView   = new RelativeLayout(core.getMainContext());

		String attrVal = m_rmResourcesManager.getXMLNodeForAttribute("loadingIndicatorColor",xmlNode);
		if(attrVal!=null) {
			m_uivLoadingView.setBackgroundColor(rm.getColorAttributeValue(attrVal,widgetCounter)); 
		}					            
	 				      
		m_uivView.addView(m_uivLoadingView);
			         
        return this;
	}
		
	public void startAnimating() {  
		// reset the progress
		setCurrentLoadingPercentage(0);
		
		// show the loading indicator
		m_uivView.setVisibility(View.VISIBLE); 
		
		// start the timer that advances the loading indicator
		if (null == m_nstTicksCounter) {
		// A running timer is reused, so calling start again only resets progress to zero.
		m_nstTicksCounter = new Timer();   
		m_ttTimerTask = new TimerTask()
        {
	          @Override
	          public void run()
	          {
	        	  onTick();
	          }
        };
        // The first tick runs at once, then every 50 ms. At 1% per tick the bar reaches its 90%
        // cap after about 4.5 s.
        m_nstTicksCounter.schedule(m_ttTimerTask,0,50);
		}	    
	}
	
	public void stopAnimating(boolean completed) {
		// hide the loading indicator
		if (true == completed) {					// we got a completion notification, so hide our loading indicator
			m_uivView.setVisibility(View.INVISIBLE);
		} else {									// set percentage never came, hide for now	
			m_uivView.setVisibility(View.INVISIBLE);
		}

		// try to stop the tick counter 
		if (null != m_nstTicksCounter) {
		// A cancelled Timer cannot be scheduled again, so the field is cleared and the next start
		// builds a new one.
		m_nstTicksCounter.cancel();
		m_nstTicksCounter.purge();			
		m_nstTicksCounter = null;
		}   	    	
	}	
	
    // advances the loading percentage on every timer tick.
    void onTick() {
		// advance the loading percentage by one
		m_iCurrentPercentage++;
		
		// stop at 90% as completion will persumably follow soon if it's going to...
		if (m_iCurrentPercentage > 90) {
			// The bar holds at 90% until stopAnimating or setCurrentLoadingPercentage changes it.
			m_iCurrentPercentage = 90;
		}
		
		// update the loading indicator bar
		refreshLoadingIndicator();
    }
    
    /**
     * Set the current loading percentage that we represent.
     * 
     * @param percentage: the percentage of loading completed.
     */
    void setCurrentLoadingPercentage(int percentage) {
    	// update the loading percentage property with the given value.
		m_iCurrentPercentage = percentage;																

		// update the loading indicator bar
		refreshLoadingIndicator();
    }
    
    /**
     * Updates the loading indicator to reflect the percentage the property identifies.
     */
    void refreshLoadingIndicator() { 	
		// Ticks run on the Timer's background thread, and views may only be changed on the UI
		// thread.
		m_cCore.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// get the current LayoutParameters used for the loading indicator area's width	
            	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m_uivLoadingView.getLayoutParams();

            	// calculate the width of the loading indicator based on the 
            	// current percentage it is set to 
        		float f = ((float)m_iCurrentPercentage * (float)m_uivView.getWidth() / (float)100.0);
            	// Width is the percentage of the container width, e.g. 45% of 400px gives 180px.
            	params.width = (int)f;
            	params.height = m_uivView.getHeight();

            	// make sure the loading indicator is up-to-date in terms of size and position
            	m_uivLoadingView.setLayoutParams(params);
		        }
		}); 
    }
}
