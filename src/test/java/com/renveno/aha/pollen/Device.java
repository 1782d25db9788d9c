/*
 * Drives MainActivity under Robolectric as an interactive device. run starts the app, then reads
 * one command per line, runs it, lets the main looper run for three seconds, follows any activity
 * restart and prints the screen. The static helpers (widget, tap, scrollTo, back, idle,
 * answerPermission, screenTexts) are shared with the tests. Those helpers need s_aOnScreen, which
 * start sets, so that idle can finish WebView loads. WebView pages load in two steps across idle
 * ticks, tracked per view in s_mLoadedPages. The printout adds toasts, started intents or pending
 * permission requests, notifications, subscribed topics and visible map pins.
 */
package com.renveno.aha.pollen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import net.renveno.android.firebase.FBMessagingService;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WGoogleMaps;
import net.renveno.android.widgets.WUITableView;
import net.renveno.android.widgets.WUITableViewCell;
import net.renveno.android.widgets.WUITableViewSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's part of the start command: runs MainActivity under Robolectric and takes a person's
 * input as lines on standard input. After each line it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "de-rCH")
public class Device {

    /**
     * Printed at start, for "help", and after an unknown command.
     */
    static final String HELP = "commands: tap ID [index] | scroll CELL [index] | back | deeplink KEY | push TITLE|BODY[|DEEPLINK] | opennotification"
            + " | pin NAME | location LAT LON | allow | deny | screenshot FILE.png | texts | help | quit";

    /**
     * start replaces the controller and the activity together, so commands always act on the
     * current pair.
     */
    ActivityController<MainActivity> m_acController;
    MainActivity m_maActivity;

    @Test
    public void run() throws Exception {
        // The host's native graphics set themselves up at the first decode from a file, which several threads at once
        // (the banners' images) can't do safely: the first decode is done here, on the main thread
        File fEmpty = File.createTempFile("device", ".png");
        BitmapFactory.decodeFile(fEmpty.getAbsolutePath());
        fEmpty.delete();
        start(new Intent(Intent.ACTION_MAIN));
        System.out.println(HELP);
        screen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String strLine;
        while ((strLine = in.readLine()) != null) {
            strLine = strLine.trim();
            // Blank lines are skipped without printing the screen.
            if (strLine.isEmpty()) continue;
            System.out.println("> " + strLine);
            if (strLine.equals("quit")) break;
            try {
                // A failing command prints "! " and the exception. The loop still idles, follows
                // restarts and prints the screen.
                command(strLine);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            // Three seconds of device time let posted work and page loads finish before the screen
            // is read.
            idle(3);
            // Must run before screen(), which would otherwise consume the restart intent as a
            // plain "started" line.
            followActivityRestart();
            screen();
        }
    }

    Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity as the launcher does, and waits past its splash screen. */
    public MainActivity start(Intent intent) {
        intent.setClass(app(), MainActivity.class);
        // setup() runs create, start, postCreate, resume and visible, so the activity is on screen
        // when it returns.
        m_acController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        m_maActivity = m_acController.get();
        // idle looks for WebViews under s_aOnScreen, so it is set before the first idle.
        s_aOnScreen = m_maActivity;
        idle(3);
        return m_maActivity;
    }

    /**
     * Static so that the static idle, called from tests, can reach the activity started last.
     */
    static Activity s_aOnScreen;
    /**
     * Weak keys let the WebViews of a destroyed activity be collected. A value is "started URL"
     * after onPageStarted and the bare URL after onPageFinished.
     */
    static final Map<WebView, String> s_mLoadedPages = new java.util.WeakHashMap<>();

    /** Lets the main looper run for the given seconds of device time; web pages finish loading. */
    public static void idle(int iSeconds) {
        // Each second is four 250 ms steps of the looper's clock, so idle(2) makes 8 steps. The
        // real 100 ms sleep gives background threads time to post their results to the main
        // looper.
        for (int i = 0; i < iSeconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (s_aOnScreen != null) finishPageLoads(s_aOnScreen.getWindow().getDecorView());
            SystemClock.sleep(100);
        }
    }

    // The device's web engine: a page the app asked for starts loading, and a frame later finishes (offline, it shows nothing)
    static void finishPageLoads(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String strUrl = shadowOf(webView).getLastLoadedUrl();
            android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
            // Nothing happens for a WebView without a URL or client, or one whose last URL has
            // already finished.
            if (strUrl != null && client != null && !strUrl.equals(s_mLoadedPages.get(webView))) {
                // The first tick for a URL calls onPageStarted and the next one calls
                // onPageFinished. Loading a new URL starts the pair again.
                if (("started " + strUrl).equals(s_mLoadedPages.get(webView))) {
                    s_mLoadedPages.put(webView, strUrl);
                    client.onPageFinished(webView, strUrl);
                } else {
                    s_mLoadedPages.put(webView, "started " + strUrl);
                    client.onPageStarted(webView, strUrl, null);
                }
            }
        } else if (view instanceof ViewGroup) {
            // Recurses through every child, so WebViews nested at any depth are found.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) finishPageLoads(((ViewGroup) view).getChildAt(i));
        }
    }

