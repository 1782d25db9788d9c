/*
 * Hosts the app's single screen. After a 500 ms delay it builds the whole interface from a layout
 * description through CContentManager and InterfaceMaker, and puts the sliding tab controller in
 * place of the splash image. It then handles any deeplink in the launch intent, subscribes to push
 * topics and reports an app-open event. Later deeplinks arrive through onNewIntent and are routed
 * by UDeeplinkHelper. A Handler loop flushes WebView cookies every second between onStart and
 * onStop. Most methods read m_imInterfaceMaker or m_uivMainView, which stay null until the delayed
 * setup has run.
 */
package com.renveno.aha.pollen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;

import net.renveno.android.core.CContentManager;
import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.eventracker.CTrackStatistics;
import net.renveno.android.resources.RStringLocalized;
import net.renveno.android.utils.ConsoleAnalytics;
import net.renveno.android.utils.PermissionsManager;
import net.renveno.android.widgets.WUISlidingTabController;
import net.renveno.android.widgets.WUITableViewCell;

public class MainActivity extends Activity {

    private final String DeeplinkKey = "deeplink";
    private final String DeeplinkBase = "pollenundallergie://";

    CContentManager m_cmContentManager = null;
    CTrackStatistics m_ctsStatistics;
    InterfaceMaker m_imInterfaceMaker = null;
    RelativeLayout m_lrMainView = null;

    WUISlidingTabController m_uivMainView = null;

    /**
     * Set by the first unhandled Back press so that the next one reaches the default handling; it
     * is cleared only when the tab controller consumes a Back press.
     */
    boolean m_bPressedBack = false;
    /**
     * Handler of the cookie loop; it is replaced on each onStart and used by onStop to cancel the
     * loop.
     */
    private Handler handler;

    // создаем Runnable, который сохраняет куки в хранилище каждую секунду
    private Runnable runnable = new Runnable() {
        // Reposts itself, so it keeps running until removeCallbacks is called in onStop.
        @Override
        public void run(){
            CookieManager cookieManager = CookieManager.getInstance();

            // CookieManager.flush exists only from API 21; on older devices the loop just
            // reschedules itself.
            if (Build.VERSION.SDK_INT >= 21){
                cookieManager.flush();
            }
            //повторяем операцию каждую секунду
            handler.postDelayed(this, 1000);
        }
    };

    private View.OnClickListener btnSaveOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private AdapterView.OnItemClickListener listViewItemOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A local Handler, distinct from the cookie-loop field, used only for this one-shot setup.
        Handler handler = new Handler();
        // Setup runs 500 ms later on the main thread; until then the splash image stays on screen
        // and the m_ fields stay null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initializeManager();
                // Looks up the root tab controller by its id in the loaded layout; once it is set,
                // Back handling and the cell reloads in onResume take effect.
                m_uivMainView =(WUISlidingTabController) m_imInterfaceMaker.getComponent("//*[@id='IDTCMainTabController']", null);
                m_lrMainView = (RelativeLayout)findViewById(R.id.IDMainView);
                m_lrMainView.addView(m_uivMainView.getView());

