/*
 * Routes side-menu selections. Most page entries first switch the tab pane to the storyboard,
 * reset its navigation controller to the root view and then open the requested page there. Some of
 * them first set the shared external-link resource and then open the in-app browser. Language
 * entries store a language code in shared preferences and restart the activity, and a hidden entry
 * toggles a stored preview flag after ten taps. Every entry not marked as handled is also passed
 * on to the base menu's callback.
 */
package com.renveno.aha.pollen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import net.renveno.android.resources.RString;
import net.renveno.android.resources.RStringLocalized;
import net.renveno.android.widgets.WUINavigationController;
import net.renveno.android.widgets.WUISlidingTabMenu;
import net.renveno.android.widgets.WUITableView;

/*
 * 
 * Overriden to support popping the detail view to root, when the user selects to switch to another pane
 * 
 */
public class WUISTSideMenu extends WUISlidingTabMenu
{
	/**
	 * Tap count for the developer-options entry. It is held only in this instance, is not saved,
	 * and goes back to 0 when it reaches 10.
	 */
	int iDebugCellPushed = 0;
	
	@Override
	public void subControllerCallback(String strSourceIDNC, int iOperation,
			int iParameter)
	{
		boolean bHandledAction = false;
		// These pages are forwarded unchanged to the storyboard controller after the reset.
		// bHandledAction stays false, so the base menu receives the same callback too.
		if(strSourceIDNC.equals("IDNCPWetterUV") || strSourceIDNC.equals("IDNCPInAppWebBrowser")
				|| strSourceIDNC.equals("IDNCPImpressum") || strSourceIDNC.equals("IDNCPCopyright") || strSourceIDNC.equals("IDNCPDisclaimer"))
		{
			// The pane is switched first and the stack is then cleared without animation, so the
			// forwarded page is opened on top of the root view.
			super.sendCallbackEvent("IDTSPStoryboard", iOperation, iParameter);
			
			WUINavigationController nc = (WUINavigationController)m_cCore.getWidget("IDNCStoryboard");
			nc.popToRoot(false);
			
			nc.subControllerCallback(strSourceIDNC, iOperation, iParameter);
		}
		// Spenden
		if(strSourceIDNC.equals("IDNCPSpenden"))
		{
			super.sendCallbackEvent("IDTSPStoryboard", iOperation, iParameter);
			
			WUINavigationController nc = (WUINavigationController)m_cCore.getWidget("IDNCStoryboard");
			nc.popToRoot(false);
			
			// The in-app browser page is given its address through the shared external-link
			// resource, so that resource is set before the page is opened.
			RString rsExternalLinkBrowser = (RString)m_rmResourcesManager.getResource("[@RSExternalLinkBrowser]");
			RStringLocalized rsLocalizedLink = (RStringLocalized)m_rmResourcesManager.getResource("[@DonationsWebPage]");
			
			rsExternalLinkBrowser.setValue(rsLocalizedLink.getValue());
			
			nc.subControllerCallback("IDNCPInAppWebBrowser", 0, 0);
			
			bHandledAction=true;
		}
		// Notifications
		if(strSourceIDNC.equals("IDNCPNotifications"))
		{
			super.sendCallbackEvent("IDTSPStoryboard", iOperation, iParameter);
			
			WUINavigationController nc = (WUINavigationController)m_cCore.getWidget("IDNCStoryboard");
			nc.popToRoot(false);
			
			bHandledAction=true;
			
			nc.subControllerCallback("IDNCPNotifications", 0, 0);
		}
		if(strSourceIDNC.equals("IDNCPDatenschutz"))
		{
			super.sendCallbackEvent("IDTSPStoryboard", iOperation, iParameter);
			
			WUINavigationController nc = (WUINavigationController)m_cCore.getWidget("IDNCStoryboard");
			nc.popToRoot(false);
			
			RString rsExternalLinkBrowser = (RString)m_rmResourcesManager.getResource("[@RSExternalLinkBrowser]");
			RStringLocalized rsLocalizedLink = (RStringLocalized)m_rmResourcesManager.getResource("[@IDRSLPrivacyPolicyLinks]");
			
			bHandledAction = true;
			
			rsExternalLinkBrowser.setValue(rsLocalizedLink.getValue());
			
			nc.subControllerCallback("IDNCPInAppWebBrowser", 0, 0);		
		}
		
		// Returning to the forecast pops to root with the default animation and moves the
		// dashboard list selection to the first row after its header.
		if(strSourceIDNC.equals("IDAPollenPrognose"))
		{
			super.sendCallbackEvent("IDTSPStoryboard", iOperation, iParameter);
						
			WUINavigationController nc = (WUINavigationController)m_cCore.getWidget("IDNCStoryboard");
			nc.popToRoot();

			WUITableView dashboardTable = (WUITableView)m_cCore.getWidget("IDTVDashboard");
			dashboardTable.getTableListView().setSelectionAfterHeaderView();
		}
		
		// Each language entry saves its code and then finishes and restarts the activity, reusing
		// the intent that originally started it.
		if(strSourceIDNC.equals("IDASelectLanguageDE"))
		{
		    this.writeLanguage("de");
		    
            // restart the activity to apply the new language
            Intent refresh = m_cCore.m_Activity.getIntent();
            m_cCore.m_Activity.finish();
            m_cCore.m_Activity.startActivity(refresh);
		}
		
		if(strSourceIDNC.equals("IDASelectLanguageFR"))
        {
            this.writeLanguage("fr");
            
            // restart the activity to apply the new language
            Intent refresh = m_cCore.m_Activity.getIntent();
            m_cCore.m_Activity.finish();
            m_cCore.m_Activity.startActivity(refresh);
        }
        
		if(strSourceIDNC.equals("IDASelectLanguageIT"))
        {
            this.writeLanguage("it");
            
            // restart the activity to apply the new language
            Intent refresh = m_cCore.m_Activity.getIntent();
            m_cCore.m_Activity.finish();
            m_cCore.m_Activity.startActivity(refresh);
        }
        
		if(strSourceIDNC.equals("IDEnableDeveloperOptions"))
        {
			// This preference file is named after the activity class's package, while
			// writeLanguage uses this class's package. They are the same file only when those two
			// packages match.
			SharedPreferences sp = m_cCore.m_Activity.getSharedPreferences(m_cCore.m_Activity.getClass().getPackage().getName(), Context.MODE_PRIVATE);
	    	// A missing key yields DEFAULT, which is not "true", so the first toggle enables
	    	// preview mode.
	    	String strIsEnabled = sp.getString("IDDebuggingEnabled", "DEFAULT");

			iDebugCellPushed ++;
			
			// Taps 1 to 9 only count. Tap 10 resets the counter to 0 and flips the stored flag, so
			// each further ten taps flip it again.
			if(iDebugCellPushed >=10)
			{
				iDebugCellPushed = 0;
				
				if(strIsEnabled.equals("true"))
				{
			    	SharedPreferences.Editor editor = sp.edit();
			    	editor.putString("IDDebuggingEnabled","false");
			    	// commit() writes synchronously, so the new flag is stored before the toast
			    	// appears.
			    	editor.commit();

					Toast.makeText(
							m_cCore.getMainContext(), 
							"Preview Mode is Disabled", 
							Toast.LENGTH_SHORT).show();
				}
				else
				{
			    	SharedPreferences.Editor editor = sp.edit();
			    	editor.putString("IDDebuggingEnabled","true");
			    	editor.commit();
					Toast.makeText(
							m_cCore.getMainContext(), 
							"Preview Mode is Enabled", 
							Toast.LENGTH_SHORT).show();
				}
					

			}
        }
		
		// The donation, notification and privacy entries are the only ones that skip the base
		// menu's handling.
		if(!bHandledAction)
			super.subControllerCallback(strSourceIDNC, iOperation, iParameter);
	}
	
	/**
	 * Stores the language code under the Language key with commit(). Because commit() writes
	 * before returning, the value is saved before the caller finishes the activity.
	 */
	protected void writeLanguage(String p_strLanguage)
    {
        SharedPreferences sp = this.m_cCore.getMainContext().getSharedPreferences(this.getClass().getPackage().getName(), 0);
        /*******************
        * COMMIT SETTINGS *
        *******************/
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Language", p_strLanguage);
        editor.commit();
    }
}
