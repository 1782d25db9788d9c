/*
 * Shows points of interest on a Google map inside the widget tree, grouping nearby points into
 * numbered clusters that change with the camera zoom. initWithXMLNode reads the widget's XML
 * options and builds the view stack. addAsChild then attaches that stack to a page and starts
 * InitializeMapViewInAThread, which polls until the container view exists, puts a MapFragment into
 * it and waits for the map. Once the map is ready, ResourceInThreadObject builds twelve clustering
 * levels from m_nsmaPOIList on a background thread and hands back to its handler. From then on,
 * each camera change calls refreshClustersDisplay to show only the level that matches the zoom.
 * Camera targets and user-location requests made before the map exists are kept in fields and
 * applied when it arrives.
 */
package net.renveno.android.widgets;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;
import net.renveno.android.resources.RStringLocalized;
import net.renveno.android.utils.CUserLocation;
import net.renveno.android.utils.PermissionsManager;

import org.dom4j.Element;

/**
 * Widget holding the map, its clustering levels, the loading indicator and the camera, info-window
 * and location callbacks.
 */
public class WGoogleMaps extends IWidget {

    // Clustering related maps
    List<MapClusterList> m_cmlMapLevelsList;
    /**
     * Clustering levels. Index 0 holds one cluster per visible POI, and each later index merges
     * the one before it with a doubled radius. createClusterMap replaces the whole list.
     */
    protected List<NSMAClusteredLevel> m_lClusteredMapList;
    /**
     * Base merge radius in meters, overridden by the clusterPOIDistance attribute. Level L merges
     * clusters closer than this times 2^L, so with 1000, level 1 uses 2000 m and level 11 uses
     * 2048000 m.
     */
    protected int DistanceBetweenPoints = 1000;
    /**
     * One marker-to-be on one level: a position, the number of POIs it stands for, and its display
     * text. A cluster with a count of 1 always keeps its POI, because merging is the only path
     * that clears wgmClusterPOI, and merging also raises the count to at least 2.
     */
    protected class NSMACluster {
        public Location llClusterPosition;
        public int iChildClusters;
        public String nsstrTitle = null;
        public String nsstrSubtitle = null;

        /**
         * POI behind a single-point cluster. It is null after a merge, so info-window clicks on
         * merged clusters send nothing.
         */
        public WGoogleMapsPOI wgmClusterPOI;
        /**
         * Map marker, created lazily by refreshClustersDisplay or by the ResourceInThreadObject
         * handler. It is null until then, and again after refreshClusters removes it.
         */
        public com.google.android.gms.maps.model.Marker mMapMarker = null;
        /**
         * Marker ID kept so findClusterWithMarker can map a clicked marker back to this cluster.
         */
        public String nsstrMarkerID;

    }

    /**
     * All clusters of one level; its list is filled only in createClusterMap.
     */
    public class NSMAClusteredLevel {
        public List<NSMACluster> nsmacClusters;
    }

    // Number of clustering levels
    protected static final int ClustersZoomLevels = 12;

    /**
     * Per-level list holder; initWithXMLNode adds a single empty instance of it to
     * m_cmlMapLevelsList.
     */
    class MapClusterList {
        List<WMapCluster> wmclMapClusters;
    }

    class WMapCluster {
        List<WGoogleMapsPOI> ugmItemsList;
    }

    /**
     * Index of the clustering level whose markers are visible. -1 means none, which forces the
     * next refreshClustersDisplay call to redraw.
     */
    protected int m_iDisplayedZoomLevel = -1;
    /**
     * Optional background image for cluster icons, set from the clusterResource attribute.
     */
    protected RImage m_riClusterImage = null;

    /**
     * Container whose generated ID the MapFragment replaces; setHidden hides and shows it.
     */
    protected RelativeLayout m_mkMapView;
    /**
     * Outer layout holding the map container, the touch overlay and the loading indicator; this is
     * the view attached to the parent page.
     */
    protected RelativeLayout m_mkParentMapView;
    /**
     * Transparent layer above the map that sends intercept events to the widget callbacks as a
     * touch starts, moves and ends.
     */
    protected RelativeLayout m_mkMapTouchesOverlay;

    private MapFragment frag;

    /**
     * Null until onMapReady runs.
     */
    protected com.google.android.gms.maps.GoogleMap googleMap;

    /**
     * Set by the zoomToUserLocation attribute, or by showCurrentLocation when no fix is available.
     * The map-ready step or the next location change consumes it.
     */
    protected boolean m_bZoomToUserLocationAfterMapIsLoaded = false;
    /**
     * When set, createClusterMap copies every cluster to each level unchanged, so all levels hold
     * one cluster per visible POI.
     */
    protected boolean m_bDisableClustering = false;

    protected ProgressBar m_pbLoadingIndicator = null;
    /**
     * Localized message passed to the permission request; it stays null if the
     * permissionNotGranted attribute is absent.
     */
    private String permissionNotGrantedText;

    // Loaded pins
    protected List<WGoogleMapsPOI> m_nsmaPOIList = null;
    /**
     * Guards refreshClustersDisplay. It is false while createClusterMap rebuilds the levels, and
     * the ResourceInThreadObject handler sets it true once they are complete.
     */
    protected boolean m_bClustersLoaded = false;

    /**
     * Camera target stored by animateToLocation before the map exists; onMapReady treats 0.0, 0.0
     * as no target.
     */
    protected double m_dZoomToLatitude = 0.0;
    protected double m_dZoomToLongitude = 0.0;

    /**
     * From the spanAuto attribute: after each clustering pass, fit the camera to all visible POIs
     * with a 100-pixel margin.
     */
    protected boolean m_bSpanAuto = false;

