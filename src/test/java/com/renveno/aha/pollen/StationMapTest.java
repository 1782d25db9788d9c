/*
 * Robolectric tests of the station choice and the map: picking stations from the list, the
 * GPS-based daily choice, the user location choosing the closest station, the map pins and their
 * info windows, and the legend button. Choices are checked in the PrefAuswahlStation preferences
 * and in the RNumber resources of the activity's resource manager. A restart is done by starting a
 * second activity with a new Device, which has to read the stored choice back. Tests that need the
 * map scroll to it with openMap before reading pins.
 */
package com.renveno.aha.pollen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;

import net.renveno.android.resources.RNumber;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WGoogleMapsPOI;
import net.renveno.android.widgets.WUIButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rCH")
public class StationMapTest {

    /**
     * Preferences file that holds the chosen, daily and last GPS stations.
     */
    static SharedPreferences stations() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PrefAuswahlStation", Context.MODE_PRIVATE);
    }

    /**
     * Reads an integer resource by its ID; the cast fails if the resource is not an RNumber.
     */
    static int number(MainActivity activity, String strID) {
        return ((RNumber) activity.m_imInterfaceMaker.getResourceManager().getResource(strID)).getValue();
    }

    /** Scrolls to the map and waits until the Maps stand-in has handed it over with its pins. */
    static GoogleMap openMap(MainActivity activity) {
        Device.scrollTo(activity, "IDTVCMap", -1);
        // Waits up to ten idle rounds, stopping early once the map exists and has markers.
        for (int i = 0; i < 10 && (Device.map(activity) == null || Device.map(activity).getMarkers().isEmpty()); i++) Device.idle(1);
        return Device.map(activity);
    }

    @Test
    public void chosenStationIsStoredShownAndRestoredAtStart() throws Exception {
        MainActivity activity = new Device().start(new Intent(Intent.ACTION_MAIN));

        Device.tap(activity, "IDLAuswahlStations", -1);
        Device.idle(2);
        // Row 3 of the picker is stored as SelectedStation 3, while the daily choice stays unset,
        // so its read returns the default -1.
        Device.tap(activity, "IDTVCStation", 3);
        Device.idle(2);

        assertEquals(3, stations().getInt("SelectedStation", -1));
        assertEquals(-1, stations().getInt("SelectedDailyStation", -1));
        String strScreen = Device.screenTexts(activity);
        assertTrue(strScreen, strScreen.contains("La Chaux-de-Fonds\n  Aktuelle Pollenbelastung"));
        // La Chaux-de-Fonds' current load: 01110010
        assertTrue(strScreen, strScreen.contains("  Hasel\n  keine\n  Erle\n  schwach\n"));

        MainActivity restarted = new Device().start(new Intent(Intent.ACTION_MAIN));
        assertEquals(3, number(restarted, "[@RNSelectedStation]"));
        // With no daily choice stored, the restarted activity's daily resource reads 0.
        assertEquals(0, number(restarted, "[@RNSelectedDailyStation]"));
        Device.tap(restarted, "IDLAuswahlStations", -1);
        Device.idle(2);
        assertTrue(Device.screenTexts(restarted).contains("La Chaux-de-Fonds\n  ✓"));
    }

    @Test
    public void gpsBasedChoiceClearsTheChoiceAndTakesTheLastGpsStation() throws Exception {
        // A stored daily choice of 2 and a last GPS station of 14; the start shows the stored
        // choice.
        stations().edit().putInt("SelectedDailyStation", 2).putInt("LastKnownGPSStation", 14).commit();
        MainActivity activity = new Device().start(new Intent(Intent.ACTION_MAIN));
        assertEquals(2, number(activity, "[@RNSelectedDailyStation]"));

        Device.tap(activity, "IDLAuswahlStationsDaily", -1);
        Device.idle(2);
        Device.tap(activity, "IDTVCStationGPS", -1);
        Device.idle(2);

        // Choosing GPS writes -1 into the preference, and the read with default 0 shows the value
        // was written, not just missing, while the resource takes the last GPS station, 14.
        assertEquals(-1, stations().getInt("SelectedDailyStation", 0));
        assertEquals(14, number(activity, "[@RNSelectedDailyStation]"));
        assertTrue(Device.screenTexts(activity).contains("Zürich\n  Pollenprognose"));
    }

    @Test
    public void userLocationPicksTheClosestStationOnlyWhereNoneIsChosen() throws Exception {
        // Only the main station is chosen, so the location may set the daily station but must
        // leave the main one at 1.
        stations().edit().putInt("SelectedStation", 1).commit();
        MainActivity activity = new Device().start(new Intent(Intent.ACTION_MAIN));
        GoogleMap map = openMap(activity);
        // Granting the location permission turns on the map's my-location layer.
        Device.answerPermission(activity, true);
        assertTrue(map.isMyLocationEnabled());

        Location zurich = new Location(LocationManager.GPS_PROVIDER);
        zurich.setLatitude(47.37);
        zurich.setLongitude(8.54);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(zurich);
        // The fix is given both to the location manager and to the map's my-location callback.
        map.reportMyLocation(zurich);
        Device.idle(1);

        // A location in Zürich sets the daily station to 14 and stores it as the last GPS station,
        // while the chosen station stays 1.
        assertEquals(14, number(activity, "[@RNSelectedDailyStation]"));
        assertEquals(1, number(activity, "[@RNSelectedStation]"));
        assertEquals(14, stations().getInt("LastKnownGPSStation", -1));
    }

    @Test
    public void pinsShowTheDaysMaximalLoadAndOpenTheStationsData() throws Exception {
        MainActivity activity = new Device().start(new Intent(Intent.ACTION_MAIN));
        GoogleMap map = openMap(activity);
        // One pin per station, 15 in all.
        assertEquals(15, map.getMarkers().size());

        // today's maximal load: Genève 4, Davos 1
        Field fPOIs = net.renveno.android.widgets.WGoogleMaps.class.getDeclaredField("m_nsmaPOIList");
        // The POI list is a private field of the map widget, so it is read by reflection.
        fPOIs.setAccessible(true);
        java.util.List<?> lPOIs = (java.util.List<?>) fPOIs.get(Device.widget(activity, "IDGMPrognose", -1));
        assertEquals(R.drawable.pin_level5, pinOf((WGoogleMapsPOI) lPOIs.get(5)));
        assertEquals(R.drawable.pin_level2, pinOf((WGoogleMapsPOI) lPOIs.get(4)));

        Marker bern = map.getMarkers().stream().filter(m -> "Bern".equals(m.getTitle())).findFirst().get();
        // Tapping a pin's info window opens that station's data page.
        map.clickInfoWindow(bern);
        Device.idle(2);
        String strScreen = Device.screenTexts(activity);
        // Bern's forecast for today: 12320120
        assertTrue(strScreen, strScreen.contains("Pollendaten der Station\n  Zurück\n  Bern\n"));
        assertTrue(strScreen, strScreen.contains("  Hasel\n  schwach\n  Erle\n  mässig\n  Esche\n  stark\n"));
    }

    /**
     * getIcon is called first so the POI sets its drawable, which is then read from a private
     * field.
     */
    static int pinOf(WGoogleMapsPOI poi) throws Exception {
        poi.getIcon();
        Field fDrawable = poi.getClass().getDeclaredField("m_iDrawable");
        fDrawable.setAccessible(true);
        return fDrawable.getInt(poi);
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void legendButtonShowsTheLegendAndItsTextTakesTheScreenDensityOnce() throws Exception {
        MainActivity activity = new Device().start(new Intent(Intent.ACTION_MAIN));
        openMap(activity);
        android.widget.Button button = ((WUIButton) Device.widget(activity, "IDBShowMapLegende", -1)).getButton();
        // The "+xhdpi" qualifier gives a density of 2, so the 18-unit text should measure 36 px;
        // the 0.5 tolerance rejects 72, which would mean the density was applied twice.
        assertEquals(18 * activity.getResources().getDisplayMetrics().density, button.getTextSize(), 0.5f);

        Device.tap(activity, "IDBShowMapLegende", -1);
        Device.idle(1);
        // Tapping the button shows the legend and hides the button as INVISIBLE.
        assertEquals(View.INVISIBLE, button.getVisibility());
        Device.tap(activity, "IDMapLegende", -1);
        Device.idle(1);
        // Tapping the legend closes it and shows the button again.
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