                // remove splashscreen image
                ImageView sp = (ImageView)findViewById(R.id.splashscreen);
                m_lrMainView.removeView(sp);
                // The launch intent's deeplink is handled only at this point, because routing
                // needs the built widgets; later intents go straight to onNewIntent.
                onNewIntent(getIntent());
                FirebaseMessaging.getInstance().subscribeToTopic("all");
                subscribeToSelectedLanguageTopic();
                trackApplicationOpenEvent();
            }
        }, 500);
    }

    private void saveCookiesPeriodically() {
        handler = new Handler();
        handler.postDelayed(runnable, 1000);
    }

    private void trackApplicationOpenEvent() {
        PackageInfo pinfo;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String appVersion = pinfo.versionName;
            String appName = this.m_imInterfaceMaker.getResourceManager().getStrAttributeValue("[@IDSApplicationID]", "", 0);
            String appLanguage = this.m_imInterfaceMaker.getResourceManager().getStrAttributeValue("[@IDRSLLanguage]", "", 0);

            ConsoleAnalytics.Companion.trackApplicationOpen(getApplicationContext(), appName, appLanguage, appVersion);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Counts every resume in the banners_settings preferences, then reloads the commercial cells
     * at indices 0 to 2.
     */
    protected void onResume() {
        super.onResume();

        int iBannerCycleCount = 0;
        SharedPreferences prefs = getSharedPreferences("banners_settings", MODE_PRIVATE);

        iBannerCycleCount = prefs.getInt("banner_cycle_count", 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("banner_cycle_count", iBannerCycleCount+1);
        prefsEditor.commit();

        // Null on the first resume after launch, since onCreate builds the interface 500 ms later;
        // that pass only raises the counter.
        if ( this.m_uivMainView != null) {
            WUITableViewCell cell;
            // Covers indices 0 to 2 of both commercial cell ids; an index with no widget returns
            // null and is skipped.
            for (int f=0; f<3; f++) {
                cell = (WUITableViewCell)this.m_uivMainView.getChildWidget("IDTVCCommercialTipp", f);
                if ( cell != null ) {
                    cell.unloadContent();
                    cell.loadContent();
                }
                cell = (WUITableViewCell)this.m_uivMainView.getChildWidget("IDTVCCommercialText", f);
                if ( cell != null ) {
                    cell.unloadContent();
                    cell.loadContent();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        saveCookiesPeriodically();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // останавливаем выполнение Runnable
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Order matters: CTrackStatistics needs the tracker, and setTrackingObject needs the
     * InterfaceMaker returned by loadContent. Both empty listeners are passed into the layout
     * here.
     */
    private void initializeManager() {
        //get the google analytics instance
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        //every 30 minutes of event occurrence to Google Analytics servers
        analytics.setLocalDispatchPeriod(30 * 60);

        //get the tracker that will submit the data about a particular google analytics profile
        //assigned to the property from which the data is sent
        Tracker tracker = analytics.newTracker("UA-XXXXXXXX-X");
        //enable advanced features
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);

        //enable the automatic activity tracking feature
        tracker.enableAutoActivityTracking(true);

        m_ctsStatistics = new CTrackStatistics(this, this.getBaseContext(), 3, tracker);
        this.m_cmContentManager = new CContentManager(this, this, "main_layout.xml", null, getClass().getPackage().getName());
        this.m_imInterfaceMaker = this.m_cmContentManager.loadContent(this.btnSaveOnClick, this.listViewItemOnClick);
        this.m_imInterfaceMaker.setTrackingObject(m_ctsStatistics);
    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent event) {
        // Only the first key-down of Back counts; repeats while the key is held, and all other
        // keys, fall through to the default handling.
        if ( event.getRepeatCount() == 0 && iKeyCode == KeyEvent.KEYCODE_BACK) {
            if (this.m_uivMainView != null) {
                // If the tab controller consumes the press, the exit flag is cleared, so a later
                // exit again needs two presses.
                if (true == m_uivMainView.sendKeyDown(iKeyCode, event)) {
                    this.m_bPressedBack = false;
                    return true;
                }
                else if ( this.m_uivMainView.isSideMenuOpen() == true ) {
                    this.m_uivMainView.closeTabbarMenu();
                    return true;
                }
                else if ( !m_bPressedBack ) {
                    // The first unhandled Back only shows a hint and arms the flag; the second
                    // skips this branch and falls through to super.onKeyDown.
                    Toast.makeText(this, "Nochmals \"Back\" drücken um die Applikation zu beenden.", Toast.LENGTH_LONG).show();
                    m_bPressedBack = true;
                    return true;
                }
            }
        }

        return super.onKeyDown(iKeyCode, event);
    }

    /**
     * Joins DEBUG unconditionally. It then joins the topic among DE, FR and IT that matches the
     * layout's language resource and leaves the other two; a language matching none of them leaves
     * all three.
     */
    private void subscribeToSelectedLanguageTopic(){
        FirebaseMessaging.getInstance().subscribeToTopic("DEBUG");

        RStringLocalized resLanguage = (RStringLocalized)this.m_imInterfaceMaker.getResourceManager().getResource("[@IDRSLLanguage]");

        subscribeToLanguageTopic("DE", resLanguage.getValue());
        subscribeToLanguageTopic("FR", resLanguage.getValue());
        subscribeToLanguageTopic("IT", resLanguage.getValue());
    }

    private void subscribeToLanguageTopic(String topic, String currentLanguage){
        // Case-insensitive match: with language fr, FR is joined while DE and IT are left.
        if(topic.toUpperCase().equals(currentLanguage.toUpperCase())) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    /**
     * Needs m_imInterfaceMaker, so it can only do its work after the delayed setup; onCreate calls
     * it then with the launch intent.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        String deeplinkUrl = null;

        if (Intent.ACTION_VIEW.equals(action)) {
            deeplinkUrl = intent.getData().toString().replace(DeeplinkBase, "");
        }

        // Falls back to the deeplink extra when there is no usable VIEW data; the same scheme
        // prefix is stripped from the extra if present.
        if(deeplinkUrl == null || deeplinkUrl.length() == 0) {
            Bundle extras = intent.getExtras();
            if(extras != null){
                deeplinkUrl = extras.getString(DeeplinkKey);

                if (deeplinkUrl != null && !deeplinkUrl.isEmpty()) {
                    deeplinkUrl = deeplinkUrl.replace(DeeplinkBase, "");
                }
            }
        }

        Log.d("DEBUG", String.format("MainActivity.onNewIntent: Received deeplink data: %s", deeplinkUrl));
        if(deeplinkUrl != null && !deeplinkUrl.isEmpty()) {
            // Empty or missing keys are ignored; an unknown key reaches the helper, which matches
            // none of its keys and does nothing.
            UDeeplinkHelper.openDeeplinkWithURL(deeplinkUrl, this.m_imInterfaceMaker.getResourceManager(), this.m_imInterfaceMaker);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reads m_uivMainView, so it relies on the interface having been built; the result is
        // handed on with the main view before the default handling.
        PermissionsManager.Companion.onRequestPermissionsResult(this, this.m_uivMainView.getView(), requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
