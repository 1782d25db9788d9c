/*
 * Robolectric tests of the dashboard in the de-CH locale. Each test starts MainActivity through
 * Device and drives it with Device's tap, scroll, idle and screen-reading helpers. The tests check
 * the forecast date, the folding of the forecast and text cells by their heights, showing and
 * hiding the daily tip, banner rotation with surplus cells hidden, and which target the grid
 * buttons open. started() pops one intent from the application's queue of started activities.
 * Calling it right after the launch discards the launch's own intent, so later checks see the
 * intents that taps start.
 */
package com.renveno.aha.pollen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import net.renveno.android.resources.RNumber;
import net.renveno.android.resources.RString;
import net.renveno.android.widgets.WUILabel;
import net.renveno.android.widgets.WUITableViewCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rCH")
public class DashboardTest {

    MainActivity start() {
        return new Device().start(new Intent(Intent.ACTION_MAIN));
    }

    static int height(MainActivity activity, String strCell) {
        // The layout height in pixels of the cell's view. The tests tell fold states apart by this
        // value.
        return ((WUITableViewCell) Device.widget(activity, strCell, -1)).getCellView().getLayoutParams().height;
    }

    static Intent started() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void forecastDateIsTheDisplayDateOfThePeriodThatHoldsNow() {
        MainActivity activity = start();

        // the console's periods: from 00:00 the forecast for today, from 12:00 the one for tomorrow
        LocalDateTime now = LocalDateTime.now();
        // For example, at 11:59 the expected date is today, and at 12:00 it is tomorrow.
        LocalDateTime shown = now.getHour() < 12 ? now : now.plusDays(1);
        // Formatted in the FULL style of the default locale, which the config sets to de-CH, so
        // the label must match the app's localised long date exactly.
        String strExpected = DateFormat.getDateInstance(DateFormat.FULL).format(Date.from(shown.atZone(ZoneId.systemDefault()).toInstant()));
        assertEquals(strExpected, ((WUILabel) Device.widget(activity, "IDLPrognoseDate", -1)).getLabel().getText().toString());
    }

    @Test
    public void foldingUnfoldsAllPlantsAndFoldsBack() throws Exception {
        MainActivity activity = start();
        float fDensity = activity.getResources().getDisplayMetrics().density;

        Device.tap(activity, "IDTVCPrognoseHeader", -1);
        Device.idle(1);
        // Unfolded height is 30 × 8 dp. At density 1.5 that is (int)(240 × 1.5) = 360 px.
        assertEquals((int) (30 * 8 * fDensity), height(activity, "IDTVCPrognose"));
        // "Ambrosia" followed by "keine" on the next line shows that the unfolded rows are
        // visible, in the indented line format that screenTexts produces.
        assertTrue(Device.screenTexts(activity).contains("  Ambrosia\n  keine\n"));

        Device.tap(activity, "IDTVCPrognoseHeader", -1);
        Device.idle(1);
        // Folded back to 60 dp, which is 90 px at density 1.5.
        assertEquals((int) (60 * fDensity), height(activity, "IDTVCPrognose"));

        Device.tap(activity, "IDTVCDetailedTextPrognose", -1);
        Device.idle(1);
        // The detailed text cell unfolds to fit its content instead of taking a fixed height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, height(activity, "IDTVCTextprognose"));
        assertTrue(Device.screenTexts(activity).contains("Die Esche blüht"));
    }

    @Test
    public void tipsShowAndHide() throws Exception {
        MainActivity activity = start();
        View tip = ((WUITableViewCell) Device.widget(activity, "IDPrognoseDailyTip", -1)).getCellView();

        Device.tap(activity, "IDIShowHidePrognoseDailyTip", -1);
        assertEquals(View.VISIBLE, tip.getVisibility());
        Device.tap(activity, "IDIShowHidePrognoseDailyTip", -1);
        // Hidden means INVISIBLE, not GONE, so the tip cell keeps its space in the list.
        assertEquals(View.INVISIBLE, tip.getVisibility());
    }

    @Test
    public void bannersRotateWithTheCycleCountAndSurplusCellsHide() throws Exception {
        // commit() writes the count synchronously, so it is stored before the activity reads it at
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences("banners_settings", Context.MODE_PRIVATE).edit().putInt("banner_cycle_count", 2).commit();
        MainActivity activity = start();
        // Discards the intent started during launch, so the next started() returns the banner
        // tap's intent.
        started();

        // three banner cells, two banners, the count raised to 3 at resume: cell 0 shows banner 1
        Device.tap(activity, "IDTVCCommercialTipp", 0);
        // A banner opens its link as a started activity intent whose data is the URL.
        assertEquals("https://www.aha.ch/allergiezentrum-schweiz/spenden", started().getDataString());
        Device.tap(activity, "IDTVCCommercialTippInfo", 0);
        assertEquals(View.VISIBLE, ((WUITableViewCell) Device.widget(activity, "IDTVCCommercialText", 0)).getCellView().getVisibility());
        assertTrue(Device.screenTexts(activity).contains("Spende"));

        Device.tap(activity, "IDTVCCommercialTipp", 2);
        // Cell 2 has no banner to show: the banner cell is INVISIBLE, while its spacer and info
        // cells are GONE.
        assertEquals(View.INVISIBLE, ((WUITableViewCell) Device.widget(activity, "IDTVCCommercialTipp", 2)).getCellView().getVisibility());
        assertEquals(View.GONE, ((WUITableViewCell) Device.widget(activity, "IDTVCCommercialTippSpace", 2)).getCellView().getVisibility());
        assertEquals(View.GONE, ((WUITableViewCell) Device.widget(activity, "IDTVCCommercialTippInfo", 2)).getCellView().getVisibility());
    }

    @Test
    public void gridButtonsOpenTheAppSchemeElseTheBrowserElseTheInAppBrowser() throws Exception {
        MainActivity activity = start();
        // Discards the launch's started intent, as in the banner test.
        started();
        Device.scrollTo(activity, "IDTVCAllergiezentrum", -1);

        Device.tap(activity, "IDVGridCheckApp", -1);
        // No app is registered for the scheme yet, so the check button opens the web address.
        assertEquals("https://www.pollenundallergie.ch/schnupfentest", started().getDataString());
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("ahacheck://start")),
                new android.content.pm.ResolveInfo() {{ activityInfo = new android.content.pm.ActivityInfo(); activityInfo.packageName = "ch.aha.check"; activityInfo.name = "Check"; }});
        Device.tap(activity, "IDVGridCheckApp", -1);
        assertEquals("ahacheck://start", started().getDataString());

        Device.tap(activity, "IDVGridInfoline", -1);
        // Two seconds of idling let Device's page emulation start and then finish the WebView
        // load.
        Device.idle(2);
        // The infoline URL is passed through the [@RSExternalLinkBrowser] string resource and
        // shown in a WebView, which screenTexts prints as "(web page URL)".
        assertEquals("https://www.aha.ch/infoline", ((RString) activity.m_imInterfaceMaker.getResourceManager().getResource("[@RSExternalLinkBrowser]")).getValue());
        String strScreen = Device.screenTexts(activity);
        assertTrue(strScreen, strScreen.contains("(web page https://www.aha.ch/infoline)"));
    }
}