    // A language change finishes the activity and starts it again
    void followActivityRestart() {
        // The restart's intent is the next started one. When there is none, as after leaving with
        // back, the app is launched again from its main intent.
        if (m_maActivity.isFinishing()) {
            Intent next = shadowOf((Application) app()).getNextStartedActivity();
            // The old activity is taken through pause, stop and destroy before the new one starts.
            m_acController.pause().stop().destroy();
            start(next != null ? next : new Intent(Intent.ACTION_MAIN));
        }
    }

    void command(String strLine) throws Exception {
        // Splits off only the command word. The rest stays whole, so a push title or body keeps
        // its spaces.
        String[] aWords = strLine.split("\\s+", 2);
        String strArgs = aWords.length > 1 ? aWords[1] : "";
        switch (aWords[0]) {
            case "tap": {
                String[] aArgs = strArgs.split("\\s+");
                // Without an index, -1 matches the widget with that ID whatever its index.
                tap(m_maActivity, aArgs[0], aArgs.length > 1 ? Integer.parseInt(aArgs[1]) : -1);
                break;
            }
            case "scroll": {
                String[] aArgs = strArgs.split("\\s+");
                scrollTo(m_maActivity, aArgs[0], aArgs.length > 1 ? Integer.parseInt(aArgs[1]) : -1);
                break;
            }
            case "back":
                back(m_maActivity);
                if (m_maActivity.isFinishing()) {
                    System.out.println("(the app was left; it is started again)");
                }
                break;
            case "deeplink":
                m_acController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pollenundallergie://" + strArgs)));
                break;
            case "push": {
                // For example, "push Hi|There|x" gives title Hi, body There and data deeplink=x,
                // while "push Hi" gives an empty body and no data.
                String[] aParts = strArgs.split("\\|");
                Map<String, String> mData = new HashMap<>();
                if (aParts.length > 2) mData.put("deeplink", aParts[2]);
                FBMessagingService service = Robolectric.setupService(FBMessagingService.class);
                // "push ||DEEPLINK": a data-only message
                boolean bDataOnly = aParts[0].isEmpty() && (aParts.length < 2 || aParts[1].isEmpty());
                service.onMessageReceived(new RemoteMessage(mData, bDataOnly ? null : aParts[0], bDataOnly ? null : (aParts.length > 1 ? aParts[1] : "")));
                break;
            }
            case "opennotification": {
                NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
                // Opens the first posted notification. When there is none, get(0) throws and run
                // prints the error.
                Notification notification = shadowOf(nm).getAllNotifications().get(0);
                // The intent saved in the notification's PendingIntent is printed and delivered as
                // a new intent, as a tap on the notification would deliver it.
                Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
                System.out.println("opens " + intent);
                m_acController.newIntent(intent);
                break;
            }
            case "pin": {
                GoogleMap map = map(m_maActivity);
                for (Marker marker : map.getMarkers()) {
                    // Every visible marker with exactly that title gets its info window clicked.
                    if (marker.isVisible() && strArgs.equals(marker.getTitle())) map.clickInfoWindow(marker);
                }
                break;
            }
            case "location": {
                String[] aArgs = strArgs.split("\\s+");
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(aArgs[0]));
                location.setLongitude(Double.parseDouble(aArgs[1]));
                location.setTime(System.currentTimeMillis());
                // The fix goes to the location service and is also reported to the dashboard map.
                shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
                map(m_maActivity).reportMyLocation(location);
                break;
            }
            case "allow":
            case "deny":
                // Answers the latest permission request: "allow" grants it, "deny" refuses it.
                answerPermission(m_maActivity, aWords[0].equals("allow"));
                break;
            case "screenshot":
                screenshot(m_maActivity, strArgs);
                System.out.println("saved " + strArgs);
                break;
            case "texts":
                // Does nothing itself, since the screen is printed after every command.
                break;
            case "help":
                System.out.println(HELP);
                break;
            default:
                System.out.println("? " + HELP);
        }
    }

    /** A person presses the back key. */
    public static void back(Activity activity) {
        // Sends a down and an up event, as a real key press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The widget with this ID (and widget index, -1 for any) in the running interface. */
    public static IWidget widget(MainActivity activity, String strID, int iIndex) {
        IWidget root = activity.m_uivMainView;
        // First searched under the main view by ID and index. Only for index -1 does the search
        // fall back to the interface maker's lookup by ID.
        IWidget found = root.getChildWidget(strID, iIndex);
        if (found == null && iIndex == -1) found = activity.m_imInterfaceMaker.getWidget(strID);
        if (found == null) throw new IllegalArgumentException("no widget " + strID + (iIndex >= 0 ? " " + iIndex : "") + " on screen");
        return found;
    }

    /** A person taps the widget: a table cell is scrolled to and pressed, a switch toggled, any other view clicked. */
    public static void tap(MainActivity activity, String strID, int iIndex) throws Exception {
        IWidget widget = widget(activity, strID, iIndex);
        if (widget instanceof WUITableViewCell) {
            // A table cell is clicked through its ListView at the position scrollTo found, with
            // that position also used as the row id.
            int iPosition = scrollTo(activity, strID, iIndex);
            ((WUITableView) widget.getParentWidget()).getTableListView().performItemClick(null, iPosition, iPosition);
            return;
        }
        View view = viewOf(widget);
        // When the view holds a switch anywhere inside it, the switch is toggled instead of the
        // view being clicked.
        CompoundButton toggle = findSwitch(view);
        (toggle != null ? toggle : view).performClick();
    }

    /** A person scrolls the table until the cell is at the top; gives its position in the list. */
    public static int scrollTo(MainActivity activity, String strCellID, int iIndex) {
        IWidget cell = widget(activity, strCellID, iIndex);
        WUITableView table = (WUITableView) cell.getParentWidget();
        // The position counts one row per section header and one per cell, section by section.
        // With two headed sections of 3 cells, the second section's first cell is at 1 + 3 + 1 =
        // 5. A cell that is not found gives the total row count.
        int iPosition = 0;
        outer:
        for (WUITableViewSection section : table.m_nsmaTableSections) {
            if (section.getHeader() != null) iPosition++;
            for (int i = 0; i < section.getCellCount(); i++, iPosition++) {
                if (section.getCellAtIndex(i) == cell) break outer;
            }
        }
        // Brings the row to the top of the list. The one-second idle lets the list lay it out.
        table.getTableListView().setSelection(iPosition);
        idle(1);
        return iPosition;
    }

    static View viewOf(IWidget widget) throws Exception {
        // Takes the first of these public getters that the widget's class has, so a widget with a
        // button yields the button rather than its outer view.
        for (String strGetter : new String[] { "getButton", "getView", "getLabel", "getCellView" }) {
            try {
                return (View) widget.getClass().getMethod(strGetter).invoke(widget);
            } catch (NoSuchMethodException e) {
                // next
            }
        }
        throw new IllegalArgumentException(widget.getID() + " has no view");
    }

    static CompoundButton findSwitch(View view) {
        if (view instanceof CompoundButton) return (CompoundButton) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = findSwitch(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The map of the dashboard, as the Maps stand-in keeps it. */
    public static GoogleMap map(MainActivity activity) {
        return ((WGoogleMaps) activity.m_imInterfaceMaker.getWidget("IDGMPrognose")).getGoogleMap();
    }

    /** Answers the permission the app asked for last. */
    public static void answerPermission(MainActivity activity, boolean bAllow) {
        // Robolectric records the activity's last requestPermissions call. The call is answered by
        // invoking the activity's result method directly.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) throw new IllegalStateException("no permission was asked for");
        // Granting on the application also makes later permission checks succeed.
        if (bAllow) shadowOf((Application) activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] aResults = new int[request.requestedPermissions.length];
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED.
        java.util.Arrays.fill(aResults, bAllow ? 0 : -1);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, aResults);
    }

    public static void screenshot(Activity activity, String strFile) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Draws the decor view at its laid-out size. A root of width or height 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(strFile)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts a person sees, top to bottom, with switches, the browser's page, toasts and notifications. */
    public static String screenTexts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void collect(View view, StringBuilder sb) {
        // Hidden views and all their children are skipped.
        if (!view.isShown()) return;
        if (view instanceof WebView) {
            // Robolectric's WebView takes no size: a shown one shows its page
            sb.append("  (web page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(")\n");
            return;
        }
        android.graphics.Rect rect = new android.graphics.Rect();
        // Views entirely outside the window's visible area, such as rows scrolled away, are
        // skipped together with their children.
        if (!view.getGlobalVisibleRect(rect)) return;
        // Every CompoundButton is a Button, so this branch holds only for Switches, which print
        // [on] or [off] and ", disabled". Check boxes and radio buttons fall through to the text
        // branch.
        if (view instanceof CompoundButton && !(view instanceof android.widget.Button && !(view instanceof android.widget.Switch))) {
            sb.append("  [").append(((CompoundButton) view).isChecked() ? "on" : "off").append(view.isEnabled() ? "" : ", disabled").append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks inside a text become spaces, so each text takes exactly one line.
            sb.append("  ").append(((TextView) view).getText().toString().replace("\n", " ")).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** The lines the console stand-in has logged so far. */
    public static java.util.List<String> consoleLog() throws java.io.IOException {
        // Relative to the working directory the tests run in.
        return java.nio.file.Files.readAllLines(java.nio.file.Path.of("stubs/console/console.log"));
    }

    void screen() {
        // " (busy)" is added while the interface maker has user interaction turned off.
        System.out.println("--- screen" + (m_maActivity.m_imInterfaceMaker != null && !m_maActivity.m_imInterfaceMaker.isUserInteractionEnabled() ? " (busy)" : ""));
        System.out.print(screenTexts(m_maActivity));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  (toast: " + ShadowToast.getTextOfLatestToast() + ")");
            // Reset so that each toast is printed only once.
            ShadowToast.reset();
        }
        // Takes one started intent off the queue. A permission request appears as an intent whose
        // action ends in REQUEST_PERMISSIONS.
        Intent started = shadowOf((Application) app()).getNextStartedActivity();
        if (started != null && started.getAction() != null && started.getAction().endsWith("REQUEST_PERMISSIONS")) {
            System.out.println("  (asks for " + java.util.Arrays.toString(shadowOf(m_maActivity).getLastRequestedPermission().requestedPermissions) + ": allow or deny)");
        } else if (started != null) {
            System.out.println("  (started " + started.getAction() + " " + started.getData() + ")");
        }
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists every notification posted so far, not only new ones, after each command.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("  (notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ")");
        }
        System.out.println("  (topics: " + FirebaseMessaging.getInstance().getSubscribedTopics() + ")");
        // Pins are listed only when the dashboard map widget exists and already has a map.
        if (m_maActivity.m_imInterfaceMaker != null && m_maActivity.m_imInterfaceMaker.getWidget("IDGMPrognose") != null && map(m_maActivity) != null) {
            StringBuilder sbPins = new StringBuilder();
            for (Marker marker : map(m_maActivity).getMarkers()) {
                if (marker.isVisible()) sbPins.append(marker.getTitle()).append(' ');
            }
            System.out.println("  (map pins: " + sbPins.toString().trim() + ")");
        }
        System.out.println("---");
    }
}
