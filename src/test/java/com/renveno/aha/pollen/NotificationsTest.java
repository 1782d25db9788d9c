/*
 * Robolectric tests of the pollen alarm: the settings page, the scheme sent to the console, push
 * messages turned into notifications, C2DM registration, and page and banner tracking. The
 * settings tests reach the page through openSettings, change switches, the plant rows and the
 * station picker, and leave it with back. Leaving the page sends the scheme, which a later start
 * reads back onto a new settings page. The push and registration tests call FBMessagingService and
 * C2DMRegistrationReceiver directly, without an activity.
 */
package com.renveno.aha.pollen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import net.renveno.android.C2DM.C2DMRegistrationReceiver;
import net.renveno.android.firebase.FBMessagingService;
import net.renveno.android.widgets.WUITableView;
import net.renveno.android.widgets.WUIView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rCH")
public class NotificationsTest {

    /**
     * Starts a new activity and opens the notification settings through the side menu.
     */
    static MainActivity openSettings() throws Exception {
        MainActivity activity = new Device().start(new Intent(Intent.ACTION_MAIN));
        NavigationTest.menu(activity, "IDTVCMenuNotifications");
        return activity;
    }

    @Test
    public void schemeIsSentWhenLeavingAndShownAgainFromTheConsole() throws Exception {
        MainActivity activity = openSettings();
        // Turns the alarm on, switches plant row 3 on and picks station row 4; in the posted
        // scheme these show up as betu true and Station PDS.
        Device.tap(activity, "IDVNotificationsActive", -1);
        Device.tap(activity, "IDVNotificationsPlant", 3);
        Device.tap(activity, "IDLAuswahlStationsNotifications", -1);
        Device.idle(2);
        Device.tap(activity, "IDTVCStationNotifications", 4);
        Device.idle(2);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Notifications", Context.MODE_PRIVATE).getBoolean("PushNotificationsActivated", false));

        int iLoggedBefore = Device.consoleLog().size();
        // Leaving the page with back is what sends the scheme.
        Device.back(activity);
        Device.idle(2);
        // The body must carry the same Firebase token the app reads, so it is built from the same
        // source.
        String strToken = FirebaseInstanceId.getInstance().getToken();
        String strPosted = "POST console.example/contentmanager/pollen/sendnotificationsscheme {\"Token\":\"" + strToken
                + "\",\"Scheme\":{\"IsEnabled\":true,\"Language\":\"DE\",\"Flowers\":{\"ambr\":false,\"frax\":false,\"quer\":false,\"poac\":false,\"fagu\":false,\"betu\":true,\"cory\":false,\"alnu\":false},\"Strength\":2,\"Station\":\"PDS\"}}";
        // the scheme is sent in the background
        List<String> lLog = Device.consoleLog();
        // Polls at most 20 times, 250 ms apart, so the background post gets about five seconds to
        // appear in the log.
        for (int i = 0; i < 20 && !lLog.subList(iLoggedBefore, lLog.size()).contains(strPosted); i++) {
            Thread.sleep(250);
            lLog = Device.consoleLog();
        }
        assertTrue(lLog.subList(iLoggedBefore, lLog.size()).contains(strPosted));

        // A second start with a fresh Device shows the stored scheme again: alarm on, Davos as
        // station, and Birke on.
        MainActivity again = new Device().start(new Intent(Intent.ACTION_MAIN));
        NavigationTest.menu(again, "IDTVCMenuNotifications");
        String strScreen = Device.screenTexts(again);
        assertTrue(strScreen, strScreen.contains("Pollen-Alarm ist eingeschaltet\n  [on]\n  Station für den Pollen-Alarm\n  Davos\n"));
        assertTrue(strScreen, strScreen.contains("  Esche\n  [off]\n  Birke\n  [on]\n"));
    }

