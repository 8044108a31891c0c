/*
 * Extends the Google Maps MapView into a map screen. It places category markers for places, marks
 * route endpoints and location history, draws polylines and rotated AR markers, and overlays its
 * own callout view in the host fragment's layout. Touches pass through dispatchTouchEvent to the
 * map, then to a gesture detector, then to onTouchEvent, and come out as pan, zoom, click and
 * long-press events on one OnMapEventListener. Markers from the addMarker methods and
 * animateMarker are kept in the markers list, each paired with a MarkerExtra; callout lookup, the
 * selected place and the route-guidance index all read that list. Several methods set the map's
 * single camera-change listener, each replacing the last.
 */
package jp.minodex.core.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.google.component.Note;
import jp.minodex.core.json.google.component.Person;
import jp.minodex.core.json.google.response.DirectionsResponse;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.json.minodex.PlaceResponse;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.fragment.PlaceFragment;
import jp.minodex.guide.fragment.PlaceMapFragment;
import jp.minodex.guide.fragment.RouteFragment;
import jp.jcdata.tvm1.R;

/**
 * Acts as its own GestureDetector listener, so scroll and long-press gestures seen in
 * dispatchTouchEvent come back here as onScroll and onLongPress.
 */
public class CoreMapView extends MapView implements GestureDetector.OnGestureListener{

    /**
     * Zoom used by initializeMap(LatLng) when there are no markers to fit, so the camera just
     * centres on the given point.
     */
    private static float INITIAL_MAP_ZOOM_LEVEL = 14.0f;

