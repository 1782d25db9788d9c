/*
 * Robolectric tests of MainActivity's navigation: side menu entries, the hidden preview switch on
 * the version row, language changes that restart the activity, deeplinks given at start or through
 * newIntent, the back key, and the in-app browser. Each test starts its own activity through
 * Device and drives it by widget IDs. Device.idle is called between steps so that menu and page
 * moves finish before the next tap or screen read. The menu helper is also used by
 * NotificationsTest.
 */
package com.renveno.aha.pollen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import net.renveno.android.resources.RNumber;
import net.renveno.android.widgets.WUISlidingTabController;
import net.renveno.android.widgets.WUITableViewCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rCH")
public class NavigationTest {

    /**
     * Opens the side menu, waits one idle round so the entry is reachable, taps the entry and
     * waits two rounds so the page move has run before the caller reads the screen.
     */
    static void menu(MainActivity activity, String strEntry) throws Exception {
        Device.tap(activity, "IDBOpenMenu", -1);
        Device.idle(1);
        Device.tap(activity, strEntry, -1);
        Device.idle(2);
    }

    @Test
    public void sideMenuEntriesOpenTheirPagesOnTheStoryboard() throws Exception {
        MainActivity activity = new Device().start(new Intent(Intent.ACTION_MAIN));

        menu(activity, "IDTVCMenuImpressum");
        assertTrue(Device.screenTexts(activity).contains("Impressum\n  Zurück\n  aha! Allergiezentrum Schweiz"));
        // Choosing an entry also closes the side menu.
        assertFalse(activity.m_uivMainView.isSideMenuOpen());

        menu(activity, "IDTVCMenuSpenden");
        assertTrue(Device.screenTexts(activity).contains("(web page https://www.aha.ch/allergiezentrum-schweiz/spenden)"));

        menu(activity, "IDTVCMenuPrognose");
        // The forecast entry returns to the dashboard, whose texts start with the title bar and
        // the selected station.
        assertTrue(Device.screenTexts(activity).startsWith("  Pollen & Allergie\n  Menü\n  Basel\n"));
    }

    @Test
    public void tenTapsSwitchThePreviewModeAndFeedsThenReadTheirDebugPath() throws Exception {
        Device device = new Device();
        MainActivity activity = device.start(new Intent(Intent.ACTION_MAIN));
        Device.tap(activity, "IDBOpenMenu", -1);
        Device.idle(1);
        // Nine taps are not enough: the preference still returns the supplied default, so the key
        // was never written.
        for (int i = 0; i < 9; i++) Device.tap(activity, "IDTVCMenuVersion", -1);
        assertEquals("DEFAULT", activity.getSharedPreferences("com.renveno.aha.pollen", Context.MODE_PRIVATE).getString("IDDebuggingEnabled", "DEFAULT"));

        // The tenth tap stores the string "true", not a boolean, and announces the mode with a
        // toast.
        Device.tap(activity, "IDTVCMenuVersion", -1);
        assertEquals("true", activity.getSharedPreferences("com.renveno.aha.pollen", Context.MODE_PRIVATE).getString("IDDebuggingEnabled", ""));
        assertEquals("Preview Mode is Enabled", ShadowToast.getTextOfLatestToast());

        // Entries logged before the language change are skipped, so only loads made after it are
        // checked.
        int iLoggedBefore = Device.consoleLog().size();
        Device.tap(activity, "IDTVCMenuLanguageFR", -1);
        Device.idle(2);
        // The language tap finishes the activity, so the replacement activity has to be followed
        // for its feed requests to reach the log.
        device.followActivityRestart();
        List<String> lLog = Device.consoleLog().subList(iLoggedBefore, Device.consoleLog().size());
        assertTrue(lLog.contains("GET console.example/contentmanager/pollen/preview/stations.xml"));
        // With preview on, the feeds come from the preview path, and the plants file carries the
        // newly chosen language.
        assertTrue(lLog.contains("GET console.example/contentmanager/pollen/preview/plants_fr.xml"));
    }

    @Test
    public void languageIsStoredAndTheRestartedActivityShowsAndSubscribesIt() throws Exception {
        Device device = new Device();
        MainActivity activity = device.start(new Intent(Intent.ACTION_MAIN));
        menu(activity, "IDTVCMenuLanguageIT");

        // A language change finishes the current activity instead of relabelling it in place.
        assertTrue(activity.isFinishing());
        device.followActivityRestart();
        // The screen is read from the activity Device now tracks, because the old reference is
        // finishing.
        String strScreen = Device.screenTexts(device.m_maActivity);
        assertTrue(strScreen, strScreen.contains("  Nocciolo\n  moderata\n"));
        // The push topics follow the language: IT is added and DE removed.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("IT"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("DE"));
    }

    @Test
    public void deeplinksOpenTheirPageSectionOrLink() throws Exception {
        Device device = new Device();
        // A VIEW intent with the app scheme at start opens the plants page directly.
        MainActivity activity = device.start(new Intent(Intent.ACTION_VIEW, Uri.parse("pollenundallergie://pflanzen")));
        assertTrue(Device.screenTexts(activity).contains("Allergene Pflanzen\n  Zurück\n"));

        // A deeplink can also arrive as a "deeplink" extra with no data URI, here through
        // newIntent on the running activity.
        device.m_acController.newIntent(new Intent().putExtra("deeplink", "pollenundallergie://pollenkalender"));
        Device.idle(2);
        assertTrue(Device.screenTexts(activity).contains("(web page https://www.pollenundallergie.ch/pollenkalender)"));

        device.m_acController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pollenundallergie://textprognose")));
        Device.idle(2);
        // The text forecast deeplink expands its cell to wrap its content, so the whole text is
        // shown.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT,
                ((WUITableViewCell) Device.widget(activity, "IDTVCTextprognose", -1)).getCellView().getLayoutParams().height);
        assertTrue(Device.screenTexts(activity).contains("Die Esche blüht"));

