/*
 * Robolectric tests, run with Swiss German resources, that start MainActivity through the Device
 * helper and check what the first start leaves behind. The first test checks the dashboard texts,
 * the exact set of push topics and the app-open request in the console log. The second test checks
 * the banner cycle counter in the banners_settings preferences.
 */
package com.renveno.aha.pollen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rCH")
public class MainActivityTest {

    @Test
    public void startShowsTheConsolesForecastForTheSelectedStation() throws Exception {
        // The log size is taken first, so the check at the end looks only at entries added by this
        // start.
        int iLoggedBefore = Device.consoleLog().size();
        // FR is subscribed beforehand, and the exact set asserted below no longer holds it, so the
        // start drops topics of other languages as well as adding DE.
        FirebaseMessaging.getInstance().subscribeToTopic("FR");

        MainActivity activity = new Device().start(new Intent(Intent.ACTION_MAIN));

        // After start the splash screen view is no longer in the hierarchy.
        assertNull(activity.findViewById(R.id.splashscreen));
        String strScreen = Device.screenTexts(activity);
        // Basel's current load (21320130 by plant): Hasel 2, Erle 1, the daily forecast (21330130): Esche 3
        assertTrue(strScreen, strScreen.contains("Basel\n  Aktuelle Pollenbelastung"));
        assertTrue(strScreen, strScreen.contains("  Hasel\n  mässig\n  Erle\n  schwach\n"));
        assertTrue(strScreen, strScreen.contains("  Esche\n  stark\n"));
        assertEquals(Set.of("all", "DEBUG", "DE"), FirebaseMessaging.getInstance().getSubscribedTopics());
        List<String> lLog = Device.consoleLog();
        assertTrue(lLog.subList(iLoggedBefore, lLog.size()).stream().anyMatch(
                s -> s.startsWith("POST console.example/contentmanager/pollen/trackapplicationopen") && s.contains("\"Version\":\"4.23\"")));
    }

    @Test
    public void everyResumeRaisesTheBannerCycleCount() {
        Device device = new Device();
        MainActivity activity = device.start(new Intent(Intent.ACTION_MAIN));
        // The start counts as the first resume and this pause and resume as the second, which
        // gives the expected count of 2.
        device.m_acController.pause().resume();

        assertEquals(2, activity.getSharedPreferences("banners_settings", Context.MODE_PRIVATE).getInt("banner_cycle_count", 0));
    }
}
