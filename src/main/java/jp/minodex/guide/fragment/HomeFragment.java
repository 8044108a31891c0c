/*
 * Runs the home screen as a support Fragment that switches among four layout modes. HOME shows a
 * small map with two rotating info feeds, MAP shows a full map with search, tile and filter
 * sheets, AR shows a camera preview with a compass and place markers driven by sensor headings,
 * and NONE detaches the map. setupLayout reads layoutMode and rebuilds the navigation bar and
 * subviews for it, and button handlers change layoutMode and call it again. The public setters
 * setPlaces, setElevation, setLabel, setFeed and addYellowPlaces take raw JSON strings and keep
 * them, so a later mode can redraw without fetching; with no network, places are built from the
 * local database instead. In AR, worker threads compute distances and bearings into shared fields,
 * and a Handler loop on the main thread draws from them about every 210 ms, while overlays such as
 * action sheets, alerts and help are attached to the activity's content view and removed on pause.
 */
package jp.minodex.guide.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.commons.Commons;
import jp.minodex.core.json.commons.FeedResponse;
import jp.minodex.core.json.commons.LabelResponse;
import jp.minodex.core.json.google.component.Elevation;
import jp.minodex.core.json.google.response.ElevationResponse;
import jp.minodex.core.json.gsi.GSIElevationResponse;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.json.minodex.PlaceResponse;
import jp.minodex.core.json.minodex.Section;
import jp.minodex.core.map.CoreMapView;
import jp.minodex.core.map.Filter;
import jp.minodex.core.net.HttpClient;
import jp.minodex.core.net.ReverseGeocoder;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.core.sensor.CoreMotionInterface;
import jp.minodex.core.sensor.CoreMotionManager;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.core.view.ViewAnimation;
import jp.minodex.core.view.ViewHeightAnimation;
import jp.minodex.guide.R;
import jp.minodex.guide.db.Additional;
import jp.minodex.guide.log.LogData;
import jp.minodex.guide.log.Logger;
import jp.minodex.guide.net.controller.HomeController;
import jp.minodex.guide.view.ArDirectionIndicatorView;
import jp.minodex.guide.view.ArIndicatorView;
import jp.minodex.guide.view.ArMeasureView;
import jp.minodex.guide.view.ArPlaceIndicatorView;
import jp.jcdata.tvm1.MainActivity;
import jp.ogwork.camerafragment.camera.CameraFragment;
import jp.ogwork.camerafragment.camera.CameraSurfaceView;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 *  ホーム画面
 */
public class HomeFragment extends Fragment implements CoreMapView.OnMapEventListener, CoreMotionInterface.CoreMotionUpdateListener {
	/**
	 * Created when the fragment is constructed, so it posts to that thread's looper. Worker
	 * threads, the feed Timer and the delayed map steps use it to get back to the UI thread before
	 * touching views.
	 */
	private Handler handler = new Handler();
    private HomeController controller;
    private View view;

    /**
     * Set to HOME in onAttach. setupLayout, setupNavigation, setupMapSubview, setPlaces and
     * onUpdate all branch on it, so it must be changed before setupLayout is called, never after.
     */
    private LayoutMode layoutMode;
    /**
     * When MAP, setPlaces centers markers on the map's current center instead of the user's
     * position; the search-again sheet switches it.
     */
    private SearchMode searchMode = SearchMode.CURRENT;

    private View informationViewContainer;
    /**
     * Last places JSON, either received through setPlaces or built by
     * generatePlaceResponseStringForCurrentLocationFromDB. Filter toggles, elevation updates, AR
     * place indicators and the yellow-place merge all redraw from it, and it stays null until one
     * of those fills it.
     */
    private String placeResponseString;
    /**
     * The three has* flags are set true by their setters and reset to false before each fetch; the
     * public getters and setters expose them to other code.
     */
    private boolean hasPlaces;
    private boolean hasElevation;
    private TextView placeSummaryView;

    /**
     * Raw elevation JSON with elevationIsGoogle telling setElevation which response shape to parse
     * when it is replayed after a layout change.
     */
    private String elevationResponseString;
    /**
     * Format string for the elevation label; it switches between the current-location and
     * map-location templates when the map is panned or searched again.
     */
    private String elevationStringFormat;
    private TextView elevationView;
    private boolean elevationIsGoogle;
    /**
     * Parsed elevation, -1 when unknown. It is passed to mapView.addMarkers and decides whether
     * setElevation redraws the markers.
     */
    private double elevation;
    /**
     * True once extra places for filter 7 have been merged, so setPlaces and the filter sheet do
     * not fetch them again until a new search resets it.
     */
    private boolean hasYellowPlaces;

    private String labelResponseString;
    private boolean hasLabel;
    /**
     * Parsed from labelResponseString in setLabel; setupMapSubview reads its first commons and jmx
     * entries to choose the MAP mode button images.
     */
    private LabelResponse labelResponse;

    private CoreMapView mapView;
    private Place selectedPlace;
    /**
     * Title shown at the top of the information sheet; it follows isMapPanned between the
     * current-location and map-location wording.
     */
    private String locationInformationTitle;
    /**
     * When true the information button reports on the map center instead of the device location.
     */
    private boolean isMapPanned;
    /**
     * Set when NONE mode detached the map view from map_layout; the AR branch of setupLayout
     * re-adds it and clears the flag.
     */
    private boolean isMapRemoved;

    // 情報フィード
    private FeedResponse feedResponse;
    /**
     * Content rows of the regional-info and disaster-info panels, bound in startFeed and filled by
     * standbyContent.
     */
    private LinearLayout feedFirstView;
    private LinearLayout feedSecondView;
    /**
     * Height saved by hideContainer so presentContainer can grow back to it; 0 until a hide has
     * happened.
     */
    private int containerHeight = 0;
    /**
     * Index of the item each feed row shows. Starting at -1 makes the first advance in
     * standbyContent land on 0.
     */
    private int feedFirstIndex = -1;
    private int feedSecondIndex = -1;
    /**
     * The single Timer that waits FEED_DURATION before fading a row out; it is cancelled and
     * recreated rather than reused, as a cancelled Timer cannot schedule again.
     */
    private Timer feedTimer;
    /**
     * Time in milliseconds a feed item stays fully shown, here 6 seconds.
     */
    private static long FEED_DURATION = 6000;

    // アクションシート
    private LinearLayout actionSheet;

    // アラート
    private LinearLayout alert;

    // 拡大地図フィルタ
    List<Filter> filters = AppConfig.getInstance().defaultFilters();

    // AR
    protected static final String TAG_CAMERA_FRAGMENT = "camera";
    private CameraFragment cameraFragment;
    private FrameLayout arViewContainer;
    /**
     * Place whose distance and direction were last computed, so calculateValuesForRendering
     * recomputes only when the map selection changes.
     */
    private Place arOldPlace;
    /**
     * Distance and direction to home and to the selected place; -1 means not yet computed or
     * nothing to show. Worker threads write them and main-thread render code reads them.
     */
    private double arHomeDistance = -1;
    private double arHomeDirection = -1;
    private double arPlaceDistance = -1;
    private double arPlaceDirection = -1;
    private Handler renderingHandler = new Handler();
    /**
     * AR frame loop. Once started by onUpdate it re-posts itself, so it keeps running until
     * removeCallbacks in stopAr or onPause.
     */
    private Runnable renderer = new Runnable() {
        @Override
        public void run() {
            render();

            // 210 ms between frames matches the rotate animation durations used by the compass, so
            // each rotation ends about when the next frame starts.
            renderingHandler.postDelayed(this, 210);
        }
    };

    /**
     * Default display, used for screen width when placing AR indicators horizontally.
     */
    private Display display;
    /**
     * Guards the frame loop against being started again by each sensor update; stopAr clears it so
     * the next onUpdate restarts the loop.
     */
    private boolean isArRendering;
    /**
     * Measure strip and center needle are created in addDirectionIndicatorViews and removed in
     * stopAr.
     */
    private ArMeasureView majorView;
    private ImageView needleView;

    private FrameLayout help;
    /**
     * Holds the bitmap only while HelpAdapter.getView binds it, then is cleared.
     */
    private Bitmap helpImage;

    private FrameLayout compass;
    /**
     * Each *Heading field stores the end angle of the last rotation of its compass part, so the
     * next RotateAnimation starts from where the previous one left the view.
     */
    private long compassDirectionHeading;
    private FrameLayout compassHomeView;
    private long compassHomeIndicatorHeading;
    private FrameLayout compassPlaceView;
    private long compassPlaceIndicatorHeading;
    private ImageView compassDirectionView;

    /**
     * Device heading in whole degrees, written by onUpdate and read by every render step.
     */
    private long heading;
    /**
     * Both lists are synchronized and iterated inside synchronized blocks, because worker threads
     * build them while the main thread reads and replaces them.
     */
    private List<ArDirectionIndicatorView> directionIndicatorViews = Collections.synchronizedList(new ArrayList<ArDirectionIndicatorView>());
    private List<ArPlaceIndicatorView> placeIndicatorViews = Collections.synchronizedList(new ArrayList<ArPlaceIndicatorView>());