    @Test
    public void plantsAreDisabledWhileTheAlarmIsOffAndTheHintShowsWhenTheSystemBlocksNotifications() throws Exception {
        MainActivity activity = openSettings();
        // The first tap turns the alarm on; the plant rows are enabled but stay off.
        Device.tap(activity, "IDVNotificationsActive", -1);
        assertTrue(Device.screenTexts(activity).contains("Pollen-Alarm ist eingeschaltet\n  [on]"));
        assertTrue(Device.screenTexts(activity).contains("  Hasel\n  [off]\n"));
        // The second tap turns the alarm off and the plant rows show as disabled.
        Device.tap(activity, "IDVNotificationsActive", -1);
        assertTrue(Device.screenTexts(activity).contains("Pollen-Alarm einschalten\n  [off]"));
        assertTrue(Device.screenTexts(activity).contains("  Hasel\n  [off, disabled]\n"));
        // The hint for blocked notifications stays hidden while the system allows them.
        assertEquals(View.GONE, ((WUIView) Device.widget(activity, "IDVNotificationsNotEnabled", -1)).getView().getVisibility());

        // Notifications are blocked at system level and the page is reopened, so it is built again
        // under the blocked state; the hint then shows and the settings table is hidden.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Device.back(activity);
        Device.idle(2);
        NavigationTest.menu(activity, "IDTVCMenuNotifications");

        assertEquals(View.VISIBLE, ((WUIView) Device.widget(activity, "IDVNotificationsNotEnabled", -1)).getView().getVisibility());
        assertEquals(View.GONE, ((WUITableView) Device.widget(activity, "IDTVNotifications", -1)).getTable().getVisibility());
    }

    @Test
    public void pushMessageShowsANotificationThatOpensItsDeeplinkElseTheApp() {
        FBMessagingService service = Robolectric.setupService(FBMessagingService.class);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // A message with a deeplink gives a notification with the message title, a VIEW intent
        // carrying the deeplink as data, and a channel that exists on the NotificationManager.
        service.onMessageReceived(new RemoteMessage(Map.of("deeplink", "pollenundallergie://pollenalert"), "Pollen-Alarm", "Birke stark"));
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Pollen-Alarm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("pollenundallergie://pollenalert", intent.getDataString());
        assertNotNull(nm.getNotificationChannel(notification.getChannelId()));

        // With no title and no body a notification is still posted, and it still opens its
        // deeplink.
        service.onMessageReceived(new RemoteMessage(Map.of("deeplink", "pollenundallergie://textprognose"), null, null));
        assertEquals("pollenundallergie://textprognose", shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getDataString());

        // Without a deeplink the notification opens MainActivity by its component, with no data
        // URI.
        service.onMessageReceived(new RemoteMessage(Map.of(), "Pollen-News", "Neu"));
        intent = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertNull(intent.getData());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void c2dmRegistrationIsKeptAndSentToThePushServer() throws Exception {
        int iLoggedBefore = Device.consoleLog().size();
        // A registration result that carries a registration_id extra.
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42");

        new C2DMRegistrationReceiver().onReceive(RuntimeEnvironment.getApplication(), registration);

        // The ID is kept in the default shared preferences under C2DMRegistrationID.
        assertEquals("reg-42", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("C2DMRegistrationID", null));
        List<String> lLog = Device.consoleLog();
        // The ID is also posted to the push server's token endpoint as registrationid.
        assertTrue(lLog.subList(iLoggedBefore, lLog.size()).stream().anyMatch(
                s -> s.startsWith("POST push.example/fcw/token ") && s.contains("registrationid=reg-42")));

        int iLoggedAfter = Device.consoleLog().size();
        // An error result leaves the stored ID in place and posts nothing, so the log size stays
        // the same.
        new C2DMRegistrationReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("reg-42", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("C2DMRegistrationID", null));
        assertEquals(iLoggedAfter, Device.consoleLog().size());
    }

    @Test
    public void pagesAndTappedBannersAreTrackedWithPlatformAndLanguage() throws Exception {
        MainActivity activity = new Device().start(new Intent(Intent.ACTION_MAIN));
        // Taps the first row of the commercial tip, which is a banner.
        Device.tap(activity, "IDTVCCommercialTipp", 0);

        // Collects the Google Analytics hits from the log entries under that tag.
        List<String> lHits = ShadowLog.getLogsForTag("GoogleAnalytics").stream().map(l -> l.msg).toList();
        // The dashboard path, with platform and language, may appear either mid-entry followed by
        // a comma or at the end of the logged map before its brace, so both forms are accepted.
        assertTrue(lHits.toString(), lHits.stream().anyMatch(s -> s.contains("&cd=/mobile/apps/android/pollennews/DE/dashboard,") || s.endsWith("&cd=/mobile/apps/android/pollennews/DE/dashboard}")));
        // The banner hit extends the dashboard path with the banner's name.
        assertTrue(lHits.toString(), lHits.stream().anyMatch(s -> s.contains("/mobile/apps/android/pollennews/DE/dashboard/banner/aha-spenden")));
    }
}