        device.m_acController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pollenundallergie://angebote")));
        Device.idle(2);
        assertTrue(Device.screenTexts(activity).contains("Angebote"));

        // The notification station is stored before the alarm deeplink, which must switch the
        // daily forecast to that station; RNUseNotificationStation then reads 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("NotificationsStation", Context.MODE_PRIVATE).edit().putInt("PushSelectedStation", 9).commit();
        device.m_acController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pollenundallergie://pollenalert")));
        Device.idle(2);
        assertEquals(1, ((RNumber) activity.m_imInterfaceMaker.getResourceManager().getResource("RNUseNotificationStation")).getValue());
        // Scrolls to the daily section before reading its texts.
        Device.scrollTo(activity, "IDLAuswahlStationsDaily", -1);
        String strScreen = Device.screenTexts(activity);
        assertTrue(strScreen.contains("Luzern\n  Pollenprognose"));
        assertTrue(strScreen, strScreen.contains("  Hasel\n  schwach\n"));
    }

    @Test
    public void backPopsThenClosesTheMenuThenAsksOnceThenLeaves() throws Exception {
        MainActivity activity = new Device().start(new Intent(Intent.ACTION_MAIN));
        // Opens the station picker, so the first back has a page to pop.
        Device.tap(activity, "IDLAuswahlStations", -1);
        Device.idle(2);

        Device.back(activity);
        Device.idle(2);
        // The first back pops the picker and shows the dashboard again.
        assertTrue(Device.screenTexts(activity).contains("Pollen & Allergie\n  Menü"));

        Device.tap(activity, "IDBOpenMenu", -1);
        Device.idle(1);
        // With the side menu open, back only closes the menu and shows no toast.
        Device.back(activity);
        Device.idle(1);
        assertFalse(activity.m_uivMainView.isSideMenuOpen());
        assertEquals(null, ShadowToast.getLatestToast());

        // On the dashboard the first back only warns with a toast and the activity keeps running.
        Device.back(activity);
        assertEquals("Nochmals \"Back\" drücken um die Applikation zu beenden.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second back leaves the app.
        Device.back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browserGoesBackInItsHistoryElsePopsItsPageAndBackButtonsPop() throws Exception {
        MainActivity activity = new Device().start(new Intent(Intent.ACTION_MAIN));
        menu(activity, "IDTVCMenuDatenschutz");
        // Cast to the library's web widget to get at the Android WebView it wraps.
        android.webkit.WebView webView = ((net.renveno.android.widgets.WUIWebView) Device.widget(activity, "IDWVInAppBrowser", -1)).getView();
        assertEquals("https://www.aha.ch/datenschutz", org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl());
        assertEquals(android.view.View.VISIBLE, webView.getVisibility());
        android.webkit.WebViewClient client = org.robolectric.Shadows.shadowOf(webView).getWebViewClient();
        // A one-element array lets the anonymous handler record which answer it got, because a
        // lambda or inner class cannot assign a local.
        String[] aAnswer = new String[1];
        android.webkit.HttpAuthHandler handler = new android.webkit.HttpAuthHandler() {
            @Override public boolean useHttpAuthUsernamePassword() { return true; }
            @Override public void proceed(String strUser, String strPassword) { aAnswer[0] = "proceed"; }
            @Override public void cancel() { aAnswer[0] = "cancel"; }
        };
        client.onReceivedHttpAuthRequest(webView, handler, "tracker.example", "login");
        assertEquals("cancel", aAnswer[0]);
        client.onReceivedHttpAuthRequest(webView, handler, "www.aha.ch", "login");
        assertEquals("proceed", aAnswer[0]);
        // Two history entries are pushed, so the first go-back tap has history to step back in.
        org.robolectric.Shadows.shadowOf(webView).pushEntryToHistory("https://www.aha.ch/");
        org.robolectric.Shadows.shadowOf(webView).pushEntryToHistory("https://www.aha.ch/datenschutz");

        Device.tap(activity, "IDBWebBrowserGoBack", -1);
        Device.idle(2);
        // The first tap stepped back in the WebView history, leaving none, and the browser page is
        // still shown.
        assertFalse(webView.canGoBack());
        assertTrue(Device.screenTexts(activity).contains("(web page "));

        // With no history left, the same button pops the browser page.
        Device.tap(activity, "IDBWebBrowserGoBack", -1);
        Device.idle(2);
        assertTrue(Device.screenTexts(activity).contains("Pollen & Allergie\n  Menü"));

        menu(activity, "IDTVCMenuImpressum");
        // The imprint page's own back button pops it as well.
        Device.tap(activity, "IDBBackImpressum", -1);
        Device.idle(2);
        assertTrue(Device.screenTexts(activity).contains("Pollen & Allergie\n  Menü"));
    }
}