    /**
     * Each attach starts again in HOME mode, whatever mode was active before.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        layoutMode = LayoutMode.HOME;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained view is first detached from its old parent; a fresh layout is then inflated
        // and replaces it, so every view reference looked up later belongs to the new layout.
        if(view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent != null) {
                parent.removeView(view);
            }
        }

        // Any exception during inflation or map setup is logged and the fragment gets no view at
        // all by returning null.
        try {
            view = inflater.inflate(R.layout.home_fragment, null);
            controller = new HomeController(this);

            WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();

            if (view != null) {
                informationViewContainer = view.findViewById(R.id.information_view_container);
                arViewContainer = (FrameLayout) view.findViewById(R.id.ar_view_container);

                // The Maps API must be initialized before map factories are used; the map view
                // then receives the saved state, as it later receives onResume, onPause, onDestroy
                // and onLowMemory.
                MapsInitializer.initialize(getActivity());
                mapView = (CoreMapView) view.findViewById(R.id.map);
                mapView.onCreate(savedInstanceState);
                mapView.setFragment(this);
            }
        }
        catch (Exception exception) {
            Log.e(AppUtil.getTag(), exception.getMessage());
            return null;
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtil.gaiSend(getActivity(), "トップ画面");

        // The map is resumed and reinitialized on every resume, and the my-location layer turned
        // back on after onPause switched it off.
        if (mapView != null) {
            mapView.onResume();
            mapView.initializeMap();
            if (mapView.getMap() != null) {
                mapView.getMap().setMyLocationEnabled(true);
            }
        }

        // Online, the layout is rebuilt and, in HOME or AR, the has* flags and elevation are reset
        // before a fresh fetch, so stale data is not mistaken for a new response.
        if (AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isNetworkConnected()) {
            setupLayout();

            if (layoutMode == LayoutMode.HOME || layoutMode == LayoutMode.AR) {
                hasPlaces = false;
                hasElevation = false;
                hasLabel = false;
                // The new response holds no extra (yellow) places yet.
                hasYellowPlaces = false;
                elevation = -1;
                controller.fetch();
            }
        }
        else {
            // Offline, the tile mode becomes the GSI standard map before the layout is built, and
            // setupLayout then shows stored or database data.
            mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_STD);
            setupLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the feed, saves the map's selected place so MAP mode can reopen its callout, and
        // turns the my-location layer off before pausing the map.
        stopFeed();

        if(mapView != null) {
            selectedPlace = null;
            if(mapView.getSelectedPlace() != null) {
                selectedPlace = mapView.getSelectedPlace();
            }

            if(mapView.getMap() != null) {
                mapView.getMap().setMyLocationEnabled(false);
            }
            mapView.onPause();
        }

        // The AR frame loop is removed in every mode; stopAr runs only in AR because it also tears
        // down camera and sensor state.
        if (renderer != null) {
            renderingHandler.removeCallbacks(renderer);
        }

        if (layoutMode == LayoutMode.AR) {
            stopAr();
        }

        // Overlays live in the activity's content view, outside this fragment's view, so they are
        // removed here or they would stay on screen.
        hideAlert();
        hideActionSheet();
        hideHelp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * レイアウトセットアップ
     */
    private void setupLayout() {
        // Clears any open callout, then configures views for the current layoutMode. Every branch
        // except NONE ends by calling setupNavigation and setupMapSubview, which read the same
        // mode, so the mode must already be set.
        if (mapView != null) {
            mapView.clearCallout();
        }

        if (layoutMode == LayoutMode.HOME) {
            // ホーム画面
            selectedPlace = null;

            arViewContainer.setVisibility(View.GONE);
            informationViewContainer.setVisibility(View.VISIBLE);
            mapView.setListener(this);

            placeSummaryView = (TextView) view.findViewById(R.id.place_summary_view);
            elevationView = (TextView) view.findViewById(R.id.elevation_view);

            // 安否確認ボタン
            ImageButton safetySearchButton = (ImageButton) view.findViewById(R.id.safety_search_button);
            safetySearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentSafetySearchActionSheet();
                }
            });
            // Enabled only while the main activity reports a network connection; AppUtil receives
            // the normal drawable for the enabled look.
            AppUtil.setImageButtonEnabled(getActivity(), AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isNetworkConnected(), safetySearchButton, R.drawable.safety_confirm_button_normal);

            // 安否登録ボタン
            ImageButton safetyEnrollButton = (ImageButton) view.findViewById(R.id.safety_enroll_button);
            safetyEnrollButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).presentSafetyEnroll(true, getString(R.string.safety_enroll_section_name_current_location), null);
                }
            });
            // Registration additionally needs a known device location.
            AppUtil.setImageButtonEnabled(getActivity(), AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isNetworkConnected() && CoreLocationManager.getInstance().hasLocation(), safetyEnrollButton, R.drawable.safety_enroll_button_normal);

            // タブを画面下に戻す
            ((MainActivity)getActivity()).presentTab();

            // 詳細の縦サイズをホーム画面サイズ(60)に戻す
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.map_layout);
            // Weight 0.6 gives the map part of the parent LinearLayout's height; MAP mode uses 1.0
            // and AR returns to 0.6.
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f));

            // ナビゲーションバーセットアップ
            setupNavigation();

            // サブビューセットアップ
            setupMapSubview();

            // データを取得
            if (AppConfig.getInstance().getMainActivity() != null && AppConfig.getInstance().getMainActivity().isNetworkConnected()) {
                controller.fetch();
            }
            else {
                // Offline, places are built from the database only when none are stored. If that
                // yields nothing, setPlaces receives null; Gson returns null for null input, so no
                // markers are drawn.
                if (placeResponseString == null) {
                    generatePlaceResponseStringForCurrentLocationFromDB();
                }
                setPlaces(placeResponseString);
                if (elevationResponseString != null) {
                    setElevation(elevationResponseString, elevationIsGoogle);
                }
                if (labelResponseString != null) {
                    setLabel(labelResponseString);
                }

                try {
                    // The feed shows the bundled no-data asset; if loading or parsing fails the
                    // exception is ignored and the feed is left as it was.
                    setFeed(AppUtil.loadTextAsset("feed_no_data.json", getActivity()));
                }
                catch (Exception exception) {

                }
            }
        }
        else if (layoutMode == LayoutMode.MAP) {
            // 拡大地図画面
            arViewContainer.setVisibility(View.GONE);
            // MAP mode shows stored data only and does not fetch; the information panel and AR
            // view are hidden.
            informationViewContainer.setVisibility(View.GONE);

            // タブを消す
            ((MainActivity) getActivity()).hideTab();

            // 詳細の縦サイズを最大(100)にする
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.map_layout);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

            // データを表示
            if (placeResponseString == null) {
                generatePlaceResponseStringForCurrentLocationFromDB();
            }
            setPlaces(placeResponseString);
            if (elevationResponseString != null) {
                setElevation(elevationResponseString, elevationIsGoogle);
            }
            if (labelResponseString != null) {
                setLabel(labelResponseString);
            }

            // ナビゲーションバーセットアップ
            setupNavigation();

            // サブビューセットアップ
            setupMapSubview();

            // 少々時間をおいてコールアウト生成
            handler.postDelayed(new Runnable() {
                // After 310 ms, once markers from setPlaces are on the map, the place saved in
                // onPause is selected again and its callout shown.
                @Override
                public void run() {
                    Log.e(AppUtil.getTag(), "selectedPlace is " + ((selectedPlace == null) ? "null." : "not null."));
                    if (selectedPlace != null) {
                        mapView.setSelectedPlace(selectedPlace);
                        mapView.presentSelectedCallout();
                    }
                }
            }, 310);

        }
        else if (layoutMode == LayoutMode.AR) {
            // AR keeps the map at weight 0.6 above the AR container. The map view is re-added at
            // index 0, below the layout's other children, only if NONE mode removed it.
            informationViewContainer.setVisibility(View.GONE);

            FrameLayout layout = (FrameLayout) view.findViewById(R.id.map_layout);
            layout.setVisibility(View.VISIBLE);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f));
            if (isMapRemoved) {
                layout.addView(mapView, 0);
                isMapRemoved = false;
            }

            // ナビゲーションバーセットアップ
            setupNavigation();

            // サブビューセットアップ
            setupMapSubview();
        }
        else if (layoutMode == LayoutMode.NONE) {
            // NONE removes the camera fragment and detaches the map view; isMapRemoved records
            // that the AR branch must add it back.
            removeCameraFragment();

            FrameLayout layout = (FrameLayout) view.findViewById(R.id.map_layout);
            layout.removeView(mapView);
            isMapRemoved = true;
        }
    }

    /**
     * ナビゲーションバーセットアップ
     */
    private void setupNavigation() {
        // The same navigation views are reused in every mode; each call overwrites title, image
        // and click listeners, so no listener from an earlier mode remains.
        LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);
        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        View leftButton = navigation.findViewById(R.id.left_button);
        View rightButton = navigation.findViewById(R.id.right_button);

        if (layoutMode == LayoutMode.HOME) {
            // ホーム画面
            TextView title = (TextView) navigationTitle.findViewById(R.id.title);
            title.setText(getString(R.string.home_navigationbar_title));

            ImageView leftButtonImage = (ImageView) leftButton.findViewById(R.id.image);
            leftButtonImage.setImageResource(R.drawable.help_button);

            TextView leftButtonTitle = (TextView) leftButton.findViewById(R.id.title);
            leftButtonTitle.setText(null);

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presentHelp();
                }
            });

            TextView rightButtonTitle = (TextView) rightButton.findViewById(R.id.title);
            rightButtonTitle.setText(getString(R.string.navigation_preference_button_label));
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presentPreference();
                }
            });
        }
        else if (layoutMode == LayoutMode.MAP) {
            // 拡大地図画面
            TextView title = (TextView) navigationTitle.findViewById(R.id.title);
            title.setText(getString(R.string.map_initial_title_label));

            ImageView leftButtonImage = (ImageView) leftButton.findViewById(R.id.image);
            leftButtonImage.setImageResource(R.drawable.navigation_back_indicator);

            TextView leftButtonTitle = (TextView) leftButton.findViewById(R.id.title);
            leftButtonTitle.setText(getString(R.string.navigation_back_button_label));
            leftButton.setOnClickListener(new View.OnClickListener() {
                // Leaving MAP runs stopAr too, restores the default filters and development tile
                // mode, then rebuilds HOME.
                @Override
                public void onClick(View view) {
                    stopAr();

                    filters = AppConfig.getInstance().defaultFilters();

                    mapView.setTileMode(AppConfig.MAP_TILE_MODE_DEV);

                    layoutMode = LayoutMode.HOME;
                    setupLayout();
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presentMapSearchAgainActionSheet();
                }
            });
            TextView rightButtonTitle = (TextView) rightButton.findViewById(R.id.title);
            rightButtonTitle.setText(getString(R.string.navigation_search_again_button_label));
        }
        else if (layoutMode == LayoutMode.AR) {
            TextView title = (TextView) navigationTitle.findViewById(R.id.title);
            title.setText(getString(R.string.map_initial_title_label));
            ImageView leftButtonImage = (ImageView) leftButton.findViewById(R.id.image);
            leftButtonImage.setImageResource(R.drawable.navigation_back_indicator);

            TextView leftButtonTitle = (TextView) leftButton.findViewById(R.id.title);
            leftButtonTitle.setText(getString(R.string.navigation_back_button_label));
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopAr();

                    filters = AppConfig.getInstance().defaultFilters();

                    mapView.setTileMode(AppConfig.MAP_TILE_MODE_DEV);

                    layoutMode = LayoutMode.HOME;
                    setupLayout();
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // AR refresh resets the has* flags and elevation like onResume, then fetches
                    // again.
                    hasPlaces = false;
                    hasElevation = false;
                    hasLabel = false;
                    elevation = -1;
                    controller.fetch();
                }
            });
            TextView rightButtonTitle = (TextView) rightButton.findViewById(R.id.title);
            rightButtonTitle.setText(getString(R.string.navigation_refresh_button_label));
        }
    }

    /**
     * サブビューセットアップ
     */
    private void setupMapSubview() {
        // Shows one of the three button containers for the current mode and wires its buttons.
        View homeContainer = view.findViewById(R.id.home_container);
        View mapContainer = view.findViewById(R.id.map_container);
        View arContainer = view.findViewById(R.id.ar_container);

        if (layoutMode == LayoutMode.HOME) {
            elevationStringFormat = getString(R.string.map_elevation_current_location_template);

            homeContainer.setVisibility(View.VISIBLE);
            mapContainer.setVisibility(View.GONE);
            arContainer.setVisibility(View.GONE);

            // In HOME the map is initialized again; marker and gesture settings are left as
            // setPlaces set them.
            mapView.initializeMap();
        }
        else if(layoutMode == LayoutMode.MAP) {
            homeContainer.setVisibility(View.GONE);
            mapContainer.setVisibility(View.VISIBLE);
            arContainer.setVisibility(View.GONE);

            // マークをタッチ不能にする
            mapView.setOnMarkerClickEnabled(false);
            // Markers and gestures are disabled while the mode switch settles and re-enabled by
            // the delayed task below.
            mapView.setGestureEnabled(false);

            // 地図のタイルダイアログ
            ImageButton mapTileButton = (ImageButton) mapContainer.findViewById(R.id.map_button_tile);
            mapTileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentMapTileActionSheet();
                }
            });

            // フィルタダイアログ
            ImageButton mapFilterButton = (ImageButton) mapContainer.findViewById(R.id.map_button_filter);
            mapFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentMapFilterActionSheet();
                }
            });

            // ARボタン
            ImageButton mapArButton = (ImageButton) mapContainer.findViewById(R.id.map_button_ar);
            mapArButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.gaiSend(HomeFragment.this.getActivity(), "拡大地図：ARカメラ");

                    // AR needs a working motion sensor. If enableSensor reports false, an alert is
                    // shown and layoutMode stays MAP.
                    boolean isEnable = CoreMotionManager.getInstance().enableSensor();
                    if (!isEnable) {
                        presentArUnavailableAlert();
                    } else {
                        layoutMode = LayoutMode.AR;
                        setupLayout();
                    }
                }
            });

            // 現在地の情報を取得する
            locationInformationTitle = getString(R.string.map_information_title_current_location);
            // Each entry into MAP restarts from the current location: the information button, its
            // title and isMapPanned are reset, and onPan changes them again.
            isMapPanned = false;
            ImageButton mapInformationButton = (ImageButton) mapContainer.findViewById(R.id.map_button_information);
            mapInformationButton.setImageResource(R.drawable.map_button_information_for_current_location);
            mapInformationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the map panned, the information sheet reports on the map center rather
                    // than the device location.
                    Location location = CoreLocationManager.getInstance().getLocation();

                    if (isMapPanned) {
                        LatLng latLng = mapView.getCenterLatLng();

                        location = new Location("map_center_location");
                        location.setLatitude(latLng.latitude);
                        location.setLongitude(latLng.longitude);
                    }

                    presentInformation(location);
                }
            });

            ImageButton mapWeatherButton = (ImageButton) mapContainer.findViewById(R.id.map_button_weather);
            ImageButton mapLAlertButton = (ImageButton) mapContainer.findViewById(R.id.map_button_l_alert);

            // Button images come from the first entry of each label list. For example, a feed
            // level of 300 looks up drawable map_button_l_alert_300; getIdentifier returns 0 when
            // no such drawable exists.
            if (labelResponse != null) {
                if (labelResponse.getCommons().size() > 0) {
                    // toArray()[0] takes the first element in the collection's iteration order.
                    final Commons lAlert = (Commons) labelResponse.getCommons().toArray()[0];
                    final int imageResourceID = getResources().getIdentifier("map_button_l_alert_" + lAlert.getFeed_level(), "drawable", getActivity().getPackageName());
                    mapLAlertButton.setImageResource(imageResourceID);

                    // 詳細画面表示
                    mapLAlertButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("prefecture", null);
                            bundle.putString("city", null);
                            bundle.putString("category", lAlert.getCommons_category());
                            bundle.putParcelable("commons", lAlert);
                            bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));

                            CommonsDetailFragment fragment = new CommonsDetailFragment();
                            fragment.setArguments(bundle);
                            ((BaseContainerFragment)HomeFragment.this.getParentFragment()).pushFragment(fragment, true);
                        }
                    });
                }

                if (labelResponse.getJmx().size() > 0) {
                    final Commons jmx = (Commons) labelResponse.getJmx().toArray()[0];
                    final int imageResourceID = getResources().getIdentifier("map_button_weather_" + jmx.getFeed_level(), "drawable", getActivity().getPackageName());
                    mapWeatherButton.setImageResource(imageResourceID);

                    // 詳細画面表示
                    mapWeatherButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("prefecture", null);
                            bundle.putString("city", null);
                            bundle.putString("category", jmx.getCommons_category());
                            bundle.putParcelable("commons", jmx);
                            bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));

                            CommonsDetailFragment commonsDetailFragment = new CommonsDetailFragment();
                            commonsDetailFragment.setArguments(bundle);
                            ((BaseContainerFragment)HomeFragment.this.getParentFragment()).pushFragment(commonsDetailFragment, true);
                        }
                    });
                }
            }

            // 少々遅れてマークをタッチ可能にする
            handler.postDelayed(new Runnable() {
                // After 1000 ms markers and gestures are enabled again and the my-location layer
                // restored.
                @Override
                public void run() {
                    mapView.setOnMarkerClickEnabled(true);
                    mapView.setGestureEnabled(true);
                    if(mapView.getMap() != null) {
                        mapView.getMap().setMyLocationEnabled(true);
                    }
                }
            }, 1000);
        }
        else if (layoutMode == LayoutMode.AR) {
            homeContainer.setVisibility(View.GONE);
            mapContainer.setVisibility(View.GONE);
            arContainer.setVisibility(View.VISIBLE);

            // ホームボタン
            ImageButton mapHomeButton = (ImageButton) arContainer.findViewById(R.id.map_button_home);
            // The home button leaves AR for NONE and opens the home preference modal. On close,
            // the home distance and direction are reset to -1 so calculateValuesForRendering
            // computes them again for the new home, and AR is rebuilt.
            mapHomeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAr();

                    layoutMode = LayoutMode.NONE;
                    setupLayout();

                    AppConfig.getInstance().getMainActivity().presentPreferenceHome(new MainActivity.OnModalCloseListener() {
                        @Override
                        public void onModalClose() {
                            stopAr();

                            arHomeDistance = -1;
                            arHomeDirection = -1;

                            layoutMode = LayoutMode.AR;
                            setupLayout();
                        }
                    });
                }
            });

            // 地図ボタン
            ImageButton mapModeButton = (ImageButton) arContainer.findViewById(R.id.map_button_map);
            // Switching to the full map first stops AR, so the camera and sensors are released
            // before MAP is laid out.
            mapModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAr();

                    layoutMode = LayoutMode.MAP;
                    setupLayout();
                }
            });

            ViewTreeObserver viewTreeObserver = arViewContainer.getViewTreeObserver();
            // The camera fragment needs the container's real size, known only after layout. The
            // listener removes itself so the camera is added and AR started once per setup.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    arViewContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    addCameraFragment(arViewContainer.getWidth(), arViewContainer.getHeight(), R.id.ar_camera_container);

                    startAr();
                }
            });
            arViewContainer.setVisibility(View.VISIBLE);

            // 少々遅れてマークをタッチ可能にする
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapView.setOnMarkerClickEnabled(true);
                    mapView.setGestureEnabled(true);
                    if(mapView.getMap() != null) {
                        mapView.getMap().setMyLocationEnabled(true);
                    }
                }
            }, 1000);
        }
    }

    private void savePlaces() {
    }

    /**
     * Builds a places JSON string from the local database for a box around the current location.
     * The radius setting is multiplied by 1000, so a setting of 2 gives a 2000 box radius passed
     * to the location manager's bounds methods.
     */
    private void generatePlaceResponseStringForCurrentLocationFromDB() {
        final int radius = UserDefaults.getInstance().getRadius() * 1000;
        final double latitudeFrom = CoreLocationManager.getInstance().latitudeFromRadiusInMeter(radius);
        final double latitudeTo = CoreLocationManager.getInstance().latitudeToRadiusInMeter(radius);
        final double longitudeFrom = CoreLocationManager.getInstance().longitudeFromRadiusInMeter(radius);
        final double longitudeTo = CoreLocationManager.getInstance().longitudeToRadiusInMeter(radius);

        // Any bound at or below 0 ends the method without touching placeResponseString, which may
        // stay null.
        if(latitudeFrom <= 0 || latitudeTo <= 0 || longitudeFrom <= 0 || longitudeTo <= 0) {
            return;
        }

            // Templates are String.format patterns loaded from assets; if any one fails to load,
            // nothing is built.
            final String responseTemplate, placeTemplate, additionalTemplate;

        try {
            responseTemplate = AppUtil.loadTextAsset("place_response_template.txt", getActivity());
            placeTemplate = AppUtil.loadTextAsset("place_template.txt", getActivity());
            additionalTemplate = AppUtil.loadTextAsset("additional_template.txt", getActivity());
        }
        catch (Exception exception) {
            Log.e(AppUtil.getTag(), "Exception occured on loading template.");
            return;
        }

        String placeString = "";

        // Places inside the latitude and longitude box are read with ActiveAndroid, and for each
        // place its Additional rows are loaded by the place reference.
        final List<jp.minodex.guide.db.Place> places = new Select().from(jp.minodex.guide.db.Place.class).where("latitude >= ? and latitude <= ? and longitude >= ? and longitude <= ?", latitudeFrom, latitudeTo, longitudeFrom, longitudeTo).execute();
        if(places.size() > 0) {
            String[] placeStrings = new String[places.size()];
            int placeCounter = 0;
            for(jp.minodex.guide.db.Place place : places) {
                String additionalString = "";
                final List<Additional> additionals = new Select().from(Additional.class).where("place = ?", place).execute();
                if(additionals.size() > 0) {
                    String[] additionalStrings = new String[additionals.size()];
                    int additionalCounter = 0;
                    for(Additional additional : additionals) {
                        // Title and description go into the two slots of additional_template
                        // as JSON strings, quoted and escaped.
                        additionalStrings[additionalCounter] = String.format(additionalTemplate, JSONObject.quote(additional.title), JSONObject.quote(additional.description));
                        additionalCounter++;
                    }
                    // Additional entries are joined with commas and passed as the last argument of
                    // the place template.
                    additionalString = StringUtils.join(additionalStrings, ',');
                }

                // Arguments must stay in the order of placeTemplate's format slots. A null field
                // becomes the literal null. Any other value, including numbers, becomes a quoted,
                // escaped JSON string, e.g. latitude 35.6 becomes "35.6".
                placeStrings[placeCounter] = String.format(placeTemplate,
                        (place.identifier == null) ? "null" : JSONObject.quote(place.identifier),
                        (place.latitude == null) ? "null" : JSONObject.quote(place.latitude),
                        (place.longitude == null) ? "null" : JSONObject.quote(place.longitude),
                        (place.altitude == null) ? "null" : JSONObject.quote(place.altitude),
                        (place.title == null) ? "null" : JSONObject.quote(place.title),
                        (place.zipCode == null) ? "null" : JSONObject.quote(place.zipCode),
                        (place.address == null) ? "null" : JSONObject.quote(place.address),
                        (place.tel == null) ? "null" : JSONObject.quote(place.tel),
                        (place.facility == null) ? "null" : JSONObject.quote(place.facility),
                        (place.facilityType == null) ? "null" : JSONObject.quote(place.facilityType),
                        (place.storm_level == null) ? "null" : JSONObject.quote(place.storm_level),
                        (place.strom_level == null) ? "null" : JSONObject.quote(place.strom_level),
                        (place.tsunami_level == null) ? "null" : JSONObject.quote(place.tsunami_level),
                        (place.annotationId == null) ? "null" : JSONObject.quote(place.annotationId),
                        (place.annotationImage == null) ? "null" : JSONObject.quote(place.annotationImage),
                        (place.equipment == null) ? "null" : JSONObject.quote(place.equipment),
                        additionalString);
                placeCounter++;
            }

            // Place entries are comma-joined, so two places p1 and p2 become "p1,p2", and none
            // leaves an empty string.
            placeString = StringUtils.join(placeStrings, ',');
        }

        // The response template takes eight arguments; only the second is filled, with the joined
        // places, and the rest receive the literal null.
        placeResponseString = String.format(responseTemplate,
                "null",
                placeString,
                "null",
                "null",
                "null",
                "null",
                "null",
                "null");
    }

    public CoreMapView getMapView() {
        return this.mapView;
    }

    /**
     * 避難場所追加
     * @param response
     */
    public void setPlaces(String response) {
        // Flags and stored string are set before parsing, so even a null or unparseable response
        // counts as having places.
        this.hasPlaces = true;
        this.placeResponseString = response;

        savePlaces();

        if (mapView != null) {

            // Gson returns null for null input, so nothing is drawn when no places are stored.
            PlaceResponse placeResponse = new Gson().fromJson(placeResponseString, PlaceResponse.class);
            if (placeResponse != null) {
                mapView.initializeMap();

                // Marker center comes from the map's user position, then the location manager, and
                // in map search mode from the map's current center, which overrides the others.
                LatLng center = mapView.getUserLatLng();
                if ((center == null) && (CoreLocationManager.getInstance().hasLocation())) {
                    center = new LatLng(CoreLocationManager.getInstance().getLocation().getLatitude(), CoreLocationManager.getInstance().getLocation().getLongitude());
                }
                if (searchMode == SearchMode.MAP) {
                    center = mapView.getCenterLatLng();
                }
                // Markers are drawn with the current filters and the last parsed elevation (-1
                // when unknown).
                mapView.addMarkers(placeResponse, filters, elevation, center);

                // Outside HOME the map is made interactive here as well as in the delayed setup
                // task.
                if (layoutMode != LayoutMode.HOME) {
                    mapView.setOnMarkerClickEnabled(true);
                    mapView.setGestureEnabled(true);
                }

                // Filter index 7 is the one tied to the extra places; while it is on and they are
                // not merged yet, they are requested.
                if (filters.get(7).isOn() && !hasYellowPlaces) {
                    fetchYellowPlaces();
                }

                // 件数処理
                if (placeSummaryView != null) {
                    // The summary combines the radius setting with the number of places in this
                    // response.
                    placeSummaryView.setText(String.format(getString(R.string.map_place_summary_template), UserDefaults.getInstance().getRadius(), placeResponse.getPlaces().size()));
                    placeSummaryView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Merges extra places into the stored response by appending their sections to the stored
     * sections and redrawing through setPlaces. With nothing stored, the response is used as-is.
     */
    public void addYellowPlaces(String response) {
        hasYellowPlaces = true;

        if (placeResponseString == null) {
            setPlaces(response);
        }
        else {
            PlaceResponse placeResponse = new Gson().fromJson(placeResponseString, PlaceResponse.class);
            PlaceResponse yellowPlaceResponse = new Gson().fromJson(response, PlaceResponse.class);

            Collection<Section> sections = placeResponse.getSections();
            // addAll changes the collection returned by getSections, which is then set back on the
            // same response before serializing.
            sections.addAll(yellowPlaceResponse.getSections());
            placeResponse.setSections(sections);

            setPlaces(new Gson().toJson(placeResponse));
        }

    }

    /**
     * 標高追加
     * @param response
     */
    public void setElevation(String response, boolean isGoogle) {
        // Stores the raw response and its source so setupLayout can replay it after a mode change,
        // then parses it by the shape the flag selects.
        this.hasElevation = true;
        this.elevationResponseString = response;
        this.elevationIsGoogle = isGoogle;

        // Looked up again because setupLayout may have inflated a new view since the field was
        // last set.
        elevationView = (TextView) view.findViewById(R.id.elevation_view);
        if (elevationIsGoogle) {
            ElevationResponse elevationResponse = new Gson().fromJson(elevationResponseString, ElevationResponse.class);
            // An empty Google result hides the label and returns before the marker refresh below.
            if (elevationResponse == null || elevationResponse.getResults() == null ||elevationResponse.getResults().size() <= 0) {
                elevationView.setVisibility(View.GONE);
                return;
            }

            try {
                // Parse failures are ignored and leave this.elevation at its previous value.
                Elevation elevation = (Elevation) elevationResponse.getResults().toArray()[0];
                this.elevation = Double.valueOf(elevation.getElevation());

                elevationView.setText(String.format(elevationStringFormat, this.elevation));
                elevationView.setVisibility(View.VISIBLE);
            }
            catch (Exception e) {
            }
        }
        else {
            // The GSI response carries a single elevation value; any parsing failure is ignored
            // the same way.
            try {
                GSIElevationResponse elevationResponse = new Gson().fromJson(elevationResponseString, GSIElevationResponse.class);
                this.elevation = Double.valueOf(elevationResponse.getElevation());
                elevationView.setText(String.format(elevationStringFormat, this.elevation));
                elevationView.setVisibility(View.VISIBLE);
            }
            catch (Exception e) {
            }
        }

        // 標高を取得した場合は避難場所のマーカー更新を行う
        if (this.elevation != -1 && hasPlaces && placeResponseString != null) {
            setPlaces(placeResponseString);
        }
    }

    /**
     * ラベル追加
     * @param response
     */
    public void setLabel(String response) {
        // The label is only parsed and stored; MAP mode reads it the next time setupMapSubview
        // runs.
        this.hasLabel = true;
        this.labelResponseString = response;
        this.labelResponse = new Gson().fromJson(labelResponseString, LabelResponse.class);
    }

    public boolean hasPlaces() {
        return this.hasPlaces;
    }

    public void setHasPlaces(boolean value) { this.hasPlaces = value; }

    public boolean hasElevation() { return this.hasElevation; }

    public void setHasElevation(boolean value) { this.hasElevation = value; }

    public boolean hasLabel() {
        return this.hasLabel;
    }

    public void setHasLabel(boolean value) {
        this.hasLabel = value;
    }

    @Override
    public void onPan() {
        if (layoutMode == LayoutMode.MAP) {
            ImageButton mapInformationButton = (ImageButton) view.findViewById(R.id.map_container).findViewById(R.id.map_button_information);
            mapInformationButton.setImageResource(R.drawable.map_button_information_for_map_location);

            locationInformationTitle = getString(R.string.map_information_title_map_location);
            isMapPanned = true;

            elevationStringFormat = getString(R.string.map_elevation_map_location_template);
        }
    }

    @Override
    public void onZoom() {

    }

    /**
     * Tapping the small home map opens the full map.
     */
    @Override
    public void onClick() {
        if (layoutMode == LayoutMode.HOME) {
            AppUtil.gaiSend(getActivity(), "トップ：マップ拡大");
            layoutMode = LayoutMode.MAP;
            setupLayout();
        }
    }

    @Override
    public void onLongPress() {

    }

    /**
     * コンテナ表示
     * @param animationListener
     */
    private void presentContainer(Animation.AnimationListener animationListener) {
        // Grows the information container from 0 to the height saved by hideContainer over 100 ms;
        // before any hide that height is 0.
        ViewHeightAnimation heightAnimation = new ViewHeightAnimation(informationViewContainer, 0, containerHeight);
        heightAnimation.setDuration(100);
        heightAnimation.setAnimationListener(animationListener);

        view.startAnimation(heightAnimation);
    }

    /**
     * コンテナ非表示
     * @param animationListener
     */
    private void hideContainer(Animation.AnimationListener animationListener) {
        // Saves the current layout height so presentContainer can restore it, then shrinks to 0.
        containerHeight = informationViewContainer.getLayoutParams().height;
        ViewHeightAnimation heightAnimation = new ViewHeightAnimation(informationViewContainer, containerHeight, 0);
        heightAnimation.setDuration(100);
        heightAnimation.setAnimationListener(animationListener);

        view.startAnimation(heightAnimation);
    }

    /**
     * Selects which container getActivityIndicatorView searches.
     */
    private enum IndicatorType {
        REGIONAL_INFO,
        DISASTER_INFO,
        MAP
    }

    /**
     * アクティビティインディケータを取得
     * @param type
     * @return
     */
    private ActivityIndicatorView getActivityIndicatorView(IndicatorType type) {
        // Each container holds a child with the same activity_indicator_view id, so searching
        // inside the chosen layout picks that container's spinner. Returns null when the fragment
        // view or the layout is missing.
        ActivityIndicatorView indicatorView = null;

        if (view == null) {
            Log.e(AppUtil.getTag(), "View is null.");
            return null;
        }

        FrameLayout layout = null;
        if (type == IndicatorType.REGIONAL_INFO) {
            layout = (FrameLayout) view.findViewById(R.id.regional_info_view);
        }
        if (type == IndicatorType.DISASTER_INFO) {
            layout = (FrameLayout) view.findViewById(R.id.disaster_info_view);
        }
        if (type == IndicatorType.MAP) {
            layout = (FrameLayout) view.findViewById(R.id.map_layout);
        }

        if (layout == null) {
            Log.e(AppUtil.getTag(), "Layout object for indicator view is null.");
            return null;
        }

        indicatorView = (ActivityIndicatorView) layout.findViewById(R.id.activity_indicator_view);

        return indicatorView;
    }

    /**
     * 地図のアクティビティインディケータ表示
     */
    public void presentMapIndicator() {
        // Callers may run these whenever; a missing indicator is silently skipped.
        ActivityIndicatorView indicatorView = getActivityIndicatorView(IndicatorType.MAP);
        if (indicatorView != null) {
            indicatorView.start();
        }
    }

    /**
     * 地図のアクティビティインディケータ非表示
     */
    public void hideMapIndicator() {
        ActivityIndicatorView indicatorView = getActivityIndicatorView(IndicatorType.MAP);
        if (indicatorView != null) {
            indicatorView.stop();
        }
    }

    /**
     * フィードのアクティビティインディケータ表示
     */
    public void presentFeedIndicator() {
        // Both feed panels show a spinner together and hide it together.
        presentRegionalInfoIndicator();
        presentDisasterInfoIndicator();
    }

    /**
     * フィードのアクティビティインディケータ非表示
     */
    public void hideFeedIndicator() {
        hideRegionalInfoIndicator();
        hideDisasterInfoIndicator();
    }

    /**
     * 地域情報のアクティビティインディケータ表示
     */
    private void presentRegionalInfoIndicator() {
        ActivityIndicatorView indicatorView = getActivityIndicatorView(IndicatorType.REGIONAL_INFO);
        if (indicatorView != null) {
            indicatorView.start();
        }
    }

    /**
     * 地域情報のアクティビティインディケータ非表示
     */
    private void hideRegionalInfoIndicator() {
        ActivityIndicatorView indicatorView = getActivityIndicatorView(IndicatorType.REGIONAL_INFO);
        if (indicatorView != null) {
            indicatorView.stop();
        }
    }

    /**
     * 防災情報のアクティビティインディケータ表示
     */
    private void presentDisasterInfoIndicator() {
        ActivityIndicatorView indicatorView = getActivityIndicatorView(IndicatorType.DISASTER_INFO);
        if (indicatorView != null) {
            indicatorView.start();
        }
    }

    /**
     * 防災情報のアクティビティインディケータ非表示
     */
    private void hideDisasterInfoIndicator() {
        ActivityIndicatorView indicatorView = getActivityIndicatorView(IndicatorType.DISASTER_INFO);
        if (indicatorView != null) {
            indicatorView.stop();
        }
    }

    /**
     * フィードデータを生成する
     */
    public void setFeed(String feed) {
        // Replaces the feed data and restarts rotation; the stored indices are kept, so rotation
        // continues from the next position.
        feedResponse = new Gson().fromJson(feed, FeedResponse.class);
        startFeed();
    }

    /**
     * フィードを停止する
     */
    private void stopFeed() {
        // purge drops cancelled tasks and cancel ends the Timer thread; a cancelled Timer cannot
        // schedule again, so standbyContent creates a new one.
        if (feedTimer != null) {
            feedTimer.purge();
            feedTimer.cancel();
        }
    }

    /**
     * フィードを開始する
     */
    private void startFeed() {
        // Binds the two content rows of the regional and disaster panels, then shows their next
        // items.
        if (view == null) {
            return;
        }

        // 地域情報
        FrameLayout layout = (FrameLayout) view.findViewById(R.id.regional_info_view);
        feedFirstView = (LinearLayout) layout.findViewById(R.id.content_view);

        // 防災情報
        layout = (FrameLayout) view.findViewById(R.id.disaster_info_view);
        feedSecondView = (LinearLayout) layout.findViewById(R.id.content_view);

        standbyContent();
    }

    /**
     * フィードのコンテンツを待機させる
     */
    private void standbyContent() {
        // Advances both rows, first then second. Each call cancels any pending timer, so the one
        // timer made later by a fade-in end again drives both rows.
        standbyContent(true, feedFirstIndex, feedFirstView);
        standbyContent(false, feedSecondIndex, feedSecondView);
    }

    /**
     * フィードのコンテンツを待機させる
     * @param isFirst 地域情報フラグ
     * @param index インデックス
     * @param cell ViewContent
     */
    private void standbyContent(final boolean isFirst, final int index, final View cell) {
        // Cancels the pending fade-out so an advance started here does not overlap with an older
        // one.
        if (feedTimer != null) {
            feedTimer.purge();
            feedTimer.cancel();
        }

        // The first row reads the feed's first list and the second row its second list.
        List<Commons> commonses = feedResponse.getFirst();
        if (!isFirst) {
            commonses = feedResponse.getSecond();
        }

        // Next index wraps to 0 past the end: from -1 it becomes 0, and with three items index 2
        // becomes 3, which is past 2, so 0.
        int feedIndex = index + 1;
        if (feedIndex > commonses.size() - 1) {
            feedIndex = 0;
        }

        Commons commons = null;
        if (isFirst) {
            // データなし表示
            if (commonses.size() <= 0) {
                // An empty list shows the first entry of the first list in the bundled no-data
                // asset, for either row. If loading fails, commons stays null.
                try {
                    String response = AppUtil.loadTextAsset("feed_no_data.json", AppConfig.getInstance().getMainActivity());
                    FeedResponse feedResponse = new Gson().fromJson(response, FeedResponse.class);
                    commons = feedResponse.getFirst().get(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                // The new index is stored only when items exist, so an empty list keeps the old
                // index.
                feedFirstIndex = feedIndex;
                commons = commonses.get(feedFirstIndex);
            }
        }
        else {
            // データなし表示
            if (commonses.size() <= 0) {
                try {
                    String response = AppUtil.loadTextAsset("feed_no_data.json", AppConfig.getInstance().getMainActivity());
                    FeedResponse feedResponse = new Gson().fromJson(response, FeedResponse.class);
                    commons = feedResponse.getFirst().get(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                feedSecondIndex = feedIndex;
                commons = commonses.get(feedSecondIndex);
            }
        }

        TextView textView = (TextView) cell.findViewById(R.id.text);
        TextView detailView = (TextView) cell.findViewById(R.id.detail);
        ImageView indicatorView = (ImageView) cell.findViewById(R.id.accessory_disclosure_indicator);

        ImageView feedLevelView = (ImageView) cell.findViewById(R.id.feed_level);
        // The level icon is hidden first and shown only when a category and matching drawable are
        // found below.
        feedLevelView.setVisibility(View.GONE);

        // The NoData category shows fixed strings, hides the disclosure arrow and sets no click
        // action.
        if (commons.getCommons_category() != null && commons.getCommons_category().equals("NoData")) {
            textView.setText(getString(R.string.commons_no_data_title));
            detailView.setText(getString(R.string.commons_no_data_body));
            indicatorView.setVisibility(View.INVISIBLE);

        } else {
            textView.setText((commons.getPn_title() != null) ? commons.getPn_title() : "");
            detailView.setText((commons.getPn_body() != null) ? commons.getPn_body() : "");

            //EvacuationOrder, WeatherEmergencyWarningsAndWarningsAndAdvisories
            if (commons.getCommons_category() != null && commons.getFeed_level() != null) {
                // The sentinel stays below 0 unless a known category matches; getIdentifier
                // returns 0 for a missing drawable, so the icon appears only for a real resource
                // id.
                int imageResourceID = -999999;
                if (commons.getCommons_category().equals("EvacuationOrder")) {
                    imageResourceID = getResources().getIdentifier("feed_commons_l_alert_" + commons.getFeed_level(), "drawable", getActivity().getPackageName());
                }
                if (commons.getCommons_category().equals("WeatherEmergencyWarningsAndWarningsAndAdvisories")) {
                    imageResourceID = getResources().getIdentifier("feed_commons_jmx_" + commons.getFeed_level(), "drawable", getActivity().getPackageName());
                }

                if (imageResourceID > 0) {
                    feedLevelView.setVisibility(View.VISIBLE);
                    feedLevelView.setImageResource(imageResourceID);
                }
            }

            final Commons finalCommons = commons;
            // Tapping pushes a detail screen for the item shown when this row was last filled.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFirst) {
                        AppUtil.gaiSend(getActivity(), "トップ：防災情報（上）");
                    }
                    else {
                        AppUtil.gaiSend(getActivity(), "トップ：防災情報（下）");
                    }

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("commons", finalCommons);
                    bundle.putString("navigation_back_text", getString(R.string.app_name));

                    CommonsDetailFragment commonsDetailFragment = new CommonsDetailFragment();
                    commonsDetailFragment.setArguments(bundle);

                    ((BaseContainerFragment)HomeFragment.this.getParentFragment()).pushFragment(commonsDetailFragment, true);
                }
            });

            // A list with exactly one item is shown without rotating. Otherwise the row fades in,
            // waits FEED_DURATION (6000 ms) on the one Timer, fades out, then calls
            // standbyContent(), which advances both rows.
            if (commonses.size() != 1) {
                // Fade the row in; the timer starts only after the fade-in ends.
                ViewAnimation.transitionCrossDissolveIn(getActivity(), cell, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // One timer advances both rows, so the other row's timer is cancelled.
                        if (feedTimer != null) feedTimer.cancel();
                        feedTimer = new Timer();
                        feedTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A task firing after the fragment was detached does
                                        // nothing, which also ends the rotation.
                                        if (HomeFragment.this.getActivity() != null) {
                                            ViewAnimation.transitionCrossDissolveOut(HomeFragment.this.getActivity(), cell, new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    // The fade-out end advances both rows through the
                                                    // no-argument overload.
                                                    standbyContent();
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }, FEED_DURATION);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }
    /**
     * 拡大地図：再検索アクションシートの呼び出し
     */
    private void presentMapSearchAgainActionSheet() {
        // アラートを消す
        if (alert != null) {
            // Only one overlay is kept: an open alert is removed before the sheet is shown.
            hideAlert();
        }

        // Tapping the sheet's background dismisses it like the cancel button.
        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_search_again_action_sheet, null);
        actionSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionSheet();
            }
        });

        Button currentLocationButton = (Button) actionSheet.findViewById(R.id.search_again_current_location_button);
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.gaiSend(getActivity(), "拡大地図：現在地から再検索");

                hideActionSheet();

                // Searching from the current location resets the search mode and data flags,
                // fetches for the device location, and restores the current-location button, title
                // and elevation template.
                searchMode = SearchMode.CURRENT;
                hasPlaces = false;
                hasElevation = false;
                hasLabel = false;
                hasYellowPlaces = false;
                controller.fetch(CoreLocationManager.getInstance().getLocation());

                ImageButton mapInformationButton = (ImageButton) view.findViewById(R.id.map_container).findViewById(R.id.map_button_information);
                mapInformationButton.setImageResource(R.drawable.map_button_information_for_current_location);

                locationInformationTitle = getString(R.string.map_information_title_current_location);
                isMapPanned = false;

                elevationStringFormat = getString(R.string.map_elevation_current_location_template);
            }
        });

        Button mapLocationButton = (Button) actionSheet.findViewById(R.id.search_again_map_location_button);
        mapLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.gaiSend(getActivity(), "拡大地図：地図中心から再検索");

                hideActionSheet();

                // Searching from the map center builds a Location from the center, switches to map
                // search so setPlaces centers markers there, and marks the map as panned.
                LatLng latLng = mapView.getCenterLatLng();

                Location location = new Location("map_center_location");
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);

                searchMode = SearchMode.MAP;
                hasPlaces = false;
                hasElevation = false;
                hasLabel = false;
                hasYellowPlaces = false;
                controller.fetch(location);

                ImageButton mapInformationButton = (ImageButton) view.findViewById(R.id.map_container).findViewById(R.id.map_button_information);
                mapInformationButton.setImageResource(R.drawable.map_button_information_for_map_location);

                locationInformationTitle = getString(R.string.map_information_title_map_location);
                isMapPanned = true;

                elevationStringFormat = getString(R.string.map_elevation_map_location_template);
            }
        });

        Button cancelButton = (Button) actionSheet.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionSheet();
            }
        });

        // The sheet sits over the whole activity until hideActionSheet removes it.
        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    /**
     * 安否確認：アクションシートの呼び出し
     */
    private void presentSafetySearchActionSheet() {
        // アラートを消す
        if (alert != null) {
            hideAlert();
        }

        // Safety-search sheet; each choice logs an event, closes the sheet and opens a screen
        // through the main activity.
        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.home_safety_search_action_sheet, null);
        actionSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionSheet();
            }
        });

        Button cancelButton = (Button) actionSheet.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionSheet();
            }
        });

        Button safetySearchButton = (Button) actionSheet.findViewById(R.id.google_person_finder_button);
        safetySearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.gaiSend(getActivity(), "安否確認");

                hideActionSheet();

               ((MainActivity)getActivity()).presentSafetySearch();
            }
        });

        Button web171Button = (Button) actionSheet.findViewById(R.id.web171_button);
        web171Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.gaiSend(getActivity(), "安否確認：災害用伝言板");

                hideActionSheet();

                ((MainActivity)getActivity()).presentModalWeb(URLStringFactory.URLStringForWeb171(), getString(R.string.home_safety_search_web171_initial_title));
            }
        });

        Button jAnpiButton = (Button) actionSheet.findViewById(R.id.j_anpi_button);
        jAnpiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.gaiSend(getActivity(), "安否確認：J-anpi検索");

                hideActionSheet();

                ((MainActivity)getActivity()).presentModalWeb(URLStringFactory.URLStringForJAnpi(), getString(R.string.home_safety_search_j_anpi_initial_title));
            }
        });

        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    /**
     * マップタイル：アクションシートの呼び出し
     */
    private void presentMapTileActionSheet() {
        // アラートを消す
        if (alert != null) {
            hideAlert();
        }

        // Tile sheet: each of the five rows shows its on image when mapView's current tile mode
        // equals that row's mode, and a tap sets that mode and closes the sheet.
        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_tile, null);
        actionSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionSheet();
            }
        });

        ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionSheet();
            }
        });

        // 開発地図
        LinearLayout layout = (LinearLayout) actionSheet.findViewById(R.id.dev);
        ImageButton button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_DEV) ? getResources().getDrawable(R.drawable.map_tile_dev_on) : getResources().getDrawable(R.drawable.map_tile_dev_off));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.gaiSend(HomeFragment.this.getActivity(), "マップ：標準マップ");

                mapView.setTileMode(AppConfig.MAP_TILE_MODE_DEV);
                hideActionSheet();
            }
        });
        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_dev));

        // 標準地図
        layout = (LinearLayout) actionSheet.findViewById(R.id.std);
        button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_STD) ? getResources().getDrawable(R.drawable.map_tile_gsi_std_on) : getResources().getDrawable(R.drawable.map_tile_gsi_std_off));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.gaiSend(HomeFragment.this.getActivity(), "マップ：国土地理院　標準地図");

                mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_STD);
                hideActionSheet();
            }
        });
        title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_gsi_std));

        // 淡色地図
        layout = (LinearLayout) actionSheet.findViewById(R.id.pale);
        button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_PALE) ? getResources().getDrawable(R.drawable.map_tile_gsi_pale_on) : getResources().getDrawable(R.drawable.map_tile_gsi_pale_off));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.gaiSend(HomeFragment.this.getActivity(), "マップ：国土地理院　淡色地図");

                mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_PALE);
                hideActionSheet();
            }
        });
        title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_gsi_pale));

        // オルソ地図
        layout = (LinearLayout) actionSheet.findViewById(R.id.ort);
        button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_ORT) ? getResources().getDrawable(R.drawable.map_tile_gsi_ort_on) : getResources().getDrawable(R.drawable.map_tile_gsi_ort_off));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.gaiSend(HomeFragment.this.getActivity(), "マップ：国土地理院　オルソ地図");

                mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_ORT);
                hideActionSheet();
            }
        });
        title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_gsi_ort));

        // 色別標高図
        layout = (LinearLayout) actionSheet.findViewById(R.id.relief);
        button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_RELIEF) ? getResources().getDrawable(R.drawable.map_tile_gsi_relief_on) : getResources().getDrawable(R.drawable.map_tile_gsi_relief_off));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.gaiSend(HomeFragment.this.getActivity(), "マップ：国土地理院　色別標高図");

                mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_RELIEF);
                hideActionSheet();
            }
        });
        title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_gsi_relief));

        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    /**
     * 拡大地図：フィルタアクションシートの呼び出し
     */
    private void presentMapFilterActionSheet() {
        // Four rows take filters in pairs from counters 0, 2, 4 and 6, so filters 0 to 7 are
        // shown.
        AppUtil.gaiSend(getActivity(), "拡大地図：フィルタ");

        if (alert != null) {
            hideAlert();
        }

        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_filter, null);
        actionSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionSheet();
            }
        });

        ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionSheet();
            }
        });

        int filterCounter = 0;
        setupMapFilterActionSheetRow(R.id.first_row, filterCounter);

        filterCounter += 2;
        setupMapFilterActionSheetRow(R.id.second_row, filterCounter);

        filterCounter += 2;
        setupMapFilterActionSheetRow(R.id.third_row, filterCounter);

        filterCounter += 2;
        setupMapFilterActionSheetRow(R.id.forth_row, filterCounter);

        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    /**
     * マップフィルタアクションシートセットアップ
     * @param rowId
     * @param filterCounter
     */
    private void setupMapFilterActionSheetRow(int rowId, int filterCounter) {
        // Fills one filter row: its first button toggles filters[filterCounter] and its second
        // toggles filters[filterCounter + 1]. Image names add _on or _off to the filter's image,
        // so an image named x that is on resolves drawable/x_on.
        if (actionSheet == null) {
            return;
        }

        LinearLayout row = (LinearLayout) actionSheet.findViewById(rowId);
        final int firstCounter = filterCounter;
        String resourcePath = "drawable/" + filters.get(firstCounter).getImage() + ((filters.get(firstCounter).isOn()) ? "_on" : "_off");
        int resourceId = getResources().getIdentifier(resourcePath, null, getActivity().getPackageName());

        LinearLayout button = (LinearLayout) row.findViewById(R.id.first_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ON and OFF
                filters.get(firstCounter).setOn(!filters.get(firstCounter).isOn());

                String resourcePath = "drawable/" + filters.get(firstCounter).getImage() + ((filters.get(firstCounter).isOn()) ? "_on" : "_off");
                int resourceId = getResources().getIdentifier(resourcePath, null, getActivity().getPackageName());

                // UI変更
                ImageView imageView = (ImageView) v.findViewById(R.id.image);
                imageView.setImageResource(resourceId);

                // 再設定
                mapView.clearMarkers();
                // Markers are cleared and redrawn from the stored response with the changed
                // filters.
                setPlaces(placeResponseString);
            }
        });
        ImageView imageView = (ImageView) button.findViewById(R.id.image);
        imageView.setImageResource(resourceId);
        TextView textView = (TextView) button.findViewById(R.id.title);
        textView.setText(filters.get(firstCounter).getTitle());

        final int secondCounter = filterCounter + 1;
        resourcePath = "drawable/" + filters.get(secondCounter).getImage() + ((filters.get(secondCounter).isOn()) ? "_on" : "_off");
        resourceId = getResources().getIdentifier(resourcePath, null, getActivity().getPackageName());

        LinearLayout secondButton = (LinearLayout) row.findViewById(R.id.second_button);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ON and OFF
                filters.get(secondCounter).setOn(!filters.get(secondCounter).isOn());

                String resourcePath = "drawable/" + filters.get(secondCounter).getImage() + ((filters.get(secondCounter).isOn()) ? "_on" : "_off");
                int resourceId = getResources().getIdentifier(resourcePath, null, getActivity().getPackageName());

                // UI変更
                ImageView imageView = (ImageView) v.findViewById(R.id.image);
                imageView.setImageResource(resourceId);

                // 再設定
                if (secondCounter == 7 && filters.get(secondCounter).isOn() && !hasYellowPlaces) {
                    // Turning on filter 7 before its extra places are merged requests them instead
                    // of redrawing now; any other toggle redraws at once from the stored response.
                    fetchYellowPlaces();
                }
                else {
                    mapView.clearMarkers();
                    setPlaces(placeResponseString);
                }
            }
        });
        ImageView secondImageView = (ImageView) secondButton.findViewById(R.id.image);
        secondImageView.setImageResource(resourceId);
        TextView secondTitleView = (TextView) secondButton.findViewById(R.id.title);
        secondTitleView.setText(filters.get(secondCounter).getTitle());
    }

    /**
     * 黄色避難場所を取得する
     */
    private void fetchYellowPlaces() {
        // Requests extra places around the map center. The second argument is true when no places
        // are stored and false otherwise; nothing happens without a controller or a map center.
        if (controller == null) {
            return;
        }

        if (mapView.getCenterLatLng() != null) {
            if (placeResponseString == null) {
                Location location = new Location("map_center_location");
                location.setLatitude(mapView.getCenterLatLng().latitude);
                location.setLongitude(mapView.getCenterLatLng().longitude);

                controller.getPlaceFetcher().fetch(location, true);
            }
            else {
                Location location = new Location("map_center_location");
                location.setLatitude(mapView.getCenterLatLng().latitude);
                location.setLongitude(mapView.getCenterLatLng().longitude);

                controller.getPlaceFetcher().fetch(location, false);
            }
        }
    }


    /**
     * アクションシートを消す
     */
    private void hideActionSheet() {
        // Safe to call with no sheet open; the field is cleared so the next call does nothing.
        if (actionSheet != null) {
            FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
            masterLayout.removeView(actionSheet);
            actionSheet = null;
        }
    }

    /**
     * ARが使用できない旨のアラート
     */
    private void presentArUnavailableAlert() {
        // The alert goes into the activity content view; only its OK button dismisses it.
        alert = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.home_ar_unavailable_alert, null);
        Button okButton = (Button) alert.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlert();
            }
        });

        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(alert);
    }

    /**
     * アラート隠す
     */
    private void hideAlert() {
        // Removing and clearing keeps a second call harmless, which onPause relies on.
        if (alert != null) {
            FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
            masterLayout.removeView(alert);
            alert = null;
        }
    }

    /**
     * カメラフラグメントを追加する
     * @param viewWidth
     * @param viewHeight
     * @param containerViewId
     */
    public void addCameraFragment(final int viewWidth, final int viewHeight, final int containerViewId) {
        // Adds a back-facing camera preview sized to the given container. Both size callbacks ask
        // the camera fragment to choose sizes for the view's width and height.
        cameraFragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putInt("cameraFacing", Camera.CameraInfo.CAMERA_FACING_BACK);
        cameraFragment.setArguments(args);
        cameraFragment.setOnPreviewSizeChangeListener(new CameraSurfaceView.OnPreviewSizeChangeListener() {
            /**
             * プレビューサイズを変更時に呼ばれるリスナー
             */
            @Override
            public Camera.Size onPreviewSizeChange(List<Camera.Size> supportedPreviewSizeList) {
                return cameraFragment.choosePreviewSize(
                        supportedPreviewSizeList,
                        0, 0,
                        viewWidth, viewHeight
                );
            }

            /**
             * プレビューサイズが変更したことを通知してくるリスナー
             */
            @Override
            public void onPreviewSizeChanged(Camera.Size previewSize) {
                // Scales the preview so its height fills the view, with the preview's width and
                // height swapped. For a 720x1280 view and a 1920x1080 preview, ratio 1280/1920
                // gives 0.667 and width 1080 x 0.667 = 720, so bounds become 720x1280. When the
                // width falls short, it is raised to the view width.
                float cameraRatio = (float)viewHeight/((float)previewSize.width);
                int layoutHeight = viewHeight;
                int layoutWidth = (int)(previewSize.height * cameraRatio);
                if (layoutWidth < viewWidth) {
                    layoutWidth = viewWidth;
                    layoutHeight = (int) (previewSize.width * cameraRatio);
                }

                cameraFragment.setLayoutBounds(layoutWidth, layoutHeight);
            }
        });
        cameraFragment.setOnPictureSizeChangeListener(new CameraSurfaceView.OnPictureSizeChangeListener() {
            /**
             * ピクチャーサイズ変更時に呼ばれるリスナー
             */
            @Override
            public Camera.Size onPictureSizeChange(List<Camera.Size> supportedPictureSizeList) {
                return cameraFragment.choosePictureSize(
                        supportedPictureSizeList,
                        0, 0,
                        viewWidth, viewHeight
                );
            }
        });
        // commitAllowingStateLoss commits even after the activity saved its state, where commit()
        // would throw.
        getActivity().getSupportFragmentManager().beginTransaction().add(containerViewId, cameraFragment, TAG_CAMERA_FRAGMENT).commitAllowingStateLoss();
    }

    /**
     * カメラフラグメントを削除する。
     */
    private void removeCameraFragment(){
        // The field keeps its reference after removal, so a repeated call issues another remove
        // transaction for the same fragment.
        if(cameraFragment!=null){
            getActivity().getSupportFragmentManager().beginTransaction().remove(cameraFragment).commitAllowingStateLoss();
        }
    }

    /**
     * ARを開始する。
     */
    private void startAr() {
        // Stops the feed, starts sensor updates to onUpdate, binds the compass views on the main
        // thread, and builds the indicator views on a worker thread, which posts them back when
        // ready.
        stopFeed();

        CoreMotionManager.getInstance().start(this);

        createCompass();

        new Thread(new Runnable() {
            @Override
            public void run() {
                createDirectionIndicatorViews();
                createPlaceIndicatorViews();
            }
        }).start();
    }

    /**
     * ARを停止する。
     */
    private void stopAr() {
        // Stops the frame loop first so no frame runs against views being removed, then releases
        // the camera, overlays and map AR markers, and stops the sensors last.
        if (renderer != null) {
            renderingHandler.removeCallbacks(renderer);
        }

        isArRendering = false;

        removeCameraFragment();

        FrameLayout layout = (FrameLayout) arViewContainer.findViewById(R.id.ar_subview_container);
        if (majorView != null) {
            layout.removeView(majorView);
            majorView = null;
        }
        if (needleView != null) {
            layout.removeView(needleView);
            needleView = null;
        }

        if (compass != null) {
            compass.setVisibility(View.GONE);
        }

        mapView.clearArHomeArrow();
        mapView.clearArIndicator();

        // Views are removed while holding each list's lock, then the list is replaced with an
        // empty one so the next AR start begins clean.
        synchronized (directionIndicatorViews) {
            for (ArDirectionIndicatorView directionIndicatorView : directionIndicatorViews) {
                layout.removeView(directionIndicatorView);
            }

            directionIndicatorViews = Collections.synchronizedList(new ArrayList<ArDirectionIndicatorView>());
        }

        synchronized (placeIndicatorViews) {
            for (ArPlaceIndicatorView placeIndicatorView : placeIndicatorViews) {
                layout.removeView(placeIndicatorView);
            }

            placeIndicatorViews = Collections.synchronizedList(new ArrayList<ArPlaceIndicatorView>());
        }

        CoreMotionManager.getInstance().stop();
    }

    /**
     * コンパスを生成する
     */
    private void createCompass() {
        // Only binds view references, so it must run on the main thread and returns otherwise.
        if (isMainThread() == false) {
            return;
        }

        compass = (FrameLayout) arViewContainer.findViewById(R.id.ar_compass_container);
        compassHomeView = (FrameLayout) compass.findViewById(R.id.ar_compass_home_indicator_container);
        compassPlaceView = (FrameLayout) compass.findViewById(R.id.ar_compass_place_indicator_container);
        compassDirectionView = (ImageView) compass.findViewById(R.id.ar_compass_direction);
    }

    /**
     * 方向の目印生成
     */
    private void createDirectionIndicatorViews() {
        // Builds the four views off the main thread and returns at once when called on it, or when
        // detached (see isMainThread). Attaching them to the layout is posted back to the main
        // thread, and skipped there once AR was left.
        if (isMainThread()) {
            return;
        }

        // The list is replaced before filling, so views from a previous start are not attached
        // again.
        directionIndicatorViews = Collections.synchronizedList(new ArrayList<ArDirectionIndicatorView>());

        ArDirectionIndicatorView northView = new ArDirectionIndicatorView(getActivity());
        northView.setType(ArDirectionIndicatorView.Type.NORTH);
        northView.createContent();
        directionIndicatorViews.add(northView);

        ArDirectionIndicatorView eastView = new ArDirectionIndicatorView(getActivity());
        eastView.setType(ArDirectionIndicatorView.Type.EAST);
        eastView.createContent();
        directionIndicatorViews.add(eastView);

        ArDirectionIndicatorView southView = new ArDirectionIndicatorView(getActivity());
        southView.setType(ArDirectionIndicatorView.Type.SOUTH);
        southView.createContent();
        directionIndicatorViews.add(southView);

        ArDirectionIndicatorView westView = new ArDirectionIndicatorView(getActivity());
        westView.setType(ArDirectionIndicatorView.Type.WEST);
        westView.createContent();
        directionIndicatorViews.add(westView);

        handler.post(new Runnable() {
            @Override
            public void run() {
                addDirectionIndicatorViews();
            }
        });
    }

    /**
     * 場所の目印生成
     */
    private void createPlaceIndicatorViews() {
        // Runs only off the main thread, because parsing and possibly database reads happen here.
        if (isMainThread()) {
            return;
        }

        placeIndicatorViews = Collections.synchronizedList(new ArrayList<ArPlaceIndicatorView>());
        // Without a stored response the local database is used. If that also yields nothing,
        // placeResponseString stays null and no place indicator is built.
        if (placeResponseString == null) {
            generatePlaceResponseStringForCurrentLocationFromDB();
        }
        // A null result ends the method, so no place indicators are built or posted.
        PlaceResponse placeResponse = new Gson().fromJson(placeResponseString, PlaceResponse.class);
        if (placeResponse == null) {
            return;
        }
        for (Place place : placeResponse.getPlaces()) {
            // Each place's distance and bearing from the current device location are computed once
            // here; the views keep them, and rendering only moves the views by heading.
            double distance = CoreLocationManager.distance(
                    CoreLocationManager.getInstance().getLocation().getLatitude(),
                    CoreLocationManager.getInstance().getLocation().getLongitude(),
                    Double.valueOf(place.getLatitude()),
                    Double.valueOf(place.getLongitude()),
                    1
            );
            double direction = CoreLocationManager.direction(
                    CoreLocationManager.getInstance().getLocation().getLatitude(),
                    CoreLocationManager.getInstance().getLocation().getLongitude(),
                    Double.valueOf(place.getLatitude()),
                    Double.valueOf(place.getLongitude())
            );

            ArPlaceIndicatorView placeIndicatorView = new ArPlaceIndicatorView(getActivity());
            placeIndicatorView.setDistance(distance);
            placeIndicatorView.setDirection(direction);
            placeIndicatorView.setPlace(place);
            placeIndicatorView.createContent();
            placeIndicatorViews.add(placeIndicatorView);
        }

        // Attaching must happen on the main thread, so it is posted through the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                addPlaceIndicatorViews();
            }
        });
    }

    /**
     * 方向の目印追加
     */
    private void addDirectionIndicatorViews() {
        // AR may have been left (or the screen paused) while the worker built the views.
        if (isMainThread() == false || layoutMode != LayoutMode.AR || !isResumed()) {
            return;
        }

        // Builds the overlay stack: the measure strip at index 0, each direction indicator
        // inserted at index 1, and the needle added last so it draws on top.
        majorView = new ArMeasureView(getActivity());

        FrameLayout layout = (FrameLayout) arViewContainer.findViewById(R.id.ar_subview_container);
        layout.removeView(majorView);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(majorView, 0, layoutParams);

        synchronized (directionIndicatorViews) {
            for (ArDirectionIndicatorView directionIndicatorView : directionIndicatorViews) {
                layout.removeView(directionIndicatorView);

                FrameLayout.LayoutParams indicatorLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layout.addView(directionIndicatorView, 1, indicatorLayoutParams);
            }
        }

        FrameLayout.LayoutParams needleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        needleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        needleView = new ImageView(getActivity());
        needleView.setImageDrawable(getResources().getDrawable(R.drawable.ar_needle));
        needleView.setLayoutParams(needleLayoutParams);

        layout.removeView(needleView);
        layout.addView(needleView);
    }

    /**
     * 場所の目印追加
     */
    private void addPlaceIndicatorViews() {
        if (isMainThread() == false || layoutMode != LayoutMode.AR || !isResumed()) {
            return;
        }

        // Each place indicator is inserted at index 0, so it draws below the measure strip and
        // direction indicators.
        synchronized (placeIndicatorViews) {
            for (ArPlaceIndicatorView placeIndicatorView : placeIndicatorViews) {
                FrameLayout layout = (FrameLayout) arViewContainer.findViewById(R.id.ar_subview_container);
                layout.removeView(placeIndicatorView);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layout.addView(placeIndicatorView, 0, layoutParams);
            }
        }
    }

    /**
     * レンダリング
     */
    private void render() {
        // Main-thread only. The values are computed on a new thread started here, so this frame
        // draws from values computed in earlier frames.
        if (isMainThread() == false) {
            return;
        }

        // 計算処理はスレッドで走らせる
        calculateValuesForRendering();

        // コンパス状態
        if (CoreMotionManager.getInstance().isRising()) {
            // When isRising() is true the compass is shown; otherwise the camera overlays are
            // moved by heading.
            renderCompass();
        }
        else {
            // カメラ状態
            renderCamera();
        }

        // ホームから自宅方向矢印
        renderHomeArrowOnMap();

        // 現在地インジケータ
        renderIndicatorOnMap();

        // インフォメーション（コメント）
        renderInformation();
    }

    /**
     * レンダリング用の値を計算する
     */
    private void calculateValuesForRendering() {
        // A new thread per frame computes home and place distance and direction. Results go into
        // shared fields, and rotations are posted back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // HOME
                if (UserDefaults.getInstance().getHomeLatitude() != -1 && UserDefaults.getInstance().getHomeLatitude() != -1) {
                    // Home distance and direction are computed only while at -1, so they stay
                    // fixed until something resets them, such as the home preference modal
                    // closing.
                    if (arHomeDistance == -1) {
                        arHomeDistance = CoreLocationManager.distance(
                                CoreLocationManager.getInstance().getLocation().getLatitude(),
                                CoreLocationManager.getInstance().getLocation().getLongitude(),
                                UserDefaults.getInstance().getHomeLatitude(),
                                UserDefaults.getInstance().getHomeLongitude(),
                                1
                        );
                    }

                    // The first direction also seeds the home compass needle: its stored heading
                    // is zeroed and an instant rotation is posted for the main thread.
                    if (arHomeDirection == -1) {
                        arHomeDirection = CoreLocationManager.direction(
                                CoreLocationManager.getInstance().getLocation().getLatitude(),
                                CoreLocationManager.getInstance().getLocation().getLongitude(),
                                UserDefaults.getInstance().getHomeLatitude(),
                                UserDefaults.getInstance().getHomeLongitude()
                        );

                        // コンパス用の種アニメーションを設定する
                        compassHomeIndicatorHeading = 0;

                        // コンパスを回転させる
                        renderingHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The needle angle is the bearing minus the heading. For example,
                                // heading 30 and bearing 90 give -(30 - 90) = 60 degrees.
                                float indicatorDegree = (float)-(heading - arHomeDirection);

                                RotateAnimation rotate = new RotateAnimation(0, indicatorDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                rotate.setDuration(0);
                                rotate.setRepeatCount(0);
                                rotate.setFillAfter(true);

                                compassHomeView.startAnimation(rotate);
                                compassHomeIndicatorHeading = (long)indicatorDegree;
                            }
                        });
                    }
                }
                else {
                    // Without a stored home latitude, both home values go back to -1, which hides
                    // the home arrow and text.
                    arHomeDistance = -1;
                    arHomeDirection = -1;
                }

                // PLACE
                if (mapView.getSelectedPlace() != null) {
                    // Values are recomputed only when the selected place differs from arOldPlace
                    // by equals, then the place needle is seeded like the home needle.
                    Place place = mapView.getSelectedPlace();
                    if (arOldPlace == null || arOldPlace.equals(place) == false) {
                        arPlaceDistance = CoreLocationManager.distance(
                                CoreLocationManager.getInstance().getLocation().getLatitude(),
                                CoreLocationManager.getInstance().getLocation().getLongitude(),
                                Double.valueOf(place.getLatitude()),
                                Double.valueOf(place.getLongitude()),
                                1
                        );

                        arPlaceDirection = CoreLocationManager.direction(
                                CoreLocationManager.getInstance().getLocation().getLatitude(),
                                CoreLocationManager.getInstance().getLocation().getLongitude(),
                                Double.valueOf(place.getLatitude()),
                                Double.valueOf(place.getLongitude())
                        );

                        arOldPlace = place;

                        // コンパス用の種アニメーションを設定する
                        compassPlaceIndicatorHeading= 0;

                        // コンパスを回転させる
                        renderingHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                float indicatorDegree = (float)-(heading - arPlaceDirection);

                                RotateAnimation rotate = new RotateAnimation(0, indicatorDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                rotate.setDuration(0);
                                rotate.setRepeatCount(0);
                                rotate.setFillAfter(true);

                                compassPlaceView.startAnimation(rotate);
                                compassPlaceIndicatorHeading = (long)indicatorDegree;
                            }
                        });
                    }
                }
                else {
                    // With no selection the place values are cleared, so rendering falls back to
                    // home or default text.
                    arOldPlace = null;
                    arPlaceDistance = -1;
                    arPlaceDirection = -1;
                }
            }
        }).start();
    }

    /**
     * 距離生成
     * @param distance
     * @return
     */
    private Pair<String, String> generateDistanceStringPair(double distance) {
        // Returns the number and unit text: below 1000 it is rounded with no decimals in the m
        // unit, so 999.6 gives "1000" m; from 1000 up it is divided by 1000 with one decimal, so
        // 1234 gives "1.2" km.
        String unitString = getString(R.string.ar_compass_distance_unit_m);
        String distanceString = String.format("%.0f", distance);
        if (distance >= 1000) {
            unitString = getString(R.string.ar_compass_distance_unit_km);
            distanceString = String.format("%.1f", distance / 1000);
        }

        return new Pair<String, String>(distanceString, unitString);
    }

    /**
     * 地図上の矢印をレンダリングする
     */
    private void renderHomeArrowOnMap() {
        // The arrow is cleared when home is 10 or closer, or when distance or direction is
        // unknown; -1 also satisfies the first test.
        if (arHomeDistance <= 10 || arHomeDirection == -1) {
            mapView.clearArHomeArrow();
            return;
        }

        if (arHomeDirection != -1) {
            if (mapView.getUserLatLng() != null) {
                LatLng position = mapView.getUserLatLng();

                mapView.addArHomeArrow(position, arHomeDirection);
            }
        }
    }

    /**
     * 地図上のインジケータをレンダリングする
     */
    private void renderIndicatorOnMap() {
        // Each frame puts the current-heading indicator at the user's map position.
        if (mapView.getUserLatLng() != null) {
            LatLng position = mapView.getUserLatLng();

            mapView.addArIndicator(position, heading);
        }
    }

    /**
     * インフォメーションレンダリング
     */
    private void renderInformation() {
        // Builds the info text on a worker thread and posts it to the main thread. Place text
        // overrides home text when both exist, and the default text is kept when neither does.
        final TextView titleView = (TextView) arViewContainer.findViewById(R.id.ar_information_title);
        final TextView descriptionView = (TextView) arViewContainer.findViewById(R.id.ar_information_description);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String title = getString(R.string.ar_information_default_description);
                String description = "";

                if (arHomeDistance >= 0) {
                    Pair<String, String> pair = generateDistanceStringPair(arHomeDistance);

                    title = getString(R.string.ar_information_home);
                    description = String.format(getString(R.string.ar_information_place_distance_template), pair.first, pair.second);
                }

                if (arPlaceDistance >= 0) {
                    Pair<String, String> pair = generateDistanceStringPair(arPlaceDistance);

                    Place place = mapView.getSelectedPlace();
                    if (place != null) {
                        title = place.getTitle();
                        String elevation = "";
                        String distance = String.format(getString(R.string.ar_information_place_distance_template), pair.first, pair.second);
                        if (place.getAltitude() != null) {
                            elevation = String.format(getString(R.string.ar_information_place_elevation_template), place.getAltitude());
                        }

                        // Description is the distance alone, or elevation then distance when the
                        // place has an altitude.
                        description = String.format("%s", distance);
                        if (elevation.length() > 0) {
                            description = String.format("%s %s", elevation, distance);
                        }
                    }
                }

                final String finalTitle = title;
                final String finalDescription = description;
                renderingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(finalTitle);

                        if (finalDescription.length() > 0) {
                            titleView.setMaxLines(1);
                            titleView.setGravity(Gravity.CENTER);

                            descriptionView.setVisibility(View.VISIBLE);
                            descriptionView.setText(finalDescription);
                        }
                        else {
                            // isAdded guards getString here, since this runs after posting and the
                            // fragment may have been detached; the default title may use two
                            // left-aligned lines.
                            if (isAdded() && finalTitle.equals(getString(R.string.ar_information_default_description))) {
                                titleView.setMaxLines(2);
                                titleView.setGravity(Gravity.LEFT);
                            }
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * コンパスレンダリング
     */
    private void renderCompass() {
        // Compass mode shows the compass and updates its dial, needles and distance text each
        // frame.
        compass.setVisibility(View.VISIBLE);

        renderCompassDirectionView();
        renderCompassIndicatorViews();

        // 距離表記
        TextView titleView = (TextView) compass.findViewById(R.id.ar_compass_distance_text_title);
        TextView descriptionView = (TextView) compass.findViewById(R.id.ar_compass_distance_text_description);
        TextView unitView = (TextView) compass.findViewById(R.id.ar_compass_distance_text_unit);
        renderCompassDistance(titleView, descriptionView, unitView);
    }

    /**
     * コンパス方向ビューをレンダリングする
     */
    private void renderCompassDirectionView() {
        compassDirectionView.clearAnimation();

        // The dial turns from its last angle to -heading over one frame period. For example,
        // moving from heading 10 to 20 rotates -10 to -20 degrees.
        RotateAnimation rotate = new RotateAnimation(compassDirectionHeading, -heading, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(210);
        rotate.setFillAfter(true);

        compassDirectionView.startAnimation(rotate);
        compassDirectionHeading = -heading;

        Log.e(AppUtil.getTag(), "" + compassDirectionHeading);
    }

    /**
     * コンパスインジケータをレンダリングする
     */
    private void renderCompassIndicatorViews() {
        // Each needle is hidden first and shown only with a known direction, rotating from its
        // last angle to the new bearing-minus-heading angle.
        compassHomeView.clearAnimation();
        compassPlaceView.clearAnimation();

        // HOME
        compassHomeView.setVisibility(View.GONE);
        for (int i = 0; i < compassHomeView.getChildCount(); i++) {
            compassHomeView.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        if (arHomeDirection >= 0) {
            float indicatorDegree = (float)-(heading - arHomeDirection);

            RotateAnimation rotate = new RotateAnimation(compassHomeIndicatorHeading, indicatorDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(210);
            rotate.setFillAfter(true);

            compassHomeIndicatorHeading = (long)indicatorDegree;

            compassHomeView.setVisibility(View.VISIBLE);
            for (int i = 0; i < compassHomeView.getChildCount(); i++) {
                compassHomeView.getChildAt(i).setVisibility(View.VISIBLE);
            }

            compassHomeView.startAnimation(rotate);
        }

        // PLACE
        compassPlaceView.setVisibility(View.GONE);
        for (int i = 0; i < compassPlaceView.getChildCount(); i++) {
            compassPlaceView.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        if (arPlaceDirection >= 0) {
            float indicatorDegree = (float)-(heading - arPlaceDirection);

            RotateAnimation rotate = new RotateAnimation(compassPlaceIndicatorHeading, indicatorDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(210);
            rotate.setFillAfter(true);

            compassPlaceIndicatorHeading = (long)indicatorDegree;

            compassPlaceView.setVisibility(View.VISIBLE);
            for (int i = 0; i < compassPlaceView.getChildCount(); i++) {
                compassPlaceView.getChildAt(i).setVisibility(View.VISIBLE);
            }

            compassPlaceView.startAnimation(rotate);
        }
    }

    /**
     * コンパス距離レンダリング
     * @param titleView
     * @param descriptionView
     * @param unitView
     */
    private void renderCompassDistance(final TextView titleView, final TextView descriptionView, final TextView unitView) {
        // Like renderInformation, place distance overrides home distance; with neither, all three
        // labels become empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String title = "";
                String description = "";
                String unit = "";

                if (arHomeDistance >= 0) {
                    Pair<String, String> pair = generateDistanceStringPair(arHomeDistance);

                    title = getString(R.string.ar_compass_distance_title);
                    description = pair.first;
                    unit = pair.second;
                }
                if (arPlaceDistance >= 0) {
                    Pair<String, String> pair = generateDistanceStringPair(arPlaceDistance);

                    title = getString(R.string.ar_compass_distance_title);
                    description = pair.first;
                    unit = pair.second;
                }

                final String finalTitle = title;
                final String finalDescription = description;
                final String finalUnit = unit;
                renderingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(finalTitle);
                        descriptionView.setText(finalDescription);
                        unitView.setText(finalUnit);
                    }
                });

            }
        }).start();
    }

    /**
     * カメラレンダリング
     */
    private void renderCamera() {
        // Camera mode hides the compass and slides the measure strip and every indicator
        // horizontally by heading.
        compass.setVisibility(View.GONE);

        if (majorView != null) {
            majorView.setPositionX(heading, display);
        }

        synchronized (directionIndicatorViews) {
            for (ArDirectionIndicatorView directionIndicatorView : directionIndicatorViews) {
                renderIndicatorView(directionIndicatorView, heading);
            }
        }

        synchronized (placeIndicatorViews) {
            for (ArPlaceIndicatorView placeIndicatorView : placeIndicatorViews) {
                renderIndicatorView(placeIndicatorView, heading);
            }
        }
    }

    /**
     * インジケータビューをレンダリングする
     * @param view
     * @param heading
     */
    private void renderIndicatorView(ArIndicatorView view, long heading) {
        // Positions one indicator from the gap between heading and its direction, with wrap-around
        // at 0/360 handled before computing the pixel offset.
        if (isMainThread() == false) {
            return;
        }

        // 0度/360度をまたぐ場合は方位を補正する
        float thresholdDegree = 18.9f;
        float acceptableMin = 360 - thresholdDegree;
        float direction = (float)view.getDirection();

        long correctedHeading = heading;
        // Wrap-around: heading 5 and direction 350 make the heading 365, a gap of 15 rather than
        // -345; heading 350 and direction 5 make it -10.
        if (0 <= heading && heading <= thresholdDegree && acceptableMin <= direction) {
            correctedHeading = heading + 360;
        }
        if (acceptableMin <= heading && direction <= thresholdDegree) {
            correctedHeading = heading - 360;
        }

        // Each degree of gap moves the view by the display width divided by 37.8, in the opposite
        // direction, then centers the content. With heading equal to direction, the view's content
        // is centered on the view.
        double x = (correctedHeading - direction) * display.getWidth() / 37.8 * -1 - view.getContentWidth() / 2.0 + view.getWidth() / 2.0;

        if (view instanceof ArPlaceIndicatorView) {
            if (((ArPlaceIndicatorView) view).getPlace().getTitle().equals("旧元町小学校")) {
                Log.e(AppUtil.getTag(), "{ " + x + ", " + correctedHeading + ", " + heading  + ", " + display.getWidth() + ", " + view.getWidth() + ", " + view.getContentWidth() + "}");
            }
        }

        view.setPositionX((float)x);
    }

    /**
     * センサーアップデート
     * @param attitude
     * @param orientation
     */
    @Override
    public void onUpdate(float[] attitude, float[] orientation) {
        // Only AR mode uses sensor data. Heading comes from the orientation sensor in degrees, or
        // from attitude[0] converted from radians, so 1.5708 rounds to 90.
        if(layoutMode == LayoutMode.AR) {
            if (CoreMotionManager.getInstance().hasOrientationSensor()) {
                heading = Math.round(orientation[0]);
            } else {
                heading = Math.round(Math.toDegrees(attitude[0]));
            }
            if (isArRendering == false) {
                // The first update starts the frame loop; later updates only refresh heading.
                renderer.run();

                isArRendering = true;
            }
        }
    }

    /**
     * メインスレッドか判定する
     * @return
     */
    private boolean isMainThread() {
        // True when on the main looper's thread, and also when the activity or its looper is
        // unavailable, which makes the worker-only methods return after detach.
        if (Thread.currentThread() != null
                && getActivity() != null
                && getActivity().getMainLooper() != null
                && getActivity().getMainLooper().getThread() != null) {
            return  Thread.currentThread().equals(getActivity().getMainLooper().getThread());
        }
        else {
            return true;
        }
    }

    /**
     * 環境設定画面を表示する
     */
    private void presentPreference() {
        // Pushes the preference screen onto the parent container fragment's stack.
        AppUtil.gaiSend(getActivity(), "トップ：各種設定");

        Bundle bundle = new Bundle();
        bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));
        PreferenceFragment preferenceFragment = new PreferenceFragment();
        preferenceFragment.setArguments(bundle);
        ((BaseContainerFragment)getParentFragment()).pushFragment(preferenceFragment, true);
    }

    /**
     * ヘルプボタンの呼び出し
     */
    private void presentHelp() {
        AppUtil.gaiSend(getActivity(), "トップ：ヘルプ画面");

        // Shows a help gallery overlay over the activity content; close removes it.
        help = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.home_help, null);

        final Gallery gallery = (Gallery) help.findViewById(R.id.gallery);
        ImageButton closeButton = (ImageButton) help.findViewById(R.id.close_button);
        final ImageButton prevButton = (ImageButton) help.findViewById(R.id.prev_button);
        final ImageButton nextButton = (ImageButton) help.findViewById(R.id.next_button);
        // Any selection hides both paging buttons.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelp();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallery.setSelection(gallery.getSelectedItemPosition() - 1, true);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallery.setSelection(gallery.getSelectedItemPosition() + 1, true);
            }
        });

        gallery.setSpacing(4);
        gallery.setAdapter(new HelpAdapter(getActivity()));

        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(help);
    }

    /**
     * ヘルプを隠す
     */
    private void hideHelp() {
        // Harmless when help is not open, so onPause can always call it.
        if (help != null) {
            FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
            masterLayout.removeView(help);
            help = null;
        }
    }

    /**
     * インフォメーションアクションシート
     */
    private void presentInformation(final Location location) {
        // アラートを消す
        if (alert != null) {
            hideAlert();
        }

        // Opens an information sheet for the given location and fills its rows from three requests
        // made on a worker thread. The sheet is attached at once with a spinner that stops only
        // after all three requests have finished or failed.
        actionSheet = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.map_information, null);
        actionSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionSheet();
            }
        });

        ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionSheet();
            }
        });

        TextView title = (TextView) actionSheet.findViewById(R.id.title);
        title.setText(locationInformationTitle);

        final ActivityIndicatorView indicatorView = (ActivityIndicatorView) actionSheet.findViewById(R.id.activity_indicator_view);

        final LinearLayout locationNameRow = (LinearLayout) actionSheet.findViewById(R.id.location_name_row);
        final LinearLayout elevationRow = (LinearLayout) actionSheet.findViewById(R.id.elevation_row);
        final LinearLayout jmxRow = (LinearLayout) actionSheet.findViewById(R.id.jmx_row);
        final LinearLayout lAlertRow = (LinearLayout) actionSheet.findViewById(R.id.l_alert_row);

        final TextView placeSummaryTextView = (TextView) actionSheet.findViewById(R.id.place_summary_view);

        indicatorView.start();
        // 並列スレッドでデータ取得
        new Thread(new Runnable() {
            // Timeout in milliseconds used only for the elevation request.
            private final int TIMEOUT_MILISEC = 5000;

            private boolean isGoogle = false;
            private boolean isFetchingPlace = false;
            private boolean isFetchingElevation = false;
            private boolean isFetchingCommons = false;

            @Override
            public void run() {
                // All three flags are set before any request starts, so hideIndicator cannot stop
                // the spinner while one is still pending.
                isFetchingPlace = true;
                isFetchingElevation = true;
                isFetchingCommons = true;

                // Places and elevation run one after the other on this thread; the reverse geocode
                // callback then starts another thread for the alert data.
                fetchPlace(UserDefaults.getInstance().getRadius());
                fetchElevation();
                fetchReverseGeoCording();
            }

            // Stops the spinner if nothing else is pending and logs the error through Logger, with
            // a generic message when no exception is given.
            private void fetchFailure(Exception exception) {
                hideIndicator();
                LogData data = new LogData();
                data.prettyFunction = AppUtil.getTag();

                if (exception != null) {
                    data.message = "Error occured. See exception message in \"response\". ";
                    data.response = exception.getMessage();
                } else {
                    data.message = "Unknown error occured.";
                    data.response = "No exception message.";
                }

                Logger.getInstance().send(getActivity(), data);
            }

            /**
             * 全避難場所取得
             */
            public void fetchPlace(int radius) {
                // Fetches places around the sheet's location with the given radius and hands the
                // response to fetchPlaceSuccess; a null URL or any failure clears the flag and
                // reports.
                String URLString;
                try {
                    URLString = URLStringFactory.URLStringForPlaces(location, radius, "6", true);
                    if (URLString == null) {
                        isFetchingPlace = false;
                        fetchFailure(new Exception("URLString is null."));
                    }
                    else {
                        Log.e(AppUtil.getTag(), URLString);
                        String response = HttpClient.getString(URLString);

                        fetchPlaceSuccess(radius, response);
                    }
                }
                catch(Exception e) {
                    isFetchingPlace = false;

                    fetchFailure(e);
                }
            }

            private void fetchElevation() {
                fetchElevation(location);
            }
            private void fetchElevation(Location location) {
                // The first try uses GSI; the response is parsed here only to check it before
                // fetchElevationSuccess parses it again.
                String URLString = URLStringFactory.URLStringForElevation(location, isGoogle);
                if (URLString == null) {
                    isFetchingElevation = false;
                    fetchFailure(new Exception("URLString is null."));
                }
                else {
                    Log.e(AppUtil.getTag(), URLString);
                    String response;

                    try {
                        response = HttpClient.getString(URLString, TIMEOUT_MILISEC);

                        if (isGoogle) {
                            ElevationResponse elevationResponse = new Gson().fromJson(response, ElevationResponse.class);
                            if (elevationResponse.getResults().size() <= 0) {
                                isFetchingElevation = false;
                                fetchFailure(new Exception("Invalid elevation response."));
                                return;
                            }

                            Elevation elevation = (Elevation) elevationResponse.getResults().toArray()[0];
                            double value = Double.valueOf(elevation.getElevation());

                        }
                        else {
                            GSIElevationResponse elevationResponse = new Gson().fromJson(response, GSIElevationResponse.class);
                            double value = Double.valueOf(elevationResponse.getElevation());
                        }
                    }
                    catch (Exception e) {
                        // A GSI failure switches to Google and retries once; a Google failure is
                        // reported.
                        if (isGoogle) {
                            isFetchingElevation = false;
                            fetchFailure(e);
                        }
                        else {
                            isGoogle = true;
                            fetchElevation();
                        }

                        return;
                    }

                    fetchElevationSuccess(response);
                }
            }

            /**
             * 逆ジオコーディング取得
             */
            private void fetchReverseGeoCording() {
                ReverseGeocoder.getInstance().doReverseGeocode(location, false, new ReverseGeocoder.ReverseGeocoderCallback() {
                    @Override
                    public void reverseGeocodingSuccess(String prefecture, String city) {
                        // Passing an empty string, not null, makes the location row use its
                        // template with sublocality, filled with that empty value.
                        activateVisiblityForLocationNameRow(prefecture, city, "");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                fetchCommons(prefecture, city);
                            }
                        }).start();

                    }

                    @Override
                    public void reverseGeocodingFailure(Exception exception) {
                        isFetchingCommons = false;
                        fetchFailure(exception);
                    }
                });
            }

            /**
             * コモンズ取得
             *
             * @param prefecture
             * @param city
             */
            private void fetchCommons(String prefecture, String city) {
                String URLString;
                try {
                    URLString = URLStringFactory.URLStringForCommonsMap(prefecture, city);
                    if (URLString == null) {
                        isFetchingCommons = false;

                        fetchFailure(new Exception("URLString is null."));
                    } else {
                        Log.e(AppUtil.getTag(), URLString);
                        String response = HttpClient.getString(URLString);
                        Log.e(AppUtil.getTag(), response);

                        fetchCommonsSuccess(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    isFetchingCommons = false;
                    fetchFailure(e);
                }
            }
            /**
             * 避難場所取得成功
             * @param response
             */
            private void fetchPlaceSuccess(int radius, String response) {
                // When no places are found but the response gives a nearBy radius above 0, the
                // search is repeated with that radius. For example, radius 2 with 0 places and
                // nearBy 5 leads to fetchPlace(5), and the summary then shows 5.
                isFetchingPlace = false;

                PlaceResponse placeResponse = new Gson().fromJson(response, PlaceResponse.class);
                List<Place> places = placeResponse.getPlaces();
                Log.e(AppUtil.getTag(), "places is " + places.size());
                if (places.size() <= 0) {
                    Log.e(AppUtil.getTag(), "places is 0");

                    Integer nearBy = Integer.valueOf(placeResponse.getNearBy());
                    Log.e(AppUtil.getTag(), "nearBy is " + nearBy);
                    if (nearBy > 0) {
                        // 再取得
                        fetchPlace(nearBy);
                        return;
                    }
                }

                activateVisiblityForPlaceSummaryTextView(radius, places.size());
            }

            /**
             * 標高取得成功
             */
            private void fetchElevationSuccess(String response) {
                // Parses the same way as in fetchElevation and shows the first Google result or
                // the GSI value.
                isFetchingElevation = false;

                if (isGoogle) {
                    ElevationResponse elevationResponse = new Gson().fromJson(response, ElevationResponse.class);
                    if (elevationResponse.getResults().size() <= 0) {
                        return;
                    }

                    Elevation elevation = (Elevation) elevationResponse.getResults().toArray()[0];
                    activateVisiblityForElevationRow(Double.valueOf(elevation.getElevation()));
                } else {
                    GSIElevationResponse elevationResponse = new Gson().fromJson(response, GSIElevationResponse.class);
                    activateVisiblityForElevationRow(Double.valueOf(elevationResponse.getElevation()));
                }


            }

            /**
             * コモンズ取得成功
             *
             * @param response
             */
            private void fetchCommonsSuccess(String response) {
                // Shows the first entry of each label list in its row, skipping lists that are
                // empty.
                Log.e(AppUtil.getTag(), response);
                isFetchingCommons = false;

                LabelResponse labelResponse = new Gson().fromJson(response, LabelResponse.class);
                if (labelResponse.getCommons().size() > 0) {
                    Commons lAlert = (Commons) labelResponse.getCommons().toArray()[0];

                    activateVisiblityForLAlertRow(lAlert);
                }

                if (labelResponse.getJmx().size() > 0) {
                    Commons jmx = (Commons) labelResponse.getJmx().toArray()[0];

                    activateVisiblityForJmxRow(jmx);
                }
            }

            /**
             * 避難場所サマリー表示アクティブ化
             */
            private void activateVisiblityForPlaceSummaryTextView(final int radius, final int placesSize) {
                // hideIndicator is called from each row update, so the spinner stops with
                // whichever update finds all flags cleared.
                hideIndicator();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            placeSummaryTextView.setText(String.format(getString(R.string.map_information_place_summary_template), radius, placesSize));
                            placeSummaryTextView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            /**
             * 場所行表示アクティブ化
             *
             * @param prefecture
             * @param city
             * @param sublocality
             */
            private void activateVisiblityForLocationNameRow(final String prefecture, final String city, final String sublocality) {
                hideIndicator();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that comes after the fragment was detached changes nothing (here and in the rows below).
                        if (!isAdded()) return;
                        TextView key = (TextView) locationNameRow.findViewById(R.id.key);
                        key.setText(getString(R.string.map_information_key_location_name));

                        TextView value = (TextView) locationNameRow.findViewById(R.id.value);
                        value.setText(String.format(getString(R.string.map_information_value_location_name_template), prefecture, city));
                        if (sublocality != null) {
                            value.setText(String.format(getString(R.string.map_information_value_location_name_with_sublocality_template), prefecture, city, sublocality));
                        }

                        View annotationColor = locationNameRow.findViewById(R.id.annotation_color);
                        annotationColor.setVisibility(View.GONE);

                        ImageView indicator = (ImageView) locationNameRow.findViewById(R.id.accessory_disclosure_indicator);
                        indicator.setVisibility(View.GONE);

                        locationNameRow.setVisibility(View.VISIBLE);
                    }
                });
            }

            /**
             * 標高行表示アクティブ化
             *
             * @param elevation
             */
            private void activateVisiblityForElevationRow(final double elevation) {
                // Shows the elevation with the sheet's elevation template.
                hideIndicator();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        TextView key = (TextView) elevationRow.findViewById(R.id.key);
                        key.setText(getString(R.string.map_information_key_elevation));

                        TextView value = (TextView) elevationRow.findViewById(R.id.value);
                        value.setText(String.format(getString(R.string.map_information_value_elevation_template), elevation));

                        View annotationColor = elevationRow.findViewById(R.id.annotation_color);
                        annotationColor.setVisibility(View.GONE);

                        ImageView indicator = (ImageView) elevationRow.findViewById(R.id.accessory_disclosure_indicator);
                        indicator.setVisibility(View.GONE);

                        elevationRow.setVisibility(View.VISIBLE);
                    }
                });
            }

            /**
             * JMX行表示アクティブ化
             *
             * @param commons
             */
            private void activateVisiblityForJmxRow(final Commons commons) {
                hideIndicator();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // Only levels 200, 400 and 500 fill the weather row; any other level
                        // leaves it hidden. Color and text resources are chosen by level name.
                        if (commons.getFeed_level().equals("200") || commons.getFeed_level().equals("400") || commons.getFeed_level().equals("500")) {
                            final int colorResourceID = getResources().getIdentifier("map_information_jmx_" + commons.getFeed_level(), "color", getActivity().getPackageName());
                            final int valueResourceID = getResources().getIdentifier("map_information_value_jmx_" + commons.getFeed_level(), "string", getActivity().getPackageName());

                            TextView key = (TextView) jmxRow.findViewById(R.id.key);
                            key.setText(getString(R.string.map_information_key_jmx));

                            Log.e(AppUtil.getTag(), "Level " + commons.getFeed_level());
                            TextView value = (TextView) jmxRow.findViewById(R.id.value);
                            value.setText(getString(valueResourceID));

                            final View annotationColor = jmxRow.findViewById(R.id.annotation_color);
                            annotationColor.setBackgroundColor(getResources().getColor(colorResourceID));

                            jmxRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideActionSheet();

                                    Bundle bundle = new Bundle();
                                    bundle.putString("prefecture", null);
                                    bundle.putString("city", null);
                                    bundle.putString("category", commons.getCommons_category());
                                    bundle.putParcelable("commons", commons);
                                    bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));

                                    CommonsDetailFragment commonsDetailFragment = new CommonsDetailFragment();
                                    commonsDetailFragment.setArguments(bundle);
                                    ((BaseContainerFragment)HomeFragment.this.getParentFragment()).pushFragment(commonsDetailFragment, true);
                                }
                            });
                            jmxRow.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            /**
             * 緊急速報行表示アクティブ化
             *
             * @param commons
             */
            private void activateVisiblityForLAlertRow(final Commons commons) {
                hideIndicator();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // The alert row accepts levels 200, 300, 400 and 500, and picks color and
                        // text by level the same way.
                        if (commons.getFeed_level().equals("200") || commons.getFeed_level().equals("300")  || commons.getFeed_level().equals("400")  || commons.getFeed_level().equals("500") ) {
                            final int colorResourceID = getResources().getIdentifier("map_information_l_alert_" + commons.getFeed_level(), "color", getActivity().getPackageName());
                            final int valueResourceID = getResources().getIdentifier("map_information_value_l_alert_" + commons.getFeed_level(), "string", getActivity().getPackageName());

                            TextView key = (TextView) lAlertRow.findViewById(R.id.key);
                            key.setText(getString(R.string.map_information_key_l_alert));

                            TextView value = (TextView) lAlertRow.findViewById(R.id.value);
                            value.setText(getString(valueResourceID));

                            final View annotationColor = lAlertRow.findViewById(R.id.annotation_color);
                            annotationColor.setBackgroundColor(getResources().getColor(colorResourceID));

                            lAlertRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideActionSheet();

                                    Bundle bundle = new Bundle();
                                    bundle.putString("prefecture", null);
                                    bundle.putString("city", null);
                                    bundle.putString("category", commons.getCommons_category());
                                    bundle.putParcelable("commons", commons);
                                    bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));

                                    CommonsDetailFragment commonsDetailFragment = new CommonsDetailFragment();
                                    commonsDetailFragment.setArguments(bundle);
                                    ((BaseContainerFragment)HomeFragment.this.getParentFragment()).pushFragment(commonsDetailFragment, true);
                                }
                            });
                            lAlertRow.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            /**
             * インディケータ隠す
             */
            private void hideIndicator() {
                // Stops the spinner only when none of the three requests is pending.
                if (isFetchingPlace == false && isFetchingElevation == false && isFetchingCommons == false) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            indicatorView.stop();
                        }
                    });
                }
            }
        }).start();

        // The sheet is shown right away while the worker thread is still fetching.
        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    /**
     * レイアウトモード
     */
    private enum LayoutMode {
        /**
         * HOME is the start screen, MAP the full map, AR the camera view, and NONE detaches the
         * map while another screen is shown.
         */
        HOME,
        MAP,
        AR,
        NONE
    }

    /**
     * サーチモード
     */
    private enum SearchMode {
        /**
         * Chooses the marker center used in setPlaces.
         */
        CURRENT,
        MAP
    }

    /**
     * Help Adapter
     */
    private class HelpAdapter extends BaseAdapter {
        /**
         * Supplies the help gallery with one image per entry of images, currently one page.
         */
        private LayoutInflater inflater = null;
        private final Integer[] images = {R.drawable.help_page1};

        public HelpAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Count equals the number of image resources.
            return images != null ? images.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are just their positions.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reduce, reuse recycle
            View v = convertView;
            // A recycled view is reused; otherwise a new image view is inflated without attaching
            // it to the parent.
            if (v == null) {
                v = inflater.inflate(R.layout.home_help_image, parent, false);
            }

            // The bitmap is decoded again on every bind and the field is cleared after binding, so
            // no reference is kept in this adapter.
            helpImage = BitmapFactory.decodeResource(getResources(), images[position]);

            ((ImageView) v).setImageDrawable(null);
            ((ImageView) v).setImageBitmap(null);
            ((ImageView) v).setImageBitmap(helpImage);
            helpImage = null;

            return v;
        }
    };
}