    /**
     * Shows the markers of the level that matches the camera zoom, hides those of the others, and
     * creates a level's markers on first display. The level is 13 minus the zoom, clamped at 0:
     * zoom 2 shows level 11 (the coarsest), zoom 10 shows level 3, and zoom 13 or more shows level
     * 0 with one marker per POI. Below zoom 2 the index passes 11 and matches no level, so every
     * existing marker is hidden. Work happens only when the level changes.
     */
    protected void refreshClustersDisplay(int iZoom) {

        if (true == m_bClustersLoaded) {
            // Higher camera zoom shows a finer clustering level
            int iDisplayZoomLevel = 11 - (iZoom - 2);
            if( iDisplayZoomLevel < 0 ) { iDisplayZoomLevel = 0; }
            if( m_iDisplayedZoomLevel != iDisplayZoomLevel ) {
                m_iDisplayedZoomLevel = iDisplayZoomLevel;
                for (int i = 0; i < m_lClusteredMapList.size(); i += 1) {
                    NSMAClusteredLevel nsmaLevel = m_lClusteredMapList.get(i);
                    for (int nsmaClusterIndex = 0; nsmaClusterIndex < nsmaLevel.nsmacClusters.size(); nsmaClusterIndex += 1) {
                        // Existing markers only have their visibility switched. Markers of levels
                        // not yet shown are left uncreated until their level is displayed.
                        if( nsmaLevel.nsmacClusters.get(nsmaClusterIndex).mMapMarker != null ) {
                            nsmaLevel.nsmacClusters.get(nsmaClusterIndex).mMapMarker.setVisible(m_iDisplayedZoomLevel == i);
                        } else {
                            if (i == m_iDisplayedZoomLevel) {
                                // the cluster resource is optional: without it a cluster shows just its count
                                Drawable iconGroup = (m_riClusterImage != null) ? m_riClusterImage.getValue() : null;
                                // A fresh bitmap, 50 density-scaled pixels square, is made for
                                // each marker, so each cluster icon keeps its own count.
                                Bitmap bm = Bitmap.createBitmap((int) (50 * m_cCore.m_fDensityScale), (int) (50 * m_cCore.m_fDensityScale), Bitmap.Config.ARGB_8888);

                                MarkerOptions marker = new MarkerOptions().position(
                                        new LatLng(nsmaLevel.nsmacClusters.get(nsmaClusterIndex).llClusterPosition.getLatitude(),
                                                nsmaLevel.nsmacClusters.get(nsmaClusterIndex).llClusterPosition.getLongitude()));
                                // Clusters of two or more POIs get the drawn count icon. A count
                                // of 1 means the cluster still has its POI, whose own icon is
                                // used.
                                if (nsmaLevel.nsmacClusters.get(nsmaClusterIndex).iChildClusters > 1) {
                                    Canvas canvas = new Canvas(bm);
                                    if (iconGroup != null) {
                                        iconGroup.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                        iconGroup.draw(canvas);
                                    }

                                    Paint textPaint = new Paint();
                                    textPaint.setTextSize(18);
                                    textPaint.setAntiAlias(true);
                                    textPaint.setColor(Color.WHITE);
                                    textPaint.setTextAlign(Paint.Align.CENTER);
                                    int xPos = (canvas.getWidth() / 2);
                                    // Subtracting half of descent plus ascent (ascent is negative)
                                    // puts the text's vertical center at the bitmap's center; the
                                    // extra 10 pixels lift it above that.
                                    int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) - 10;
                                    canvas.drawText(String.format("%d", nsmaLevel.nsmacClusters.get(nsmaClusterIndex).iChildClusters), xPos, yPos, textPaint);

                                    marker.icon(BitmapDescriptorFactory.fromBitmap(bm));
                                } else {

                                    // Default text for single-point markers, replaced just below
                                    // when the cluster carries a title or subtitle.
                                    marker.title("My Spot");

                                    marker.snippet("This is my spot!");

                                    marker.icon(nsmaLevel.nsmacClusters.get(nsmaClusterIndex).wgmClusterPOI.getIcon());

                                }
                                // Merged clusters have null title and subtitle, so their markers
                                // show only the count icon.
                                if (nsmaLevel.nsmacClusters.get(nsmaClusterIndex).nsstrTitle != null) {
                                    marker.title(nsmaLevel.nsmacClusters.get(nsmaClusterIndex).nsstrTitle);
                                }
                                if (nsmaLevel.nsmacClusters.get(nsmaClusterIndex).nsstrSubtitle != null) {
                                    marker.snippet(nsmaLevel.nsmacClusters.get(nsmaClusterIndex).nsstrSubtitle);
                                }

                                // Add marker to the map
                                nsmaLevel.nsmacClusters.get(nsmaClusterIndex).mMapMarker = googleMap.addMarker(marker);
                                // Stored so findClusterWithMarker can match info-window clicks
                                // back to this cluster.
                                nsmaLevel.nsmacClusters.get(nsmaClusterIndex).nsstrMarkerID = nsmaLevel.nsmacClusters.get(nsmaClusterIndex).mMapMarker.getId();


                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search over every level for the cluster whose stored marker ID equals the marker's
     * ID. It returns null when no level holds it, so the caller must check.
     */
    private NSMACluster findClusterWithMarker(com.google.android.gms.maps.model.Marker gPlayMarker) {

        NSMACluster nsmaClusterFound = null;

        for (int i = 0; i < m_lClusteredMapList.size() && nsmaClusterFound == null; i += 1) {
            NSMAClusteredLevel nsmaLevel = m_lClusteredMapList.get(i);
            for (int nsmaClusterIndex = 0; nsmaClusterIndex < nsmaLevel.nsmacClusters.size() && nsmaClusterFound == null; nsmaClusterIndex += 1) {
                if( nsmaLevel != null && nsmaLevel.nsmacClusters != null && nsmaLevel.nsmacClusters.get(nsmaClusterIndex) != null && nsmaLevel.nsmacClusters.get(nsmaClusterIndex).nsstrMarkerID != null &&
                        gPlayMarker != null && gPlayMarker.getId() != null &&
                        nsmaLevel.nsmacClusters.get(nsmaClusterIndex).nsstrMarkerID.equals( gPlayMarker.getId() ) ) {
                    nsmaClusterFound = nsmaLevel.nsmacClusters.get(nsmaClusterIndex);
                }
            }
        }

        return nsmaClusterFound;
    }

    /**
     * Rebuilds clustering after the POI list or hidden states change. It removes every marker,
     * resets the displayed level, shows the loading indicator and reruns createClusterMap on a
     * background thread. It does nothing before the first clustering pass, while
     * m_lClusteredMapList is still null.
     */
    public void refreshClusters() {

        if (m_lClusteredMapList != null) {
            for (int i = 0; i < m_lClusteredMapList.size(); i += 1) {
                NSMAClusteredLevel nsmaLevel = m_lClusteredMapList.get(i);
                for (int nsmaClusterIndex = 0; nsmaClusterIndex < nsmaLevel.nsmacClusters.size(); nsmaClusterIndex += 1) {
                    if( nsmaLevel.nsmacClusters.get(nsmaClusterIndex).mMapMarker != null ) {
                        nsmaLevel.nsmacClusters.get(nsmaClusterIndex).mMapMarker.remove();
                        nsmaLevel.nsmacClusters.get(nsmaClusterIndex).mMapMarker = null;
                    }
                }
            }
            // Without this reset the new levels would not be drawn until the zoom changed, because
            // refreshClustersDisplay skips an unchanged level.
            m_iDisplayedZoomLevel = -1;

            ResourceInThreadObject cResourceInThreadObject = new ResourceInThreadObject();
            showLoadingIndicator();
            cResourceInThreadObject.startDownload();

        }
    }

    /**
     * Two-phase poll run off the UI thread. Once a second it asks the handler whether the map
     * container is in the activity's view hierarchy. After the fragment is placed, it asks once a
     * second for the map until onMapReady has run.
     */
    public class InitializeMapViewInAThread implements Runnable {

        private static final int CHECK_FOR_VALID_VIEW = 1;
        private static final int CHECK_FOR_VALID_MAP = 2;

        private boolean m_bIsReplaceViewIDValid = false;
        private boolean m_bIsMapValid = false;
        private boolean m_bIsMapRequested = false;

        /**
         * A Handler built with no Looper uses the Looper of the thread that creates this object.
         * When that is the UI thread, the fragment and map calls below run there rather than on
         * the polling thread.
         */
        Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int commitMode = message.arg1;
                switch (commitMode) {
                    case CHECK_FOR_VALID_VIEW:
                        // The fragment transaction needs the container's ID to resolve in the
                        // activity, so the fragment is not placed until the view is attached.
                        if(false == m_bIsReplaceViewIDValid) {
                            if(m_cCore.m_Activity.findViewById(m_mkMapView.getId()) != null) {
                                m_bIsReplaceViewIDValid = true;
                                initializeMapView();
                            }
                        }
                        break;
                    case CHECK_FOR_VALID_MAP:
                        // the map is asked for once: a slow answer must not register a second callback
                        if( googleMap == null && !m_bIsMapRequested ) {
                            m_bIsMapRequested = true;

                            frag.getMapAsync( new OnMapReadyCallback() {

                                @Override
                                public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
                                    // GoogleMap is guaranteed to be non-null.

                                    googleMap = map;
                                    addChilds();
                                    onMapIsReady();
                                    // Asks for fine location. The my-location layer is turned on
                                    // only when permission is granted; a refusal does nothing.
                                    PermissionsManager.Companion.requestPermission(
                                            m_cCore.m_Activity,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            permissionNotGrantedText,
                                            () -> {
                                                googleMap.setMyLocationEnabled(true);
                                                return Unit.INSTANCE;
                                            },
                                            () -> Unit.INSTANCE
                                    );

                                    // Ends the second polling loop in run.
                                    m_bIsMapValid = true;

                                    googleMap.setOnMyLocationChangeListener(lLocationChangedListener);
                                    // A camera target set before the map existed wins over the XML
                                    // position. A user-location request goes to
                                    // showCurrentLocation; otherwise the camera animates to the
                                    // stored coordinates at zoom 17.
                                    if (0.0 != m_dZoomToLatitude || 0.0 != m_dZoomToLongitude || true == m_bZoomToUserLocationAfterMapIsLoaded) {
                                        if (true == m_bZoomToUserLocationAfterMapIsLoaded) {
                                            showCurrentLocation();
                                        } else {
                                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(m_dZoomToLatitude, m_dZoomToLongitude), 17));
                                        }
                                    } else {

                                        // Otherwise the first camera position comes from the
                                        // spanLatitude, spanLongitude and optional zoom
                                        // attributes. Without both coordinates the map keeps its
                                        // default camera, and a non-numeric value makes parseFloat
                                        // throw.
                                        String spanLatitude = m_rmResourcesManager.getXMLNodeForAttribute("spanLatitude", m_cxmlNode);
                                        String spanLongitude = m_rmResourcesManager.getXMLNodeForAttribute("spanLongitude", m_cxmlNode);
                                        String zoom = m_rmResourcesManager.getXMLNodeForAttribute("zoom", m_cxmlNode);
                                        if( spanLatitude != null && spanLongitude != null ) {
                                            if( zoom != null ) {
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Float.parseFloat(spanLatitude),
                                                        Float.parseFloat(spanLongitude)), Float.parseFloat(zoom)));
                                            } else {
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Float.parseFloat(spanLatitude),
                                                        Float.parseFloat(spanLongitude))));
                                            }


                                        }
                                    }
                                    // Tapping an info window sends the POI's action ID and widget
                                    // index; merged clusters have no POI, so their taps send
                                    // nothing.
                                    googleMap.setOnInfoWindowClickListener(new com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener() {
                                            @Override
                                            public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {

                                                NSMACluster nsmaCluster = findClusterWithMarker(marker);
                                                if( nsmaCluster != null && nsmaCluster.wgmClusterPOI != null ) {
                                                    sendCallbackEvent(nsmaCluster.wgmClusterPOI.getActionID(), nsmaCluster.wgmClusterPOI.getWidgetIndex(), 0);
                                                }
                                            }
                                        }
                                    );

                                    // First clustering pass; its handler hides this indicator when
                                    // it finishes.
                                    showLoadingIndicator();
                                    ResourceInThreadObject cResourceInThreadObject = new ResourceInThreadObject();
                                    cResourceInThreadObject.startDownload();

                                    // Every camera move re-evaluates the visible level. The zoom
                                    // is truncated, so 12.9 counts as 12.
                                    googleMap.setOnCameraChangeListener(new com.google.android.gms.maps.GoogleMap.OnCameraChangeListener() {
                                        @Override
                                        public void onCameraChange(CameraPosition cp) {
                                            refreshClustersDisplay((int) cp.zoom);
                                        }
                                    });
                                }
                            }

                            );
                        }

                        break;
                }
            }
        };

        /**
         * Low priority, because this thread only sleeps and posts messages.
         */
        public void startDownload() {
            Thread thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start(); // Threaded
        }

        @Override
        public void run() {
            // Each pass sleeps one second, then posts one check; the loop ends once the handler
            // has found the view and placed the fragment.
            while (false == m_bIsReplaceViewIDValid) {
                SystemClock.sleep(1000);
                Message message = new Message();
                message.arg1 = CHECK_FOR_VALID_VIEW;
                progressHandler.sendMessage(message);
            }

            // Keeps asking for the map until onMapReady sets m_bIsMapValid; the handler's
            // m_bIsMapRequested limits this to a single getMapAsync call.
            while( false == m_bIsMapValid ) {
                SystemClock.sleep(1000);
                Message message = new Message();
                message.arg1 = CHECK_FOR_VALID_MAP;
                progressHandler.sendMessage(message);
            }
        }
    }

    /**
     * Runs createClusterMap on a background thread and posts back to its handler. The handler
     * marks the clusters loaded, shows the matching level and hides the loading indicator; it also
     * adds markers that createAllMarkers posts.
     */
    public class ResourceInThreadObject implements Runnable {

        /**
         * Options for one marker plus where its result must be stored: the level and the cluster's
         * index in it.
         */
        class PendingMarker {
            MarkerOptions marker;
            NSMAClusteredLevel nsmaLevel;
            int iStep;
        }

        /**
         * Builds marker options for every cluster of every level and posts each one with code 1 to
         * the handler, which adds it hidden to the map. It must follow createClusterMap.
         * Single-point clusters here get the default azure marker, not the POI icon.
         */
        void createAllMarkers() {
            // the cluster resource is optional: without it a cluster shows just its count
            Drawable iconGroup = (m_riClusterImage != null) ? m_riClusterImage.getValue() : null;
            int iIconSize = (int) (50 * m_cCore.m_fDensityScale);
            // With a cluster image, the bitmap takes the image's intrinsic size; otherwise it is
            // 50 density-scaled pixels square.
            Bitmap bm = Bitmap.createBitmap((iconGroup != null) ? iconGroup.getIntrinsicWidth() : iIconSize,
                    (iconGroup != null) ? iconGroup.getIntrinsicHeight() : iIconSize, Bitmap.Config.ARGB_8888);

            for (int i = 0; i < m_lClusteredMapList.size(); i += 1) {
                NSMAClusteredLevel nsmaLevel = m_lClusteredMapList.get(i);
                for (int nsmaClusterIndex = 0; nsmaClusterIndex < nsmaLevel.nsmacClusters.size(); nsmaClusterIndex += 1) {
                    // Create the marker
                    MarkerOptions marker = new MarkerOptions().position(
                            new LatLng(nsmaLevel.nsmacClusters.get(nsmaClusterIndex).llClusterPosition.getLatitude(),
                                    nsmaLevel.nsmacClusters.get(nsmaClusterIndex).llClusterPosition.getLongitude()));

                    if (nsmaLevel.nsmacClusters.get(nsmaClusterIndex).iChildClusters > 1) {
                        Canvas canvas = new Canvas(bm);
                        if (iconGroup != null) {
                            iconGroup.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            iconGroup.draw(canvas);
                        }

                        Paint textPaint = new Paint();
                        textPaint.setTextSize(18);
                        textPaint.setAntiAlias(true);
                        textPaint.setColor(Color.WHITE);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        int xPos = (canvas.getWidth() / 2);
                        int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) - 10;
                        canvas.drawText(String.format("%d", nsmaLevel.nsmacClusters.get(nsmaClusterIndex).iChildClusters), xPos, yPos, textPaint);

                        marker.icon(BitmapDescriptorFactory.fromBitmap(bm));
                    } else {
                        marker.title("My Spot");

                        marker.snippet("This is my spot!");

                        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                    }
                    if (nsmaLevel.nsmacClusters.get(nsmaClusterIndex).nsstrTitle != null) {
                        marker.title(nsmaLevel.nsmacClusters.get(nsmaClusterIndex).nsstrTitle);
                    }
                    if (nsmaLevel.nsmacClusters.get(nsmaClusterIndex).nsstrSubtitle != null) {
                        marker.snippet(nsmaLevel.nsmacClusters.get(nsmaClusterIndex).nsstrSubtitle);
                    }

                    PendingMarker pm = new PendingMarker();
                    pm.nsmaLevel = nsmaLevel;
                    pm.iStep = nsmaClusterIndex;
                    pm.marker = marker;

                    Message m = new Message();
                    m.arg1 = 1;
                    m.obj = pm;
                    progressHandler.sendMessage(m);
                }
            }

        }

        public void startDownload() {
            Thread thread = new Thread(this);
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start(); // Threaded
        }

        @Override
        public void run() {
            // The merge loop compares each cluster with every cluster already placed on the next
            // level, so the work grows with the square of the cluster count; it runs here, off the
            // UI thread.
            createClusterMap();

            // Code 2 signals that the levels are complete. Posting it after createClusterMap
            // returns means the handler sees finished lists.
            Message m = new Message();
            m.arg1 = 2;
            progressHandler.sendMessage(m);

        }

        /**
         * Handler bound to the Looper of the thread that creates this object. Code 1 adds one
         * pending marker, hidden, and records its ID; code 2 finishes a clustering pass.
         */
        Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // We add to the map the new markers
                if( 1 == msg.arg1 ) {
                    PendingMarker pm = (PendingMarker) msg.obj;
                    pm.nsmaLevel.nsmacClusters.get(pm.iStep).mMapMarker = googleMap.addMarker(pm.marker.visible(false));
                    pm.nsmaLevel.nsmacClusters.get(pm.iStep).nsstrMarkerID = pm.nsmaLevel.nsmacClusters.get(pm.iStep).mMapMarker.getId();
                }
                if( 2 == msg.arg1 ) {
                    m_bClustersLoaded = true;
                    // Uses the current camera zoom, since no camera event may follow the end of
                    // clustering.
                    refreshClustersDisplay( (int) googleMap.getCameraPosition().zoom );
                    if (true == m_bSpanAuto) {
                        panMapToDisplayedPinsWithMargins(100, true);
                    }
                    hideLoadingIndicator();
                }

            }
        };

    }

    /**
     * Builds ClustersZoomLevels levels. Level 0 holds one cluster per POI whose hidden status is
     * false, with count 1 and the POI's title and subtitle. Each level L from 1 takes the clusters
     * of level L-1 in order and merges each one into the first cluster already on level L within
     * DistanceBetweenPoints times 2^L meters, or else copies it. Example with 1000: POIs A and B
     * 1500 m apart stay separate at level 0; at level 1 (2000 m) B joins A, giving count 2, A's
     * position and no title.
     */
    public void createClusterMap() {

        // Cleared first so camera events during the rebuild leave the display untouched.
        m_bClustersLoaded = false;
        m_lClusteredMapList = new LinkedList<NSMAClusteredLevel>();

        // We initialize the first level position with the POIs
        {
            NSMAClusteredLevel nsmaLevel = new NSMAClusteredLevel();
            nsmaLevel.nsmacClusters = new LinkedList<NSMACluster>();

            m_lClusteredMapList.add(nsmaLevel);
            for (int iPOIIndex = 0; iPOIIndex < m_nsmaPOIList.size(); iPOIIndex++) {
                WGoogleMapsPOI cPOI = m_nsmaPOIList.get(iPOIIndex);
                if( false == cPOI.getHiddenStatus()) {
                    NSMACluster nsmaCluster = new NSMACluster();

                    nsmaCluster.iChildClusters = 1;
                    nsmaCluster.wgmClusterPOI = cPOI;
                    // Location with an empty provider name, used only for its coordinates and
                    // distanceTo.
                    nsmaCluster.llClusterPosition = new Location("");
                    nsmaCluster.nsstrTitle = cPOI.getTitle();
                    nsmaCluster.nsstrSubtitle = cPOI.getSubTitle();

                    nsmaCluster.llClusterPosition.setLatitude(cPOI.getGeo().latitude);
                    nsmaCluster.llClusterPosition.setLongitude(cPOI.getGeo().longitude);

                    nsmaLevel.nsmacClusters.add(nsmaCluster);

                }
            }
        }

        for (int iLevel = 1; iLevel < ClustersZoomLevels; iLevel += 1) {
            NSMAClusteredLevel nsmaLevel = new NSMAClusteredLevel();
            nsmaLevel.nsmacClusters = new LinkedList<NSMACluster>();
            if (null != m_lClusteredMapList) {
                m_lClusteredMapList.add(nsmaLevel);

                if (m_lClusteredMapList.size() > (iLevel - 1)) {
                    NSMAClusteredLevel nsmaPreviousLevel = m_lClusteredMapList.get(iLevel - 1);
                    for (int iLevelGpsIndex = 0; iLevelGpsIndex < nsmaPreviousLevel.nsmacClusters.size(); iLevelGpsIndex++) {
                        boolean bAddInNewCluster = false;

                        if (false == m_bDisableClustering) {
                            for (int iClusteredLevelGpsIndex = 0; iClusteredLevelGpsIndex < nsmaLevel.nsmacClusters.size() && false == bAddInNewCluster; iClusteredLevelGpsIndex++) {
                                float distance = nsmaPreviousLevel.nsmacClusters.get(iLevelGpsIndex).llClusterPosition.distanceTo(nsmaLevel.nsmacClusters.get(iClusteredLevelGpsIndex).llClusterPosition);
                                // The radius doubles each level. A merged cluster keeps the
                                // position of the cluster it joined, so positions never move
                                // toward their members.
                                if (distance < DistanceBetweenPoints * (int) Math.pow(2, iLevel)) {
                                    nsmaLevel.nsmacClusters.get(iClusteredLevelGpsIndex).iChildClusters += nsmaPreviousLevel.nsmacClusters.get(iLevelGpsIndex).iChildClusters;

                                    // Close enough to an existing cluster: merge into it instead of creating a new one
                                    bAddInNewCluster = true;
                                    // A merged cluster no longer stands for one POI, so its text
                                    // and POI are cleared; refreshClustersDisplay then draws it
                                    // with the count icon.
                                    nsmaLevel.nsmacClusters.get(iClusteredLevelGpsIndex).nsstrTitle = null;
                                    nsmaLevel.nsmacClusters.get(iClusteredLevelGpsIndex).nsstrSubtitle = null;
                                    nsmaLevel.nsmacClusters.get(iClusteredLevelGpsIndex).wgmClusterPOI = null;

                                }
                            }
                        }
                        if (false == bAddInNewCluster) {
                            NSMACluster ciCopy = new NSMACluster();
                            ciCopy.iChildClusters = nsmaPreviousLevel.nsmacClusters.get(iLevelGpsIndex).iChildClusters;
                            ciCopy.wgmClusterPOI = nsmaPreviousLevel.nsmacClusters.get(iLevelGpsIndex).wgmClusterPOI;
                            ciCopy.nsstrTitle = nsmaPreviousLevel.nsmacClusters.get(iLevelGpsIndex).nsstrTitle;
                            ciCopy.nsstrSubtitle = nsmaPreviousLevel.nsmacClusters.get(iLevelGpsIndex).nsstrSubtitle;
                            // Shares the same Location object with the level below rather than
                            // copying it; no code here changes a position after level 0 sets it.
                            ciCopy.llClusterPosition = nsmaPreviousLevel.nsmacClusters.get(iLevelGpsIndex).llClusterPosition;
                            nsmaLevel.nsmacClusters.add(ciCopy);
                        }
                    }
                }
            }


        }
}

    /**
     * Hook called from onMapReady after addChilds and before the camera is positioned; empty here
     * so subclasses can override it.
     */
    public void onMapIsReady() {

    }

    /**
     * Moves the camera to fit every visible POI of level 0, with iMargins pixels of padding. It
     * does nothing when no POI is visible, since LatLngBounds.Builder.build throws when no point
     * was included. The animated flag is not read, and the move always animates. It needs a
     * finished clustering pass and a ready map.
     */
    public void panMapToDisplayedPinsWithMargins(int iMargins, boolean animated) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        boolean somethingFound = false;
        NSMAClusteredLevel nsmaLevel = m_lClusteredMapList.get(0);
        for (int nsmaClusterIndex = 0; nsmaClusterIndex < nsmaLevel.nsmacClusters.size(); nsmaClusterIndex += 1) {
            NSMACluster nsmaCluster = nsmaLevel.nsmacClusters.get(nsmaClusterIndex);
            if (false == nsmaCluster.wgmClusterPOI.getHiddenStatus()) {
                builder.include(nsmaCluster.wgmClusterPOI.getGeo());
                somethingFound = true;
            }
        }

        if( true == somethingFound ) {
            LatLngBounds bounds = builder.build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, iMargins);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Adds a centered spinner over the map only when none is showing, so repeated calls do not
     * stack spinners.
     */
    public void showLoadingIndicator() {
        if( m_pbLoadingIndicator == null ) {
            m_pbLoadingIndicator = new ProgressBar(m_cCore.getMainContext(), null, android.R.attr.progressBarStyle);
            RelativeLayout.LayoutParams cWidgetMarginRule = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cWidgetMarginRule.addRule(RelativeLayout.CENTER_HORIZONTAL);
            cWidgetMarginRule.addRule(RelativeLayout.CENTER_VERTICAL);
            m_pbLoadingIndicator.setLayoutParams(cWidgetMarginRule);
            m_mkParentMapView.addView(m_pbLoadingIndicator);
        }
    }

    /**
     * Removes the spinner and clears the field, so the next showLoadingIndicator creates a new
     * one.
     */
    public void hideLoadingIndicator() {
        if( m_mkParentMapView != null ) {
            m_mkParentMapView.removeView(m_pbLoadingIndicator);
            m_pbLoadingIndicator = null;
        }
    }

    /**
     * Reads the widget's XML options, then builds the view stack: an outer layout holding the map
     * container with the touch overlay above it. The MapFragment is not created here; addAsChild
     * starts that once the layout is attached to a page.
     */
    @Override
    public Object initWithXMLNode(Element xmlNode, CResourceManager resourcesManager, int iWidgetIndex, InterfaceMaker cMaker) {

        super.initWithXMLNode(xmlNode, resourcesManager, iWidgetIndex, cMaker);

        String nsstrClusterResourceName = m_rmResourcesManager.getXMLNodeForAttribute("clusterResource", xmlNode);
        if( nsstrClusterResourceName != null ) {
            m_riClusterImage = resourcesManager.getImageAttributeValue(nsstrClusterResourceName, m_iWidgetIndex, null, null);
        }

        String nsstrClusterDistance =  m_rmResourcesManager.getXMLNodeForAttribute("clusterPOIDistance", xmlNode);
        if( nsstrClusterDistance != null ) {
            // Base radius in meters; a non-numeric value makes parseInt throw.
            DistanceBetweenPoints = Integer.parseInt(nsstrClusterDistance);
        }

        String nsstrDisableClustering = m_rmResourcesManager.getXMLNodeForAttribute("disableClustering", xmlNode);

        // Options are turned on only for the exact text YES.
        if( nsstrDisableClustering != null && true == nsstrDisableClustering.equals("YES")) {
            m_bDisableClustering = true;
        }

        String nsstrSpanAuto = m_rmResourcesManager.getXMLNodeForAttribute("spanAuto", xmlNode);

        if( nsstrSpanAuto != null && true == nsstrSpanAuto.equals("YES")) {
            m_bSpanAuto = true;
        }

        {
            String zoomToUserLocation = m_rmResourcesManager.getXMLNodeForAttribute("zoomToUserLocation", xmlNode);

            if( zoomToUserLocation != null && true == zoomToUserLocation.equals("YES")) {
                m_bZoomToUserLocationAfterMapIsLoaded = true;
            }

            String permissionNotGranted = m_rmResourcesManager.getXMLNodeForAttribute("permissionNotGranted", xmlNode);
            if(permissionNotGranted != null) {
                RStringLocalized stringLocalized = (RStringLocalized) resourcesManager.getResource(permissionNotGranted);
                // The cast assumes the named resource is a localized string.
                permissionNotGrantedText = stringLocalized.getValue();
            }
        }

        m_nsmaPOIList = new LinkedList<WGoogleMapsPOI>();

        // Initializes the Maps SDK with the latest renderer before any MapFragment is created.
        MapsInitializer.initialize(m_cCore.getMainContext(), MapsInitializer.Renderer.LATEST, null);
        // Create the parent layout

        m_mkParentMapView = new RelativeLayout(m_cCore.getMainContext());
        m_mkParentMapView.setLayoutParams( HWidget.parseRelativeLayoutParams(xmlNode, cMaker, m_iwParentWidget ) );
        // put a map view in the layout

        m_mkMapView = new RelativeLayout(m_cCore.getMainContext());
        // The generated ID lets the fragment transaction target this container and lets the
        // polling thread find it.
        m_mkMapView.setId(View.generateViewId());
        m_mkMapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        m_mkParentMapView.addView(m_mkMapView);

        m_mkMapTouchesOverlay = new RelativeLayout(m_cCore.getMainContext());
        m_mkMapTouchesOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Added after the map container, so it sits on top and receives touches first.
        m_mkParentMapView.addView(m_mkMapTouchesOverlay);

        // Down and move send the disallow-intercept event and return false, leaving the event to
        // the map below. Up sends the allow-intercept event and returns true.
        m_mkMapTouchesOverlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                WUITableView tv = (WUITableView) m_cCore.getWidget("IDTVDashboard");
                int eventaction = event.getAction();
                switch (eventaction) {
                    case MotionEvent.ACTION_DOWN:
                        sendCallbackEvent(getID(), 0, SUBITEM_MAP_DISSALLOWINTERCEPTTOUCH);
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        sendCallbackEvent(getID(), 0, SUBITEM_MAP_DISSALLOWINTERCEPTTOUCH);
                        // finger moves on the screen
                        return false;

                    case MotionEvent.ACTION_UP:
                        sendCallbackEvent(getID(), 0, SUBITEM_MAP_ALLOWINTERCEPTTOUCH);
                        return true;

                    default: {
                        return true;
                    }

                }
            }
        });

        // Starts the level list with one empty entry.
        m_cmlMapLevelsList = new LinkedList<MapClusterList>();
        MapClusterList ciMapClusterList;
        ciMapClusterList = new MapClusterList();
        ciMapClusterList.wmclMapClusters = new LinkedList<WMapCluster>();
        m_cmlMapLevelsList.add(ciMapClusterList);

        // The spinner stays until the first clustering pass ends.
        showLoadingIndicator();

        return this;

    }

    /**
     * Puts a new MapFragment into the container by ID. commitAllowingStateLoss lets the commit go
     * ahead even after the activity has saved its state. The polling handler calls this once the
     * container is attached.
     */
    public void initializeMapView() {
        frag = MapFragment.newInstance();

                m_cCore.m_Activity.getFragmentManager().beginTransaction().
                        replace(m_mkMapView.getId(), frag)
                        .commitAllowingStateLoss();

    }

    /**
     * Hides only the map container. INVISIBLE keeps its layout space, and the overlay and
     * indicator are left as they are.
     */
    public void setHidden(boolean bBoolean) {


        if( true == bBoolean ) {
            m_mkMapView.setVisibility(View.INVISIBLE);
        } else {
            m_mkMapView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Creates a widget for each XML child element of this map's node through the core factory and
     * attaches it to this map; the factory may return null, and such children are skipped.
     */
    public void addChilds() {
        {
            Element listElement;
            List xmlElemList;

                IWidget cChildWidget;
                xmlElemList = m_cxmlNode.elements();
                for (int i = 0; i < xmlElemList.size(); i++) {
                    listElement = (Element) xmlElemList.get(i);
                    cChildWidget = m_cCore.createFromXMLNode(listElement, m_iWidgetIndex, this);
                    if (cChildWidget != null) {
                        cChildWidget.addAsChild(this);
                        m_nsmaChildWidgets.add(cChildWidget);

                    }

                }

        }

    }

    /**
     * Attaches the outer layout to a navigation page or a plain view and starts the map set-up
     * thread. Any other parent type gets neither, so the map never loads under it.
     */
    @Override
    public void addAsChild(IWidget cnswObjectsLeaf) {

        super.addAsChild(cnswObjectsLeaf);

        if( cnswObjectsLeaf.getClassName().equals("WUINavigationControllerPage")) {
            WUINavigationControllerPage cLeafPage;
            cLeafPage = (WUINavigationControllerPage) cnswObjectsLeaf;
            cLeafPage.getView().addView(m_mkParentMapView);
            InitializeMapViewInAThread cInitializeMapViewInAThread = new InitializeMapViewInAThread();
            cInitializeMapViewInAThread.startDownload();
        }
        if( cnswObjectsLeaf.getClassName().equals("WUIView")) {
            WUIView cLeafPage;
            cLeafPage = (WUIView) cnswObjectsLeaf;
            cLeafPage.getView().addView(m_mkParentMapView);
            InitializeMapViewInAThread cInitializeMapViewInAThread = new InitializeMapViewInAThread();
            cInitializeMapViewInAThread.startDownload();
        }

    }

    @Override
    public void addSubItem(IWidget cnswObjects) {

        // Keeps only POI children; createClusterMap reads the list on the next clustering pass.
        if( true == cnswObjects.getClassName().equals("WGoogleMapsPOI")) {
            m_nsmaPOIList.add((WGoogleMapsPOI) cnswObjects);
        }

    }
    /**
     * The first location fix after a zoom-to-user request moves the camera to it at zoom 13 and
     * clears the request. Later fixes only send the location-updated event.
     */
    GoogleMap.OnMyLocationChangeListener lLocationChangedListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            if( true == m_bZoomToUserLocationAfterMapIsLoaded ) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
                m_bZoomToUserLocationAfterMapIsLoaded = false;
            } else {
                sendCallbackEvent(getID(), 0, SUBITEM_ACTION_GPS_USERLOCATION_UPDATED);
            }
        }
    };

    /**
     * Returns the platform's last known fix. It returns null when the map is not ready or when
     * neither fine nor coarse location permission is granted. The provider is chosen with an empty
     * Criteria and enabledOnly false, so it may be a disabled provider.
     */
    private Location getLastKnownLocation() {
        Location cLocation = null;
        if( googleMap != null ) {
            LocationManager locationManager = (LocationManager) m_cCore.m_Activity.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            if (ActivityCompat.checkSelfPermission(m_cCore.m_Activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(m_cCore.m_Activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // No location permission granted
                return null;
            }
            cLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
        }
        return cLocation;
    }

    public boolean isCurrentUserLocationKnown() {
        if ( getLastKnownLocation() != null) {
            return true;
        }

        return false;

    }

    /**
     * Returns 0 when no fix is known, which cannot be told apart from a real 0; check
     * isCurrentUserLocationKnown first.
     */
    public double getCurrentUserLocationLatitude() {
        double latitude = 0;
        Location cLocation = getLastKnownLocation();
        if ( cLocation != null) {
            latitude = cLocation.getLatitude();
        }
        return latitude;
    }

    public double getCurrentUserLocationLongitude() {
        double longitude = 0;
        Location cLocation = getLastKnownLocation();
        if ( cLocation != null) {
            longitude = cLocation.getLongitude();
        }
        return longitude;
    }

    /**
     * Animates to the last known fix at zoom 13 when both the map and a fix exist. Otherwise it
     * sets the zoom-to-user flag, which onMapReady or the next location change then acts on.
     */
    public void showCurrentLocation() {

        if( googleMap != null ) {
            Location cLocation  = getLastKnownLocation();
            if(cLocation != null ) {
                animateToLocation(cLocation.getLatitude(), cLocation.getLongitude(), 13);
            } else {
                m_bZoomToUserLocationAfterMapIsLoaded = true;
            }
        } else {
            m_bZoomToUserLocationAfterMapIsLoaded = true;
        }

    }

    /**
     * Clears any pending zoom-to-user request, so this target wins. Before the map exists only the
     * coordinates are kept, and onMapReady then zooms to 17 rather than to this zoom. A target of
     * exactly 0.0, 0.0 is treated as no target.
     */
    public void animateToLocation(double latitude, double longitude, float zoom) {

        m_bZoomToUserLocationAfterMapIsLoaded = false;

        if( googleMap != null ) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
        } else {
            m_dZoomToLatitude = latitude;
            m_dZoomToLongitude = longitude;
        }

    }

    /**
     * Maps 1 to satellite and 2 to normal; other values do nothing. It needs the map to be ready,
     * since googleMap is used without a null check.
     */
    public void setMapType(int mapType) {

        switch(mapType) {
            case 1:
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;

            case 2:
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                break;

            default:

                break;

        }
    }

    /**
     * Listener notified through POILoadedFromThread.
     */
    public interface IOnItemsAreLoadedCallback {
        void itemsAreLoaded();
    }

    IOnItemsAreLoadedCallback m_ipcItemsAreLoadedCallback = null;

    public void setOnItemsAreLoadedListener(IOnItemsAreLoadedCallback ipcItemsAreLoadedCallback) {
        m_ipcItemsAreLoadedCallback = ipcItemsAreLoadedCallback;
    }

    /**
     * Linear scan of m_nsmaPOIList, hidden POIs included, for the POI nearest the user's current
     * location. It returns -1 when there is no location, the list is empty or its first entry is
     * null. Ties keep the lower index, since only a strictly smaller distance replaces the best.
     */
    public int getClosestPOIIndex() {
        CUserLocation cUserLocation = new CUserLocation(m_cCore.getMainContext(), null, 50000, 100);

        cUserLocation.disableLocationUpdating();

        Location userLocation = cUserLocation.getCurrentLocation();
        int iPOIIndex = -1;
        if (userLocation != null && m_nsmaPOIList.size() > 0) {
            WGoogleMapsPOI cPOIClosest = m_nsmaPOIList.get(0);
            if( cPOIClosest != null ) {
                Location cPOIClosestLocation = new Location("POI");
                cPOIClosestLocation.setLatitude(cPOIClosest.getGeo().latitude);
                cPOIClosestLocation.setLongitude(cPOIClosest.getGeo().longitude);
                iPOIIndex = 0;
                double minDistance = userLocation.distanceTo(cPOIClosestLocation);
                for (int i = 1; i < m_nsmaPOIList.size(); i++) {
                    WGoogleMapsPOI cPOI = m_nsmaPOIList.get(i);
                    if( cPOI != null ) {
                        Location cNewLocation = new Location("POI");
                        cNewLocation.setLatitude(cPOI.getGeo().latitude);
                        cNewLocation.setLongitude(cPOI.getGeo().longitude);
                        double distance = userLocation.distanceTo(cNewLocation);
                        if( distance < minDistance ) {
                            iPOIIndex = i;
                            minDistance = distance;
                        }
                    }
                }
            }
        }
        return iPOIIndex;
    }

    /**
     * Forwards to the registered items-loaded listener if one is set; callers decide when loading
     * is complete.
     */
    public void POILoadedFromThread() {
        if( m_ipcItemsAreLoadedCallback != null ) {
            m_ipcItemsAreLoadedCallback.itemsAreLoaded();
        }
    }

    @Override
    public String getClassName() {
        // Type name that widgets compare as a string, as addAsChild and addSubItem do here.
        return "WGoogleMaps";
    }

    /**
     * Returns the outer layout, not the map container, so callers get the overlay and indicator
     * with it.
     */
    public RelativeLayout getMapView() {
        return m_mkParentMapView;
    }

    /**
     * Null until onMapReady runs.
     */
    public GoogleMap getGoogleMap() {
        return googleMap;
    }
}
