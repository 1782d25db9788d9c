/*
 * Navigation page that shows video full screen. loadContent hides the navigation bar, builds a
 * black background holding a centred VideoView, and lets the sensor choose the orientation. One of
 * the two playMedia methods must then pick a source, optionally start playback and attach the
 * view. unloadContent stops playback, removes the views, shows the bar again and locks the screen
 * to portrait.
 */
package net.renveno.android.widgets;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.utils.CToolbox;

import org.dom4j.Element;

public class WUINCPPlayMedia extends WUINavigationControllerPage {

	VideoView m_vvVideoHolder = null;
	RelativeLayout m_rlVideoBackground = null;

	@Override
	public Object initWithXMLNode(Element _cxmlNode,CResourceManager _rmResManager,int _iIndex,InterfaceMaker _cMakerHint,IWidget _cParentWidget)
	{
		super.initWithXMLNode(_cxmlNode, _rmResManager, _iIndex, _cMakerHint);

		DisplayMetrics metrics = new DisplayMetrics();
		_cMakerHint.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The page is sized to the display width and to the display height plus 100 px.
		RelativeLayout.LayoutParams dlrpLayoutParams = new RelativeLayout.LayoutParams(metrics.widthPixels, (metrics.heightPixels + 100));
		dlrpLayoutParams.topMargin = 0;
		dlrpLayoutParams.leftMargin = 0;
		m_uivcController.setLayoutParams(dlrpLayoutParams);

		return this;
	}
	
	@Override
	public void loadContent(int iOption)
	{
		super.loadContent(iOption);
	    // The bar stays hidden until unloadContent turns it back on.
	    m_ncParentNavigation.setNavigationBarVisibility(false);
	    
	    m_vvVideoHolder = new VideoView(m_cCore.getMainContext());
	    RelativeLayout.LayoutParams rlpVideoHolderParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    rlpVideoHolderParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
	    
	    m_rlVideoBackground = new RelativeLayout(m_cCore.getMainContext());
	    m_rlVideoBackground.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
	    m_rlVideoBackground.setBackgroundColor(Color.BLACK);
	    
	    m_vvVideoHolder.setLayoutParams(rlpVideoHolderParameters);
	    m_rlVideoBackground.addView(m_vvVideoHolder);
	    
	    m_cCore.m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
    
	@Override
	public void unloadContent()
	{
	    // m_vvVideoHolder is created in loadContent, so unloading before loading would hit a null
	    // reference.
	    m_vvVideoHolder.requestFocus();
	    m_vvVideoHolder.stopPlayback();
	    
	    // Removes the black background that playMedia added.
	    m_uivcController.removeAllViews();
	    m_ncParentNavigation.setNavigationBarVisibility(true);
	    
	    m_cCore.m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    super.unloadContent();
	}

	@Override
	public void updateViewLayout()
	{	 
	    // Replaces the size set at init with the usable screen size reported by the helper.
	    HWidgetHelper.ScreenSize screenSize = HWidgetHelper.Companion.getUsableScreenSize(m_cCore);
	    FrameLayout.LayoutParams linearLayoutParameters = new FrameLayout.LayoutParams(screenSize.getWidth(), screenSize.getHeight());
	    m_uivcController.setLayoutParams(linearLayoutParameters);
	}
	
	/*
	 Play media from url given url is on a remote server.
	 */
	public void playMedia(String _strUrl, String _strFolder, boolean _bISHiddenLabel)
	{
		// Media controller
		//
		MediaController mcMediaController = new MediaController(m_cCore.getMainContext());
		// The controller drives m_vvVideoHolder, so loadContent must have run first.
		mcMediaController.setMediaPlayer(m_vvVideoHolder);
		m_vvVideoHolder.setMediaController(mcMediaController);
		// The cached file is named after the URL's decimal hashCode; for example, a URL hashing to
		// 12345 is looked up as external storage/<folder>/12345. If there is no cached file, the
		// URL is played directly.
		if(CToolbox.fileExistsOnSDCard("/"+_strFolder,String.valueOf(_strUrl.hashCode())) == true)
		{
			String strfName = String.valueOf(_strUrl.hashCode());
			File fDirectory = new File( Environment.getExternalStorageDirectory().getPath ());
			String strFilePath = fDirectory.getAbsolutePath() + String.format("/%s/", _strFolder) + strfName;
			m_vvVideoHolder.setVideoPath(strFilePath);
		}
		else
		{
			// Begin media playback
			//
			m_vvVideoHolder.setVideoPath(_strUrl);
		}
		m_vvVideoHolder.requestFocus();
		// Playback starts here only when the flag is true; otherwise the video is loaded but not
		// started.
		if(_bISHiddenLabel == true)
    {
    m_vvVideoHolder.start();
    }
		m_uivcController.addView(m_rlVideoBackground);
		
		// After 1000 ms, a synthetic ACTION_DOWN at (100, 100) is sent to the page view. It runs
		// on the looper of the thread that created the Handler.
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run()
			{
				//code to simulate a screen tap...
				MotionEvent dmeEvent = MotionEvent.obtain(
						SystemClock.uptimeMillis(), 
						SystemClock.uptimeMillis()+100, 
						MotionEvent.ACTION_DOWN, 
						100, 
						100, 
						0 );
				getView().dispatchTouchEvent(dmeEvent);
			}
		}, 1000);
		
	}
	/*
	 Play media from url given url is on a local application.
	 */
	public void playMediaFromLocalApplication(String _strUrl, String _strFolder, boolean _bISHiddenLabel)
	{
		// Media controller 
		//	
		MediaController mcMediaController = new MediaController(m_cCore.getMainContext());
		mcMediaController.setMediaPlayer(m_vvVideoHolder);
		m_vvVideoHolder.setMediaController(mcMediaController);
		// Same lookup as in playMedia, but in the app's private files directory, and the cached
		// file is passed on as a file URI.
		if(CToolbox.cachedFileExistsOnLocalApplication(m_cCore.getMainContext(), String.format("%d%s", _strUrl.hashCode(),""))==true)
		{
			Uri uri = Uri.fromFile(new File(m_cCore.getMainContext().getFilesDir(), String.format("%d%s", _strUrl.hashCode(),"") ));
			m_vvVideoHolder.setVideoURI(uri);
		}
		else
		{
			// Begin media playback
			//		
			m_vvVideoHolder.setVideoPath(_strUrl);
		}
		
		m_vvVideoHolder.requestFocus();
		if(_bISHiddenLabel == true)
		{
			m_vvVideoHolder.start();		
		}
		m_uivcController.addView(m_rlVideoBackground);
		
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				//code to simulate a screen tap...
				MotionEvent dmeEvent = MotionEvent.obtain(
						SystemClock.uptimeMillis(), 
						SystemClock.uptimeMillis()+100, 
						MotionEvent.ACTION_DOWN, 
						100, 
						100, 
						0 );
				getView().dispatchTouchEvent(dmeEvent);
			}
		}, 1000);

	}
}