    /**
     * Reports every camera move as a pan; addMarkers(Person) installs it after fitting the camera,
     * and any later setOnCameraChangeListener call replaces it.
     */
    private GoogleMap.OnCameraChangeListener defaultCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            if (listener != null) {
                Log.e(AppUtil.getTag(), "Dispatch #onPan().");
                listener.onPan();
            }
        }
    };

    /**
     * Called once when animateMarker's bounce reaches its end position.
     */
    public interface OnMarkerAnimationListener {
        void onDone();
    }

    /**
     * The four events are raised from different sources: onPan from a moved camera on finger
     * release, from onScroll and from defaultCameraChangeListener; onZoom from dispatchDraw;
     * onClick from a release with an unmoved camera; onLongPress from the gesture detector.
     */
    public interface OnMapEventListener
    {
        public void onPan();

        public void onZoom();

        public void onClick();

        public void onLongPress();
    }

    private GestureDetector gestureDetector;
    private Fragment fragment;
    private OnMapEventListener listener;
    /**
     * Camera target recorded at the previous ACTION_UP; onTouchEvent compares against it to tell a
     * pan from a click, and it stays null until the first release.
     */
    private LatLng oldCenterLatLng;
    /**
     * Starts at -1, which no camera zoom equals, so the first draw after construction always
     * reports onZoom.
     */
    private float oldZoomLevel = -1;

    private TileOverlay tileOverlay;
    private TileImageProvider tileImageProvider;
    /**
     * Insertion order matters: indexForRouteGuidanceMarker is a position in this list.
     * clearMarkers replaces the list with a new one rather than emptying it.
     */
    private List<Pair<Marker, MarkerExtra>> markers;
    /**
     * Callout view currently shown over the map; popupCallout assigns it only after the first
     * layout pass, and clearCallout removes it and sets it back to null.
     */
    private LinearLayout callout;
    /**
     * Place whose callout is open; clearCallout resets it to null, so setSelectedPlace must come
     * after any call that clears the callout for presentSelectedCallout to find it.
     */
    private Place selectedPlace;
    /**
     * Holds the last camera update built by the marker and route methods; each of them overwrites
     * it before moving the camera.
     */
    private CameraUpdate cameraUpdate;
    private OnMarkerAnimationListener markerAnimationListener;
    private Marker arHomeArrow;
    private Marker arIndicator;
    /**
     * Last fix reported by the map's own my-location layer, set in the listener installed by
     * initializeMap(LatLng); null until the first fix.
     */
    private Location userLocation;
    /**
     * Obtained in setFragment; initializeMap(LatLng) reads its size for the explicit-size bounds
     * fallback.
     */
    private Display display;

    /**
     * Position in markers of the travel marker added by addRouteGuidance; -1 until that method
     * runs.
     */
    private int indexForRouteGuidanceMarker = -1;
    private List<Polyline> polylines;

    /**
     * Main-thread handler used to delay the callout in addMarker(Place).
     */
    private Handler handler = new Handler();
    private String tileMode = AppConfig.MAP_TILE_MODE_DEV;

    /**
     * Route-guidance sheet added over the activity's content view; hideRouteGuidanceActionSheet
     * removes it and sets this to null.
     */
    LinearLayout actionSheet;
    
    public CoreMapView(Context context) {
        super(context);
        commonSetup(context);
    }

    public CoreMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonSetup(context);
    }

    public CoreMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonSetup(context);
    }

    public CoreMapView(Context context, GoogleMapOptions options) {
        super(context, options);
        commonSetup(context);
    }

    /**
     * Shared by all four constructors. The gesture detector gets this view as its listener, and
     * the markers and polylines lists are replaced, never nulled, by the clear methods afterwards.
     */
    private void commonSetup(Context context)
    {
        gestureDetector = new GestureDetector(this);
        initializeMap();
        
        // initialize markers array
        markers = new ArrayList<Pair<Marker, MarkerExtra>>();

        // initialize polylines
        polylines = new ArrayList<Polyline>();
    }

    /**
     * Centres on CoreLocationManager's position when it has one; otherwise passes null, which
     * still configures the map but leaves the camera where it is.
     */
    public void initializeMap()
    {
        if (getMap() != null)
        {
            if (CoreLocationManager.getInstance().hasLocation())
            {
                LatLng currentLocation = new LatLng(
                    CoreLocationManager.getInstance().getLocation().getLatitude(),
                    CoreLocationManager.getInstance().getLocation().getLongitude());
                initializeMap(currentLocation);
            }
            else
            {
                initializeMap(null);
            }
        }
    }

    public String getTileMode() {
        return tileMode;
    }

    /**
     * Swaps the tile layer: the existing overlay is removed first, so at most one
     * TileImageProvider overlay from this method is on the map. Needs a non-null map and mode.
     */
    public void setTileMode(String tileMode)
    {
        this.tileMode = tileMode;

        if (tileOverlay != null) {
            tileOverlay.remove();
        }
        // DEV mode builds the provider with "std" and marks it not visible. Any other mode passes
        // the mode string itself and marks it visible. The overlay is added as visible in both
        // cases.
        if (this.tileMode.equals(AppConfig.MAP_TILE_MODE_DEV)) {
            tileImageProvider = new TileImageProvider(getContext(), 256, 256, "map", "std");
            tileImageProvider.setVisible(false);
            tileOverlay = getMap().addTileOverlay(new TileOverlayOptions().visible(true).tileProvider(tileImageProvider));
        } else {
            tileImageProvider = new TileImageProvider(getContext(), 256, 256, "map", this.tileMode);
            tileImageProvider.setVisible(true);
            tileOverlay = getMap().addTileOverlay(new TileOverlayOptions().visible(true).tileProvider(tileImageProvider));
        }
    }

    /**
     * Configures UI settings and listeners, then moves the camera only when a centre is given: it
     * fits the existing markers if there are any, otherwise it centres on that point at
     * INITIAL_MAP_ZOOM_LEVEL.
     */
    public void initializeMap(LatLng center)
    {
        if (getMap() != null)
        {
            /** default map layer */
            if (AppConfig.getInstance().getMainActivity() == null || !AppConfig.getInstance().getMainActivity().isNetworkConnected()) {
                // With no main activity or no network connection, the layer falls back to the
                // GSI_STD tile mode before anything else is set.
                setTileMode(AppConfig.MAP_TILE_MODE_GSI_STD);
            }

            getMap().getUiSettings().setZoomControlsEnabled(false);

            getMap().getUiSettings().setMyLocationButtonEnabled(false);
            // All gestures start disabled; setGestureEnabled(true) has to be called for the user
            // to pan or zoom.
            getMap().getUiSettings().setAllGesturesEnabled(false);

            // The blue-dot layer is switched on only once the map has finished loading.
            getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    getMap().setMyLocationEnabled(true);
                }
            });
            // Returning true consumes the tap, so the map shows no info window and does not
            // recentre until setOnMarkerClickEnabled installs a listener that opens the custom
            // callout.
            getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });

            // Keeps both this view and CoreLocationManager updated with the map's own position
            // fix.
            getMap().setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    userLocation = location;
                    CoreLocationManager.getInstance().setMapViewLocation(userLocation);
                }
            });

            if (center != null)
            {
                // When markers are present, their positions decide the camera and the centre
                // argument is ignored beyond being non-null.
                if (markers.size() > 0)
                {
                    // マーカーが登録されている場合はそれに従う
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Pair<Marker, MarkerExtra> marker : markers) {
                        builder.include(marker.first.getPosition());
                    }
                    
                    // zoom level set
                    Log.e(AppUtil.getTag(), display.getWidth() + ", " + display.getHeight());
                    // The padding-only form of newLatLngBounds needs the map to have been laid out
                    // and throws otherwise. The catch retries with the display's full width and
                    // height, with the same 50-pixel padding.
                    try {
                        getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                    } catch(Exception e) {
                        getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                            display.getWidth(), display.getHeight(), 50));
                    }
                }
                else
                {
                    getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(center, INITIAL_MAP_ZOOM_LEVEL));
                }
            }
        }
    }

    /**
     * Replaces the click listener from initializeMap. The tap is always consumed; when enabled is
     * true it opens the custom callout through presentCallout.
     */
    public void setOnMarkerClickEnabled(final boolean enabled)
    {
        if (getMap() != null)
        {
            getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (enabled) presentCallout(marker);
                    return true;
                }
            });
        }
    }

    public void setGestureEnabled(boolean enabled)
    {
        if (getMap() != null)
        {
            getMap().getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    /**
     * Projects the view's middle pixel back to a coordinate. For a 1080×1920 view the point is
     * (540, 960). Needs a non-null map.
     */
    public LatLng getCenterLatLng()
    {
        int width  = getWidth();
        int height = getHeight();
        Point point = new Point(width/2, height/2);

        LatLng center = getMap().getProjection().fromScreenLocation(point);
        return center;
    }

    /**
     * Returns the live list. After clearMarkers a previously returned reference still holds the
     * old, removed markers.
     */
    public List<Pair<Marker, MarkerExtra>> getMarkers()
    {
        return markers;
    }

    public void setMarkerAnimationListener(OnMarkerAnimationListener listener)
    {
        this.markerAnimationListener = listener;
    }

    public Location getUserLocation()
    {
        return userLocation;
    }

    public LatLng getUserLatLng()
    {
        return userLocation == null ? null : new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
    }

    public void setListener(OnMapEventListener listener)
    {
        this.listener = listener;
    }

    /**
     * The map handles the event first, then the gesture detector sees it. Then any open callout is
     * dismissed, on every touch event including moves. onTouchEvent's answer, always true, is what
     * the parent gets.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // Dismisses the callout and the selected place on every touch, so a tap on another marker
        // starts from a clean state before presentCallout runs.
        clearCallout();
        return onTouchEvent(ev);
    }

    /**
     * Only ACTION_UP is acted on: the camera target is compared with the one stored at the
     * previous release to choose between onPan and onClick.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            if (getMap() != null)
            {
                LatLng currentCenter = getMap().getCameraPosition().target;

                // Reported as a pan only when both latitude and longitude differ from the last
                // release. Otherwise, including the very first release when oldCenterLatLng is
                // null, it is reported as a click.
                if (oldCenterLatLng != null &&
                    oldCenterLatLng.latitude != currentCenter.latitude &&
                    oldCenterLatLng.longitude != currentCenter.longitude)
                {
                    if (listener != null) listener.onPan();
                }
                else
                {
                    if (listener != null) listener.onClick();
                }
                // Stored after dispatch so the next release compares against this release's camera
                // target.
                oldCenterLatLng = getMap().getCameraPosition().target;
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        }
        return true;
    }

    /**
     * Zoom changes are detected by polling on each draw. If the previous draw saw zoom 14.0 and
     * this one sees 15.0, onZoom fires once and 15.0 becomes the new reference.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (getMap() != null)
        {
            if (getMap().getCameraPosition().zoom != oldZoomLevel)
            {
                if (listener != null) listener.onZoom();
            }
            oldZoomLevel = getMap().getCameraPosition().zoom;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The tap's release reaches onTouchEvent, which reports it as onClick.
        return true;
    }

    /**
     * Fires onPan for each scroll step, so listeners may get many pans per drag plus one more from
     * onTouchEvent on release. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (listener != null) listener.onPan();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (listener != null) listener.onLongPress();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void changeMapProviderType()
    {
    }

    /**
     * Hides each info window before removing the marker, then starts a fresh list; an empty list
     * is left as is.
     */
    public void clearMarkers()
    {
        if (markers.size() >= 1)
        {
            for(Pair<Marker, MarkerExtra> pair : markers)
            {
                pair.first.hideInfoWindow();
                pair.first.remove();
            }

            markers = new ArrayList<Pair<Marker, MarkerExtra>>();
        }
    }

    /**
     * Adds a green marker at the second terminal point, titled as the current location, and a red
     * one at the first, titled with targetExtra's title. Existing markers are kept. Reads strings
     * from the fragment, so setFragment must have run.
     */
    public void addMarkers(DirectionsResponse directions, MarkerExtra targetExtra)
    {
        // マーカーを追加
        Pair<LatLng, LatLng> terminalPoints = directions.getTerminalPoints();

        // ユーザーのいる場所「緑」のマーカーを立てる
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_shelter_pin_green);
        addMarker(terminalPoints.second, fragment.getString(R.string.map_route_guidance_current_location_title), null, icon, null);

        // 終点「赤」のマーカーを立てる
        icon = BitmapDescriptorFactory.fromResource(R.drawable.map_shelter_pin_red);
        addMarker(terminalPoints.first, targetExtra.getTitle(), null, icon, null);

        // 始点と終点が中央になるように動かす
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng point : directions.getPolylinePoints())
        {
            builder.include(point);
        }

        // Fits the camera to every polyline point with 50-pixel padding;
        // LatLngBounds.Builder.build throws when no point was included.
        cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
        getMap().moveCamera(cameraUpdate);
    }

    /**
     * Rebuilds the place markers from scratch and defers the camera fit to the next camera change.
     * A null placeResponse leaves the map cleared with no camera listener set.
     */
    public void addMarkers(PlaceResponse placeResponse, List<Filter> filters, double baseLevel, final LatLng userLatLng)
    {
        clearMarkers();
        clearCallout();

        LatLng centerLatLng = userLatLng;
        if (centerLatLng == null) centerLatLng = getCenterLatLng();
        
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int count = 0;

        if (placeResponse != null)
        {
            for (Place place : placeResponse.getPlaces())
            {
                boolean visible = false;
                // A place is shown only if a filter with the same key as its annotation image
                // exists and is on. Places matching no filter stay hidden, and the first matching
                // filter decides.
                for (Filter filter : filters)
                {
                    if (place.getAnnotationImage().equals(filter.getKey()))
                    {
                        visible = filter.isOn();
                        break;
                    }
                }

                if (!visible) continue;

                String image = "";
                // Splits the camel-case annotation name into words and joins them in lower case
                // with underscores. "ShelterPin" splits into "Shelter" and "Pin" and becomes
                // "shelter_pin_"; a run of capitals stays whole, so "HTMLParser" gives
                // "html_parser_".
                for (String key : place.getAnnotationImage().split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])")) {
                    image += key.toLowerCase(Locale.getDefault()) + "_";
                }

                // Drops the trailing underscore left by the loop, so "shelter_pin_" becomes
                // "shelter_pin" and the resource name is "drawable/map_shelter_pin".
                image = image.substring(0, image.length() -1);

                String imageFile = "drawable/map_" + image;

                // 基準の標高より6メートルを超えて高い場合は「_high」のアイコン
                if (place.getAltitude() != null && Double.valueOf(place.getAltitude()) > baseLevel + 6) {
                    imageFile = "drawable/map_" + image + "_high";
                }

                // getIdentifier looks the drawable up by name at run time and returns 0 when no
                // resource of that name exists.
                int imageId = getResources().getIdentifier(imageFile, null, getContext().getPackageName());
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(imageId);
                LatLng position = new LatLng(Double.valueOf(place.getLatitude()), Double.valueOf(place.getLongitude()));

                // The address is the default snippet; a place with an altitude shows the localized
                // altitude caption and the value in metres instead. With altitude "17" and
                // baseLevel 10, 17 > 16, so the "_high" icon is also chosen.
                String snipet = place.getAddress();
                if (place.getAltitude() != null) {
                    snipet = fragment.getString(R.string.place_caption_for_level_altitude) + place.getAltitude() + "m";
                }

                addMarker(position, place.getTitle(), snipet, icon, place);

                // LatLngBoundsの作成用
                builder.include(position);

                count ++;
            }

            // 避難所がない場合はユーザーのいる場所を含める
            if (CoreLocationManager.getInstance().hasLocation() && placeResponse.getPlaces().size() <= 0)
            {
                // The user's position is added only when the response holds no places at all. If
                // places exist but every one is filtered out, count stays 0 and the camera is not
                // moved.
                builder.include(new LatLng(
                        CoreLocationManager.getInstance().getLocation().getLatitude(),
                        CoreLocationManager.getInstance().getLocation().getLongitude()));
                count ++;
            }

            if (getMap() != null)
            {
                final int finalCount = count;
                // One-shot trigger: the listener removes itself before moving, so the bounds fit
                // runs on the first camera change after this call. A later
                // setOnCameraChangeListener call before that change cancels it.
                getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        getMap().setOnCameraChangeListener(null);

                        if (finalCount > 0)
                        {
                            getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                        }
                    }
                });
            }
        }
    }

    /**
     * Same marker rebuild as the overload above, but without the null check on placeResponse. It
     * also clears the camera listener only after the bounds move.
     */
    public void addMarkers(PlaceResponse placeResponse, List<Filter> filters, double baseLevel)
    {
        clearMarkers();
        clearCallout();

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int count = 0;

        // placeResponse must not be null here; its places are read directly.
        for (Place place : placeResponse.getPlaces())
        {
            boolean visible = false;
            for (Filter filter : filters)
            {
                if (place.getAnnotationImage().equals(filter.getKey()))
                {
                    visible = filter.isOn();
                    break;
                }
            }

            if (!visible) continue;

            String image = "";
            for (String key : place.getAnnotationImage().split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])")) {
                image += key.toLowerCase(Locale.getDefault()) + "_";
            }

            image = image.substring(0, image.length() -1);

            String imageFile = "drawable/map_" + image;

            // 基準の標高より6メートルを超えて高い場合は「_high」のアイコン
            if (place.getAltitude() != null && Double.valueOf(place.getAltitude()) > baseLevel + 6) {
                imageFile = "drawable/map_" + image + "_high";
            }

            int imageId = getResources().getIdentifier(imageFile, null, getContext().getPackageName());
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(imageId);
            LatLng position = new LatLng(Double.valueOf(place.getLatitude()), Double.valueOf(place.getLongitude()));

            String snipet = place.getAddress();
            if (place.getAltitude() != null) {
                snipet = fragment.getString(R.string.place_caption_for_level_altitude) + place.getAltitude() + "m";
            }

            addMarker(position, place.getTitle(), snipet, icon, place);

            // LatLngBoundsの作成用
            builder.include(position);

            count ++;
        }

        // 避難所がない場合はユーザーのいる場所を含める
        if (CoreLocationManager.getInstance().hasLocation() && placeResponse.getPlaces().size() <= 0)
        {
            builder.include(new LatLng(
                    CoreLocationManager.getInstance().getLocation().getLatitude(),
                    CoreLocationManager.getInstance().getLocation().getLongitude()));
            count ++;
        }

        if (getMap() != null)
        {
            final int finalCount = count;
            // Fits the camera to the collected points at most once; the listener is cleared after
            // the move whether or not there was anything to fit.
            getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // 範囲に含める地点がない場合は移動しない
                    if (finalCount > 0)
                    {
                        getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                    }
                    getMap().setOnCameraChangeListener(null);
                }
            });
        }
    }

    /**
     * Shows a single place without clearing existing markers. It zooms to 17 on it and opens its
     * callout half a second later. A place without an annotation image gets the red shelter pin.
     */
    public void addMarker(Place place)
    {
        String image = "";

        // Unlike addMarkers, there is no altitude-based "_high" icon here, though the altitude
        // still replaces the address in the snippet.
        if (place.getAnnotationImage() != null) {
            for (String key : place.getAnnotationImage().split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])")) {
                image += key.toLowerCase(Locale.getDefault()) + "_";
            }

            image = image.substring(0, image.length() -1);
        } else
        {
            image = "shelter_pin_red";
        }

        String imageFile = "drawable/map_" + image;

        int imageId = getResources().getIdentifier(imageFile, null, getContext().getPackageName());
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(imageId);

        LatLng position = new LatLng(Double.valueOf(place.getLatitude()), Double.valueOf(place.getLongitude()));
        String snipet = place.getAddress();
        if (place.getAltitude() != null)
        {
            snipet = fragment.getString(R.string.place_caption_for_level_altitude) + place.getAltitude() + "m";
        }
        final Marker marker = addMarker(position, place.getTitle(), snipet, icon, place);

        cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 17);
        getMap().moveCamera(cameraUpdate);

        // The delay lets the camera move from the line above take effect before presentCallout
        // animates from it; presentCallout does nothing for a marker whose MarkerExtra has no
        // callout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presentCallout(marker);
            }
        }, 500);
    }

    /**
     * Adds an untitled marker with no place and centres on it at zoom 17.
     */
    public void addMarker(LatLng position, BitmapDescriptor icon)
    {
        addMarker(position, null, null, icon, null);

        cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 17);
        getMap().moveCamera(cameraUpdate);
    }

    private Marker addMarker(LatLng position, String title, String snipet, BitmapDescriptor icon, Place place)
    {
        return addMarker(position, title, snipet, icon, place, null);
    }

    /**
     * Returns null and adds nothing when position is null. Otherwise it builds the options from
     * the non-null arguments and records the same values in a MarkerExtra so the callout can show
     * them later.
     */
    private Marker addMarker(LatLng position, String title, String snipet, BitmapDescriptor icon, Place place, Pair<Float, Float> anchor)
    {
        Marker marker = null;

        if (position == null)
        {
            return marker;
        }

        MarkerOptions options = new MarkerOptions();
        options.position(position);

        if (title != null)
        {
            options.title(title);
        }

        if (snipet != null)
        {
            options.snippet(snipet);
        }

        if (icon != null)
        {
            options.icon(icon);
        }

        if (anchor != null)
        {
            options.anchor(anchor.first, anchor.second);
        }

        MarkerExtra markerExtra = new MarkerExtra(position, title, snipet, place);

        marker = addMarker(options, markerExtra);

        return marker;
    }

    /**
     * The one place where a map marker and its MarkerExtra are paired and appended to markers;
     * callers must pass a non-null map.
     */
    public Marker addMarker(MarkerOptions options, MarkerExtra markerExtra)
    {
        Marker marker = getMap().addMarker(options);
        markers.add(new Pair<Marker, MarkerExtra>(marker, markerExtra));
        return marker;
    }

    /**
     * Marks each note's last known location and fits the camera to them. It returns the marker for
     * the final note, or null when that note has no usable location. Markers are added on top of
     * existing ones.
     */
    public Marker addMarkers(Person person)
    {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_shelter_pin_red);

        Marker lastMarker = null;

        Integer counter = 0;
        for (Note note : person.getNotes())
        {
            if (note.getLastKnownLocation() == null || note.getLastKnownLocation().length() == 0) continue;

            // Locations are "latitude,longitude" strings; "35.1,139.2" gives LatLng(35.1, 139.2).
            // Empty strings and those without exactly one comma are skipped, but a non-numeric
            // part makes Double.valueOf throw.
            String[] latLong = note.getLastKnownLocation().split(",");
            if (latLong.length != 2) continue;

            LatLng latLng = new LatLng(Double.valueOf(latLong[0]), Double.valueOf(latLong[1]));

            // 最後のやつは「最後の位置」
            if (note == person.getNotes().get(person.getNotes().size() - 1))
            {
                // The final note in the list, matched by identity, gets the last-known-location
                // title with its parsed entry date as snippet. Every other note uses the date as
                // its title.
                lastMarker =
                    addMarker(latLng,
                    getContext().getString(R.string.title_safty_map_last_known_location),
                    AppUtil.parseEntryDate(note.getEntryDate()),
                    icon,
                    null);
            }
            else
            {
                addMarker(latLng, AppUtil.parseEntryDate(note.getEntryDate()), null, icon, null);
            }

            // LatLngBoundsの作成用
            builder.include(latLng);

            counter ++;
        }

        // Without a marker the bounds hold no point, and the camera stays where it is.
        if (getMap() != null && counter > 0)
        {
            getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
            // After fitting, camera changes are reported to the listener as pans from here on.
            if (getMap() != null) getMap().setOnCameraChangeListener(defaultCameraChangeListener);
        }

        return lastMarker;
    }

    /**
     * Drops a new marker onto latLng: all markers are cleared, and the new one starts 200 pixels
     * higher on screen. It then falls with a bounce over one second, updated about every 16 ms,
     * and finally notifies markerAnimationListener.
     */
    public void animateMarker(final LatLng latLng, BitmapDescriptor icon)
    {
        if (getMap() != null)
        {
            clearMarkers();

            Projection projection = getMap().getProjection();
            // The start point is computed in screen pixels and projected back, so the drop height
            // is the same on screen at any zoom level.
            Point startPoint = projection.toScreenLocation(latLng);
            startPoint.offset(0, -200);
            final LatLng startLatLng = projection.fromScreenLocation(startPoint);

            MarkerOptions options = new MarkerOptions();
            options.position(startLatLng);
            options.icon(icon);

            final Marker marker = getMap().addMarker(options);

            MarkerExtra markerExtra = new MarkerExtra();

            markers.add(new Pair<Marker, MarkerExtra>(marker, markerExtra));

            final Handler handler = new Handler();
            final long startTime = SystemClock.uptimeMillis();

            final BounceInterpolator interpolator = new BounceInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    // Elapsed time is scaled so 1000 ms maps to input 1.0; the bounce curve then
                    // gives the fraction t used to blend start and target coordinates linearly.
                    float t = interpolator.getInterpolation((float) elapsed / 1000);
                    double lng = t * latLng.longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));

                    // The loop keeps rescheduling itself until the bounce curve reports 1.0, then
                    // stops and fires onDone.
                    if (t < 1.0) {
                        handler.postDelayed(this, 16);
                    } else {
                        if (markerAnimationListener != null) markerAnimationListener.onDone();
                    }
                }
            });
        }
    }

    public void clearArHomeArrow()
    {
        if (arHomeArrow != null)
        {
            arHomeArrow.remove();
        }
    }

    /**
     * Keeps one home-arrow marker: any previous one is removed, and the new one is centred on its
     * anchor and rotated by the given degrees.
     */
    public void addArHomeArrow(LatLng latLng, double rotation)
    {
        clearArHomeArrow();

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_ar_home);

        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.icon(icon);
        options.anchor(0.5f, 0.5f);
        options.rotation((float)rotation);

        arHomeArrow = getMap().addMarker(options);
    }

    public void clearArIndicator()
    {
        if (arIndicator != null)
        {
            arIndicator.remove();
        }
    }

    /**
     * Same single-marker replacement as addArHomeArrow, using the indicator icon.
     */
    public void addArIndicator(LatLng latLng, double rotation)
    {
        clearArIndicator();

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_ar_indicator);

        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.icon(icon);
        options.anchor(0.5f, 0.5f);
        options.rotation((float) rotation);

        arIndicator = getMap().addMarker(options);
    }
    
    /**
     * Finds the marker whose MarkerExtra holds a place at the same coordinates. Values are
     * compared with equals, not by numeric closeness, and the first match in list order wins.
     */
    private Marker getMarkerWithPlace(Place place)
    {
        if (place == null || markers == null || markers.size() == 0) return null;
        for (Pair<Marker, MarkerExtra> pair : markers)
        {
            if (pair.second != null && pair.second.getPlace() != null)
            {
                Place targetPlace = pair.second.getPlace();
                if (targetPlace.getLatitude().equals(place.getLatitude()) &&
                    targetPlace.getLongitude().equals(place.getLongitude())) return pair.first;
            }
        }

        return null;
    }

    private Marker getSelectedMarker()
    {
        return selectedPlace == null ? null : getMarkerWithPlace(selectedPlace);
    }

    public void setCallout(LinearLayout calloutLayout)
    {
        callout = calloutLayout;
    }

    public LinearLayout getCallout()
    {
        return callout;
    }

    /**
     * Stores the host fragment and reads the default display from its activity; the fragment must
     * already be attached, since getActivity is dereferenced.
     */
    public void setFragment(Fragment fragment)
    {
        this.fragment = fragment;

        WindowManager wm = (WindowManager) this.fragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
    }

    /**
     * Clears the selection and hides every info window. The callout view is removed from the
     * fragment's map_layout only when a callout, fragment and fragment view all exist.
     */
    public void clearCallout()
    {
        selectedPlace = null;
        if (markers != null)
        {
            for (Pair<Marker, MarkerExtra> pair : markers)
            {
                pair.first.hideInfoWindow();
            }

            if (callout != null && fragment != null && fragment.getView() != null)
            {
                FrameLayout subLayout = (FrameLayout) fragment.getView().findViewById(R.id.map_layout);
                subLayout.removeView(callout);
                callout = null;
            }
        }
    }

    /**
     * Reopens the callout for selectedPlace by looking its marker up by coordinates; nothing
     * happens if no marker matches.
     */
    public void presentSelectedCallout()
    {
        if (selectedPlace != null)
        {
            Marker selectedMarker = getSelectedMarker();
            if (selectedMarker != null)
            {
                presentCallout(selectedMarker);
            }
        }
    }

    /**
     * Opens a callout in two steps. The camera animates to the marker over 310 ms, and the
     * camera-change listener set here calls popupCallout when the camera moves. Markers whose
     * MarkerExtra reports no callout get no popup, only the clearCallout above.
     */
    private void presentCallout(Marker marker)
    {
        if (getMap() != null)
        {
            clearCallout();

            for (final Pair<Marker, MarkerExtra> pair : markers)
            {
                if (marker.equals(pair.first) && pair.second.hasCallout())
                {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(marker.getPosition());
                    getMap().animateCamera(cameraUpdate, 310, null);
                    getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            popupCallout(pair);
                        }
                    });
                    break;
                }
            }
        }
        else
        {
            Log.e(AppUtil.getTag(), "Google map is null.");
        }
    }

    /**
     * Builds the callout view, places it off-screen to measure it, and after layout moves it above
     * the marker. It then arms a listener that dismisses it on the next camera change. Does
     * nothing without a fragment.
     */
    private void popupCallout(final Pair<Marker, MarkerExtra> pair)
    {
        if (fragment != null)
        {
            if (pair.second != null && pair.second.getPlace() != null)
            {
                selectedPlace = pair.second.getPlace();
            }

            // Inflated through the main activity from AppConfig, not the fragment, so that
            // activity must be set.
            final LinearLayout callout = (LinearLayout) AppConfig.getInstance().getMainActivity().getLayoutInflater().inflate(R.layout.map_callout, null);

            TextView title = (TextView) callout.findViewById(R.id.title);
            title.setText(pair.second.getTitle());

            TextView description = (TextView) callout.findViewById(R.id.description);
            description.setText(pair.second.getSnippet());

            ImageButton leftButton = (ImageButton) callout.findViewById(R.id.button_left);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ナビ画面以外の場合
                    if (!(fragment instanceof RouteFragment))
                    {
                        // Both buttons do nothing inside RouteFragment; their visibility is also
                        // set to GONE there, a few lines below.
                        presentRouteGuidanceActionSheet(pair);
                    }
                }
            });

            LinearLayout rightButton = (LinearLayout) callout.findViewById(R.id.button_right);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // ナビ画面以外の場合のみ
                    if (!(fragment instanceof RouteFragment))
                    {
                        presentPlaceFragment(pair);
                    }
                }
            });

            // ルートガイダンス画面ではボタンと説明を非表示にする
            if (fragment instanceof RouteFragment)
            {
                ImageView accessoryDisclosureIndicator = (ImageView) callout.findViewById(R.id.accessory_disclosure_indicator);

                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                description.setVisibility(View.GONE);
                accessoryDisclosureIndicator.setVisibility(View.GONE);

                // Measuring with unspecified sizes after hiding the extra views gives the shrunken
                // callout its wrap-content size.
                callout.measure(0, 0);
            }

            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

            if (fragment.getView() != null)
            {
                final FrameLayout subLayout = (FrameLayout) fragment.getView().findViewById(R.id.map_layout);

                // The large negative top margin keeps the freshly added callout out of sight until
                // its measured size is known and the real position is set.
                params.topMargin = -9999;
                params.leftMargin = 8;
                params.rightMargin = 8;

                callout.setLayoutParams(params);

                // calloutを乗せる
                subLayout.addView(callout);

                LatLng markerLatLng = pair.first.getPosition();
                Projection projection = getMap().getProjection();
                final Point point = projection.toScreenLocation(markerLatLng);

                final ViewTreeObserver vto = callout.getViewTreeObserver();
                // The real position depends on the callout's measured size, which exists only
                // after a layout pass, so placement waits for the first global layout callback.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int w = callout.getMeasuredWidth();
                        int h = callout.getMeasuredHeight();
                        // The listener unregisters itself so later layouts do not keep
                        // repositioning the callout.
                        callout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        //カスタムウィンドウのオフセット
                        params.leftMargin = point.x - w/2;
                        // Centres the callout horizontally on the marker's screen point and places
                        // its bottom 38 dp above it. For point (540, 800), width 400, height 120
                        // and density 2: left 540−200 = 340, top 800−120−76 = 604.
                        params.topMargin = point.y - h - (int) (38 * fragment.getResources().getDisplayMetrics().density);
                        callout.setLayoutParams(params);
                        CoreMapView.this.callout = callout;

                        // Removing and re-adding the view applies the new margins; the field is
                        // assigned first so clearCallout can find it from now on.
                        subLayout.removeView(callout);
                        subLayout.addView(CoreMapView.this.callout);

                        CoreMapView.this.callout.setVisibility(View.VISIBLE);
                    }
                });

                // Replaces the listener from presentCallout, which already ran, so the next camera
                // change, from a pan or any camera move, dismisses this callout.
                getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        clearCallout();
                    }
                });
            }
        }
    }

    public Place getSelectedPlace()
    {
        return selectedPlace;
    }

    public void setSelectedPlace(Place place)
    {
        selectedPlace = place;
    }

    /**
     * Adds the centre-anchored travel marker at the second terminal point, the same point
     * addMarkers(DirectionsResponse) titles as the current location. Its list position is
     * remembered for animateRouteGuidanceTo.
     */
    public void addRouteGuidance(DirectionsResponse directionsResponse)
    {
        Pair<LatLng, LatLng> terminalPoints = directionsResponse.getTerminalPoints();

        // ユーザーのいる場所に移動用のマーカーを立てる
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_travel);

        addMarker(terminalPoints.second, null, null, icon, null, new Pair<Float, Float>(0.5f, 0.5f));

        // The marker just appended is last, so its index is size − 1.
        indexForRouteGuidanceMarker = markers.size() - 1;
    }

    /**
     * Fits the camera to the given route points with an animation, then slides the travel marker
     * to the second point, index 1. Lists with fewer than three points are ignored.
     */
    public void animateRouteGuidanceTo(final List<LatLng> latLngs)
    {
        if (markers.size() > indexForRouteGuidanceMarker && latLngs.size() >= 3)
        {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : latLngs)
            {
                builder.include(latLng);
            }

            cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
            getMap().animateCamera(cameraUpdate,
            new GoogleMap.CancelableCallback()
            {
                @Override
                public void onFinish() {
                    // Runs only if the camera animation finishes; a cancelled animation leaves the
                    // marker where it is.
                    Pair<Marker, MarkerExtra> pair = markers.get(indexForRouteGuidanceMarker);
                    // もし3以上あれば試験的に1のポジション
                    animateMarkerTo(pair.first, latLngs.get(1));
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Slides a marker in a straight line from its current position to latLng over 500 ms, updated
     * about every 16 ms. At 250 ms, t is 0.5 and the marker sits halfway.
     */
    public void animateMarkerTo(final Marker marker, final LatLng latLng)
    {
        final LatLng start = marker.getPosition();

        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();
        final LinearInterpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                float t = interpolator.getInterpolation((float) elapsed / 500);
                double lng = t * latLng.longitude + (1 - t) * start.longitude;
                double lat = t * latLng.latitude + (1 - t) * start.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Removes every tracked polyline and starts a fresh list; an empty list is left untouched.
     */
    public void clearPolylines()
    {
        if (polylines.size() >= 1)
        {
            for (Polyline polyline : polylines)
            {
                polyline.remove();
            }

            polylines = new ArrayList<Polyline>();
        }
    }

    /**
     * Parses note locations as in addMarkers(Person) and draws them as one line. Existing
     * polylines are not cleared, so repeated calls add lines.
     */
    public void drawPolylines(Person person)
    {
        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (Note note : person.getNotes())
        {
            if (note.getLastKnownLocation() == null || note.getLastKnownLocation().length() == 0) continue;

            String[] latLong = note.getLastKnownLocation().split(",");
            if (latLong.length != 2) continue;

            LatLng latLng = new LatLng(Double.valueOf(latLong[0]), Double.valueOf(latLong[1]));
            latLngs.add(latLng);
        }

        addPolylines(latLngs);
    }
    
    /**
     * Clears earlier polylines first, so only the latest route is shown.
     */
    public void drawPolylines(DirectionsResponse directions)
    {
        clearPolylines();

        addPolylines(directions.getPolylinePoints());
    }

    private void addPolylines(List<LatLng> latLngs)
    {
        PolylineOptions options = new PolylineOptions();
        
        for (LatLng point : latLngs)
        {
            options.add(point);
        }

        // Alpha 166 of 255 makes the line about 65% opaque; width is 12 pixels.
        options.color(Color.argb(166, 125, 55, 211));
        options.width(12f);

        Polyline polyline = getMap().addPolyline(options);

        polylines.add(polyline);
    }

    /**
     * Shows a sheet over the activity's content frame. Tapping its background, the cancel button
     * or the route button removes it. The route button also pushes a RouteFragment for this marker
     * onto the parent container.
     */
    private void presentRouteGuidanceActionSheet(final Pair<Marker, MarkerExtra> pair)
    {
        if (fragment != null)
        {
            // trackerSend
            AppUtil.gaiSend(this.fragment.getActivity(), "拡大地図：避難所ルート案内");

            actionSheet = (LinearLayout) fragment.getActivity().getLayoutInflater().inflate(R.layout.map_route_guidance_action_sheet, null);

            actionSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRouteGuidanceActionSheet();
                }
            });

            Button routeButton = (Button)actionSheet.findViewById(R.id.route_button);
            routeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRouteGuidanceActionSheet();

                    Bundle args = new Bundle();
                    // MarkerExtra is handed over as a Parcelable under "marker_extra";
                    // RouteFragment and PlaceFragment read the same keys from these arguments.
                    args.putParcelable("marker_extra", pair.second);
                    args.putString("navigation_back_text", fragment.getString(R.string.navigation_back_button_label));

                    RouteFragment routeFragment = new RouteFragment();
                    routeFragment.setArguments(args);

                    // The host fragment's parent must be a BaseContainerFragment; the cast fails
                    // otherwise.
                    BaseContainerFragment containerFragment = (BaseContainerFragment) fragment.getParentFragment();
                    containerFragment.pushFragment(routeFragment, true);
                }
            });

            Button cancelButton = (Button)actionSheet.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideRouteGuidanceActionSheet();
                }
            });

            // Adding to android.R.id.content lays the sheet over the whole activity, not just the
            // map.
            FrameLayout masterLayout = (FrameLayout)fragment.getActivity().findViewById(android.R.id.content);

            masterLayout.addView(actionSheet);
        }
    }

    /**
     * Detaches the sheet from the activity's content frame and forgets it.
     */
    private void hideRouteGuidanceActionSheet()
    {
        if (fragment != null || actionSheet != null)
        {
            FrameLayout masterLayout = (FrameLayout)fragment.getActivity().findViewById(android.R.id.content);
            masterLayout.removeView(actionSheet);
            actionSheet = null;
        }
    }

    /**
     * Opens PlaceFragment for the tapped marker. When the host is a PlaceMapFragment it is popped
     * first, so the details screen takes its place in the container instead of stacking on it.
     */
    private void presentPlaceFragment(Pair<Marker, MarkerExtra> pair)
    {
        if (fragment != null)
        {
            // trackerSend
            AppUtil.gaiSend(this.fragment.getActivity(), "拡大地図：避難所詳細");

            if (fragment instanceof PlaceMapFragment)
            {
                BaseContainerFragment containerFragment = (BaseContainerFragment) fragment.getParentFragment();
                containerFragment.popFragment();
            }

            Bundle args = new Bundle();
            args.putParcelable("marker_extra", pair.second);
            args.putString("navigation_back_text", fragment.getString(R.string.navigation_back_button_label));

            PlaceFragment placeFragment = new PlaceFragment();
            placeFragment.setArguments(args);

            BaseContainerFragment containerFragment = (BaseContainerFragment) fragment.getParentFragment();
            containerFragment.pushFragment(placeFragment, true);
        }
    }
}
