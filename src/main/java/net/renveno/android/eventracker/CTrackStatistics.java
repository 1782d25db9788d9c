package net.renveno.android.eventracker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import net.renveno.android.httphandling.CHTTPClient;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RStringLocalized;

/**
 * Forwards screen views and events to a Google Analytics tracker, Firebase Analytics, or both,
 * selected by bit flags in the tracking type.
 */
public class CTrackStatistics {
	
	/**
	 * These values are bit flags, so a tracking type of 3 enables both back ends.
	 */
	public static  final int Google_Analytics = 1;
	public static  final int Firebase_Analytics = 2;
	
  public Tracker m_trGATracker;
  
  private FirebaseAnalytics mFirebaseAnalytics = null;
  int m_iTrackingType;
  Activity m_activity;
  Context m_cContext;
  
  CHTTPClient m_chcHttpClient = new CHTTPClient();
	/**
	 * Constructor of the class. It stores the trackers and initializes Firebase Analytics if it is enabled
	 */
	public CTrackStatistics(Activity activity, Context context, int iTrackingType, Tracker trGATracker) {
		m_iTrackingType = iTrackingType;
		m_trGATracker = trGATracker;
		m_activity = activity;
		m_cContext = context;	
		
		// The Firebase instance is created only when its flag is set. Otherwise it stays null and
		// every Firebase branch is skipped.
		if((m_iTrackingType & Firebase_Analytics) == Firebase_Analytics) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		}
	}
	
	/**
	 * Gets the google analytics customer id
	 * @return the google analytics customer id
	 */
	public String getGACustomerID() {
		// Returns an empty string without a tracker; otherwise returns the tracker's "&cid" field.
		if (null == m_trGATracker) return "";
		return m_trGATracker.get("&cid");
	}
	
	/**
	 * Sends a tracker info to the conversion google analytics tracker 
	 * @param strStatisticsData The details to track in the google analytics conversion account
	 */
	public boolean sendTrackDetails(String strStatisticsData, CResourceManager rmResResources) {
		// The "[@IDRSLLanguage]" resource must exist and be an RStringLocalized. Every occurrence
		// of each placeholder is replaced: with language "en", "home/[PLATFORM]/[LANGUAGE]"
		// becomes "home/android/en".
		RStringLocalized rslLanguage = (RStringLocalized)rmResResources.getResource("[@IDRSLLanguage]");
		strStatisticsData = strStatisticsData.replace("[PLATFORM]", "android");
		strStatisticsData = strStatisticsData.replace("[LANGUAGE]", rslLanguage.getValue());
		trackScreenView(strStatisticsData);
		// Always returns false, so the result carries no outcome.
		return false;
	}
	
	/**
	 * Sends a screen view event to Firebase Analytics
	 * @param strStatisticsData The details to track in the statistics account
	 */
	public boolean sendTrack4Details(String strStatisticsData, CResourceManager rmResResources) {
		// Same substitution as sendTrackDetails, but the screen view is reported only through a
		// Firebase SCREEN_VIEW event.
		RStringLocalized rslLanguage = (RStringLocalized)rmResResources.getResource("[@IDRSLLanguage]");
		strStatisticsData = strStatisticsData.replace("[PLATFORM]", "android");
		strStatisticsData = strStatisticsData.replace("[LANGUAGE]", rslLanguage.getValue());
		track4ScreenView(strStatisticsData);
		return false;
	}
	
	/**
	 * Sends a tracker info to the conversion google analytics tracker, using a resource property for tracking
	 * @param strStatisticsData The details to track in the google analytics conversion account
	 * @param rmResResources The resource manager instance
	 * @param iIndex The index of the resource
	 */
	public void trackGoogleAnalyticsPageWithText(String strStatisticsData, CResourceManager rmResResources, int iIndex) {
		String strTrackedText = "";
		RStringLocalized rslLanguage = (RStringLocalized)rmResResources.getResource("[@IDRSLLanguage]");
		strStatisticsData = strStatisticsData.replace("[PLATFORM]", "android");
		strStatisticsData = strStatisticsData.replace("[LANGUAGE]", rslLanguage.getValue());
		strTrackedText = strStatisticsData;
		// Only the first '{' and the first '}' are used, and the text between them names a
		// property. If title is "News", "page/{title}" becomes "page/News". If '}' comes before
		// '{', substring throws.
		if (strStatisticsData.contains("{") && strStatisticsData.contains("}")) {
			int iStartIndex = strStatisticsData.indexOf("{");
			int iEndIndex = strStatisticsData.indexOf("}");
			String strProperty = strStatisticsData.substring(iStartIndex + 1, iEndIndex);
			String strPropertyValue = rmResResources.getStrAttributeValue(strProperty, "", iIndex);
			strTrackedText = strStatisticsData.replace(strStatisticsData.substring(iStartIndex, iEndIndex + 1), strPropertyValue);
		}
		trackScreenView(strTrackedText);
	}
	
	/**
	 * Sends a screen view event to Firebase Analytics, using a resource property for tracking
	 * @param strStatisticsData The details to track in the statistics account
	 * @param rmResResources The resource manager instance
	 * @param iIndex The index of the resource
	 */
	public void trackGoogle4AnalyticsPageWithText(String strStatisticsData, CResourceManager rmResResources, int iIndex) {
		// Same substitution as trackGoogleAnalyticsPageWithText, but reported only through
		// Firebase.
		String strTrackedText = "";
		RStringLocalized rslLanguage = (RStringLocalized)rmResResources.getResource("[@IDRSLLanguage]");
		strStatisticsData = strStatisticsData.replace("[PLATFORM]", "android");
		strStatisticsData = strStatisticsData.replace("[LANGUAGE]", rslLanguage.getValue());
		strTrackedText = strStatisticsData;
		if (strStatisticsData.contains("{") && strStatisticsData.contains("}")) {
			int iStartIndex = strStatisticsData.indexOf("{");
			int iEndIndex = strStatisticsData.indexOf("}");
			String strProperty = strStatisticsData.substring(iStartIndex + 1, iEndIndex);
			String strPropertyValue = rmResResources.getStrAttributeValue(strProperty, "", iIndex);
			strTrackedText = strStatisticsData.replace(strStatisticsData.substring(iStartIndex, iEndIndex + 1), strPropertyValue);
		}
		track4ScreenView(strTrackedText);
	}
	
	/**
	 * Sends a tracker info to the conversion google analytics tracker 
	 * @param strStatisticsData The details to track in the google analytics conversion account
	 */
	public boolean sendTrackDetails(String strStatisticsData, RStringLocalized rslLanguage) {
		// The caller supplies the language directly instead of looking it up in the resource
		// manager.
		strStatisticsData = strStatisticsData.replace("[PLATFORM]", "android");
		strStatisticsData = strStatisticsData.replace("[LANGUAGE]", rslLanguage.getValue());
		trackScreenView(strStatisticsData);
		return false;
	}
	
	/**
	 * Sends a tracker info to the conversion google analytics tracker 
	 * @param strStatisticsData The details to track in the google analytics conversion account
	 */
	public void trackGoogleAnalyticsPage(String strStatisticsData) {
		trackScreenView(strStatisticsData);
	}
	
	/**
	 * Tracks an event passed to the application
	 * @param strCategoryID    The category of the event
	 * @param strActionID      The action of the event
	 * @param strLabelID       The label of the event
	 * @param iValue           The value of the event
	 */
	public boolean sendTrackEvent(String strCategoryID, String strActionID, String strLabelID, int iValue) {
		// Google analytics
		if((m_iTrackingType & 1) == Google_Analytics) {
			// The literal mask 1 equals Google_Analytics.
			if (null != m_trGATracker) {
				m_trGATracker.send(new HitBuilders.EventBuilder()

				.setCategory(strCategoryID)
				.setAction(strActionID)
				.setLabel(strLabelID)
				.setValue(iValue)
				.build());
		   }
		}
		// Firebase
		if (((m_iTrackingType & Firebase_Analytics) == Firebase_Analytics) && null != mFirebaseAnalytics) {  
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, strCategoryID);
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, strActionID);
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, strLabelID);
			// Firebase receives the numeric value as a string parameter.
			bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(iValue));
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);						
		}
		return false;
	}
	
	/**
	 * Tracks an event passed to the application
	 * @param strCategoryID    The category of the event
	 * @param strActionID      The action of the event
	 * @param strLabelID       The label of the event
	 */
	public void trackGoogleAnalyticsEventWithCategory(String strCategoryID, String strActionID, String strLabelID) {
		// Google analytics
		if((m_iTrackingType & Google_Analytics) == Google_Analytics) {
			// The Google Analytics event value is fixed at 0, and the Firebase bundle below
			// carries no VALUE parameter.
			if (null != m_trGATracker) {
				m_trGATracker.send(new HitBuilders.EventBuilder()

				.setCategory(strCategoryID)
				.setAction(strActionID)
				.setLabel(strLabelID)
				.setValue(0)
				.build());
		   }
		}
		// Firebase
		  if(((m_iTrackingType & Firebase_Analytics) == Firebase_Analytics) && null != mFirebaseAnalytics) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, strCategoryID);
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, strActionID);
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, strLabelID);
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);						  
		  }
	}
	
	/**
	 * Show the screen view.
	 *
	 * @param screenName screen name
	 */
	private void trackScreenView(String screenName) {
		// Google analytics
		if((m_iTrackingType & Google_Analytics) == Google_Analytics) {		
			// setScreenName stays on the tracker, so later hits from this tracker also carry this
			// screen name. Firebase instead uses setCurrentScreen on the stored activity.
			if (null != m_trGATracker) {
			
				// Set screen name.
				m_trGATracker.setScreenName(screenName);
		
				// Send a screen view.
				m_trGATracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
		// Firebase
		if((m_iTrackingType & Firebase_Analytics) == Firebase_Analytics) {
			if (null != mFirebaseAnalytics) mFirebaseAnalytics.setCurrentScreen(m_activity, screenName, null);
		}
	}

	/**
	 * Show the screen view.
	 *
	 * @param screenName screen name
	 */
	private void track4ScreenView(String screenName) {
		// Firebase
		if((m_iTrackingType & Firebase_Analytics) == Firebase_Analytics) {
			// Only Firebase is used here; it logs SCREEN_VIEW with the screen under "name", and
			// the Google Analytics flag is ignored.
			if (mFirebaseAnalytics != null) {
				Bundle bundle = new Bundle();
				bundle.putString("name", screenName);
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);						
			}
		}
	}


}
