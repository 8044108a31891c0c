/*
 * Shows a map of places around a bundled place, a list item or the map centre, and lets the user
 * redraw it with filters, switch tile sets and open an information sheet for the centre point.
 * Responses reach the fragment as raw JSON strings through setPlaces, addYellowPlaces,
 * setElevation and setLabel. Each of these stores its string and sets a has-flag, so a later
 * redraw parses the stored string again instead of fetching. A PlaceMapController is built with
 * this fragment in onCreateView, and fetch is called on it for an item in onResume or for the map
 * centre on a new search. Overlay sheets are inflated into the activity's content frame and
 * tracked through the single actionSheet field, while the information sheet runs its own blocking
 * requests on a background thread and posts every view change through handler.
 */
package jp.minodex.guide.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.Collection;
import java.util.List;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.commons.Commons;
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
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.guide.R;
import jp.minodex.guide.list.item.GeographyItem;
import jp.minodex.guide.log.LogData;
import jp.minodex.guide.log.Logger;
import jp.minodex.guide.net.controller.PlaceMapController;

/**
 * Relies on a view field and a navigationTitleText field that this class uses but does not
 * declare; every setup method reads view, so they can only run after onCreateView has assigned it.
 */
public class PlaceMapFragment extends CoreFragment {

    /**
     * Null until onCreateView finds the map; each lifecycle forward below checks it, so a failed
     * inflation turns those callbacks into no-ops.
     */
    private CoreMapView      mapView                = null;
    /**
     * Read from the "navigation_back_text" argument and shown on the back button only when it is
     * shorter than six characters.
     */
    private String           navigationBackText;
    /**
     * Last places JSON given to setPlaces, kept raw so filter toggles, elevation updates and
     * merges can rebuild the markers by parsing it again. Null means no list is stored, and
     * setupBundledPlace sets it to null when it draws a single place.
     */
    private String           placeResponseString    = null;
    /**
     * Set true by each setPlaces call and false when a new search starts; setElevation redraws the
     * markers only while it is true.
     */
    private boolean          hasPlaces              = false;
    /**
     * Last elevation JSON, kept together with the format flag below that chooses its parser.
     */
    private String           elevationResponseString;
    /**
     * True selects the ElevationResponse parser with a results list; false selects
     * GSIElevationResponse with a single value.
     */
    private boolean          elevationIsGoogle      = false;
    private boolean          hasElevation           = false;
    /**
     * Kept so that setupMapSubview can apply a label that arrived before the map buttons existed.
     */
    private String           labelResponseString;
    private LabelResponse    labelResponse;
    private boolean          hasLabel               = false;
    private TextView         elevationView          = null;
    /**
     * Created together with the fragment, so its posts run on the looper of the thread that
     * constructed it; it carries the delayed callout and every view update from the information
     * thread.
     */
    private Handler          handler                = new Handler();
    /**
     * Taken from the app config; the code here indexes it from 0 to 7, so it needs at least eight
     * entries.
     */
    private List<Filter>     filters                = AppConfig.getInstance().defaultFilters();
    /**
     * True once the extra places for filter 7 have been merged; setPlaces and the filter toggle
     * check it so they do not ask for them again.
     */
    private boolean          hasYellowPlaces        = false;
    private PlaceMapController controller           = null;
    /**
     * Base elevation passed to addMarkers. A new search sets it to -1 so that no redraw uses the
     * old level. Before any search it holds the Java default of 0.
     */
    private double           elevation;
    /**
     * The single overlay currently in the content frame, or null; hideActionSheet removes whatever
     * this points to.
     */
    private LinearLayout     actionSheet;
    /**
     * Set from the "place" argument or from a one-entry places response; when set, onResume
     * centres the map on it and no item fetch is made.
     */
    private Place            place;
    /**
     * Set from the "item" argument; its title heads the bar, and the controller fetches it when no
     * place was given.
     */
    private GeographyItem    item;

    /**
     * Callout place remembered in onPause, so the delayed task in setupLayout can reopen it when
     * the view is rebuilt.
     */
    private Place             selectedPlace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view left over from an earlier onCreateView is detached from its old parent before a
        // new one is inflated, because a view can have only one parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        try {
            // Inflated with no parent; the container attaches the view that this method returns.
            view = inflater.inflate(R.layout.place_map_fragment, null);

            // A new controller is built each time the view is created and is given this fragment.
            controller = new PlaceMapController(this);

            if (view != null) {
                // The maps library is initialised before the map view is looked up and created.
                MapsInitializer.initialize(getActivity());
                mapView = (CoreMapView) view.findViewById(R.id.map);
                // The map view needs the fragment lifecycle forwarded to it, starting with
                // onCreate here; onResume, onPause, onDestroy and onLowMemory below forward the
                // rest.
                mapView.onCreate(savedInstanceState);
                mapView.setFragment(this);

                // Arguments are read before setupLayout because the navigation title and the back
                // text depend on them.
                if (getArguments() != null) {
                    item = getArguments().getParcelable("item");
                    place = getArguments().getParcelable("place");
                    navigationBackText = getArguments().getString("navigation_back_text");
                }

                setupLayout();
            }
        } catch (Exception e) {
            // Any failure during inflation or setup returns null, so no view is shown and mapView
            // may stay null.
            e.printStackTrace();
            return null;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null) {

            // One-shot listener: the first camera change after a resume draws the bundled place
            // and then removes itself, so later panning never calls setupBundledPlace.
            mapView.getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                    setupBundledPlace();
                    mapView.getMap().setOnCameraChangeListener(null);
                }
            });

            if (place != null) {
                // The bundled place holds its coordinates as strings. Double.valueOf parses them
                // and throws NumberFormatException on text that is not a number, which nothing
                // here catches.
                LatLng latLng = new LatLng(Double.valueOf(place.getLatitude()), Double.valueOf(place.getLongitude()));
                mapView.initializeMap(latLng);

            } else {
                mapView.initializeMap();
            }
            mapView.onResume();
        }
        // An item is fetched only when no place was bundled, so with both arguments the place
        // wins. This check runs on every resume, so coming back to the fragment fetches the item
        // again.
        if (item != null && place == null) {

            controller.fetch(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {

            // Cleared first, so a callout that was closed before pausing is not reopened later.
            selectedPlace = null;

            if (mapView.getSelectedPlace() != null) {
                selectedPlace = mapView.getSelectedPlace();
            }

            if (mapView.getMap() != null) {
                // Location tracking on the map is turned off while the fragment is paused.
                mapView.getMap().setMyLocationEnabled(false);
            }
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    /**
     * Builds the navigation bar and the map controls, then posts a task that runs 310 ms later to
     * reopen the callout saved in onPause.
     */
    private void setupLayout() {
        setupNavigation();
        setupMapSubview();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.e(AppUtil.getTag(), "selectedPlace is " + (selectedPlace == null ? "null." : "not null."));

                // selectedPlace is null on first creation, so a callout is restored only when the
                // view is rebuilt after a pause.
                if (selectedPlace != null) {
                    mapView.setSelectedPlace(selectedPlace);
                    mapView.presentSelectedCallout();
                }

            }
        }, 310);

    }

    private void setupNavigation() {
        LinearLayout navigation = (LinearLayout) view.findViewById(R.id.navigation);

        /* Title */
        View navigationTitle = navigation.findViewById(R.id.navigation_title);
        // Title order: the default label, replaced by the place title, then by the item title, so
        // the item wins when both are present.
        navigationTitleText = getString(R.string.place_initial_title_label);
        if (place != null) {
            navigationTitleText = place.getTitle();
        }

        if (item != null) {
            navigationTitleText = item.getTitle();
        }
        TextView title = (TextView) navigationTitle.findViewById(R.id.title);
        title.setText(navigationTitleText);

        /* Left Button */
        View leftButton = navigation.findViewById(R.id.left_button);
        ImageView leftImage = (ImageView) leftButton.findViewById(R.id.image);
        leftImage.setImageResource(R.drawable.navigation_back_indicator);

        TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
        // A short text is shown as given; for example "Map" (3 characters) is used, while a text
        // of 6 or more characters, or none at all, shows the default back label.
        if (navigationBackText != null && navigationBackText.length() < 6) {
            leftButtonText.setText(navigationBackText);
        } else {
            leftButtonText.setText(getString(R.string.navigation_back_button_label));
        }
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Back is sent to the main activity that AppConfig holds.
                AppConfig.getInstance().getMainActivity().onBackPressed();
            }
        });

        /* Right Button */
        View rightButton = navigation.findViewById(R.id.right_button);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Search again at the current map centre: clears every has-flag and the yellow
                // flag, sets elevation to -1 so no redraw uses the old base, and asks the
                // controller to fetch for that point.
                LatLng latLng = mapView.getCenterLatLng();
                Location location = new Location("map_center_location");
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);
                hasPlaces = false;
                hasElevation = false;
                hasLabel = false;
                hasYellowPlaces = false;
                elevation = -1;
                controller.fetch(location);
            }
        });
        TextView rightButtonTitle = (TextView) rightButton.findViewById(R.id.title);
        rightButtonTitle.setText(getString(R.string.navigation_search_again_button_label));
    }

    private void setupMapSubview() {
        elevationView = (TextView) view.findViewById(R.id.elevation_view);
        View homeContainer = view.findViewById(R.id.home_container);
        View mapContainer = view.findViewById(R.id.map_container);
        View arContainer = view.findViewById(R.id.ar_container);

        // The shared layout has home, map and AR containers; this screen shows only the map
        // container.
        homeContainer.setVisibility(View.GONE);
        mapContainer.setVisibility(View.VISIBLE);
        arContainer.setVisibility(View.GONE);

        ImageButton mapTileButton = (ImageButton) mapContainer.findViewById(R.id.map_button_tile);
        mapTileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                presentMapTileActionSheet();
            }
        });

        ImageButton mapFilterButton = (ImageButton) mapContainer.findViewById(R.id.map_button_filter);
        mapFilterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                presentMapFilterActionSheet();
            }
        });

        ImageButton mapInformationButton = (ImageButton) mapContainer.findViewById(R.id.map_button_information);
        // This button uses the map centre as it is at the moment of the tap, not a stored
        // location.
        mapInformationButton.setImageResource(R.drawable.map_button_information_for_map_location);
        mapInformationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LatLng latLng = mapView.getCenterLatLng();
                Location location = new Location("map_center_location");
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);
                presentInformation(location);
            }
        });

        // A label can arrive before this runs; applying the stored string here puts its icons on
        // the freshly inflated buttons.
        if (labelResponseString != null) {
            setLabel(labelResponseString);
        }

        ImageButton mapArButton = (ImageButton) mapContainer.findViewById(R.id.map_button_ar);
        // The AR button is hidden on this screen.
        mapArButton.setVisibility(View.GONE);

        mapView.setOnMarkerClickEnabled(true);
        mapView.setGestureEnabled(true);

    }

    public CoreMapView getMapView() {
        return mapView;
    }

    /**
     * Draws the single bundled place, but only while the map has no markers, so a repeated camera
     * change or a one-place response does not add it twice. It also clears placeResponseString, so
     * a later filter toggle or elevation update does not redraw an older list.
     */
    public void setupBundledPlace() {
        if (place != null && (mapView.getMarkers() == null || mapView.getMarkers().size() == 0)) {
            placeResponseString = null;
            mapView.setOnMarkerClickEnabled(true);
            mapView.setGestureEnabled(true);
            mapView.addMarker(place);
        }
    }

    /**
     * Stores and draws a places response. Gson returns null for a null string, which starts a
     * fresh search at the map centre. Two or more places are all drawn through the filters, one
     * place is treated as the bundled place, and an empty list leaves the markers as they were.
     */
    public void setPlaces(String response) {
        hasPlaces = true;
        placeResponseString = response;

        if (mapView != null) {
            PlaceResponse placeResponse = new Gson().fromJson(placeResponseString, PlaceResponse.class);

            if (placeResponse == null) {
                // Same reset and fetch as the search-again button. This path is also taken when a
                // filter is toggled before any list is stored, since setPlaces then gets null.
                LatLng latLng = mapView.getCenterLatLng();
                Location location = new Location("map_center_location");
                location.setLatitude(latLng.latitude);
                location.setLongitude(latLng.longitude);
                hasPlaces = false;
                hasElevation = false;
                hasLabel = false;
                hasYellowPlaces = false;
                elevation = -1;
                controller.fetch(location);

            } else {

                // Two or more places: the map is reset and the whole set goes to addMarkers with
                // the filter list, the current elevation (which is -1 during a fresh search) and
                // the centre read after initializeMap.
                if (placeResponse.getPlaces().size() > 1) {
                    mapView.initializeMap();
                    LatLng center = mapView.getCenterLatLng();
                    mapView.addMarkers(placeResponse, filters, elevation, center);
                    mapView.setOnMarkerClickEnabled(true);
                    mapView.setGestureEnabled(true);
                } else if (placeResponse.getPlaces().size() > 0) {
                    // Exactly one place: it becomes the bundled place, and setupBundledPlace draws
                    // it only if the map has no markers yet.
                    place = placeResponse.getPlaces().get(0);
                    setupBundledPlace();
                    hideIndicator();
                }

                // Runs after every redraw, so the extra places for filter 7 are requested as soon
                // as that filter is on and they are not yet marked as merged.
                if (filters.get(7).isOn() && !hasYellowPlaces) {
                    fetchYellowPlaces();
                }
            }
        }
    }

    /**
     * hasYellowPlaces is set before setPlaces runs, so that call does not request the extra places
     * again. With no stored list, the response is drawn on its own.
     */
    public void addYellowPlaces(String response) {
        hideIndicator();
        hasYellowPlaces = true;
        if (placeResponseString == null) {
            setPlaces(response);
        } else {
            // The stored and new responses are parsed, their sections are combined, and the result
            // is turned back into JSON and drawn. For example, 3 stored sections plus 2 new ones
            // give 5 sections, and placeResponseString then holds the merged list. Only sections
            // are combined; the stored places list is kept as it was.
            PlaceResponse placeResponse = new Gson().fromJson(placeResponseString, PlaceResponse.class);
            PlaceResponse yellowPlaceResponse = new Gson().fromJson(response, PlaceResponse.class);

            Collection<Section> sections = placeResponse.getSections();
            sections.addAll(yellowPlaceResponse.getSections());

            placeResponse.setSections(sections);

            setPlaces(new Gson().toJson(placeResponse));
        }
    }

    /**
     * Stores the response and its format flag, even when elevationView is null; in that case
     * nothing is shown or redrawn. An empty Google result hides the label and returns without a
     * redraw. Any value that is read becomes the base for markers, and a stored places list is
     * redrawn against it.
     */
    public void setElevation(String response, boolean isGoogle) {
        hasElevation = true;
        elevationResponseString = response;
        elevationIsGoogle = isGoogle;
        if (elevationView != null) {

            if (elevationIsGoogle) {
                ElevationResponse elevationResponse = new Gson().fromJson(elevationResponseString,
                        ElevationResponse.class);
                // Only the first result is used; it is taken by copying the collection into an
                // array.
                if (elevationResponse.getResults().size() > 0) {
                    // This local shadows the field, so the field is set through this.
                    Elevation elevation = (Elevation) elevationResponse.getResults().toArray()[0];
                    this.elevation = elevation.getElevation();
                    elevationView.setText(String.format(getString(R.string.map_elevation_current_location_template),
                            elevation.getElevation()));
                    elevationView.setVisibility(View.VISIBLE);
                } else {
                    elevationView.setVisibility(View.GONE);
                    return;
                }
            } else {
                // The other format carries one value, which is written straight into the field and
                // shown.
                GSIElevationResponse elevationResponse = new Gson().fromJson(elevationResponseString,
                        GSIElevationResponse.class);
                elevation = elevationResponse.getElevation();
                elevationView.setText(String.format(getString(R.string.map_elevation_current_location_template),
                        elevationResponse.getElevation()));
                elevationView.setVisibility(View.VISIBLE);
            }

            // Here elevation is the field, just set above, so stored places are redrawn against
            // the new base level.
            if (elevation != -1 && hasPlaces && placeResponseString != null) {
                setPlaces(placeResponseString);
            }
        }
    }

    /**
     * Stores a label response and updates the two map buttons from the first entry of each list.
     * Drawable names are built from the feed level; for example, level "300" gives
     * "map_button_l_alert_300", and getIdentifier returns 0 when no such drawable exists. view
     * must already be inflated, because the buttons are looked up inside it.
     */
    public void setLabel(String response) {
        hasLabel = true;
        labelResponseString = response;

        labelResponse = new Gson().fromJson(labelResponseString, LabelResponse.class);

        View mapContainer = view.findViewById(R.id.map_container);

        ImageButton mapWeatherButton = (ImageButton) mapContainer.findViewById(R.id.map_button_weather);
        ImageButton mapLAlertButton = (ImageButton) mapContainer.findViewById(R.id.map_button_l_alert);

        // The commons list drives the l alert button and the jmx list drives the weather button;
        // an empty list leaves its button unchanged.
        if (labelResponse.getCommons().size() > 0) {
            final Commons lAlert = (Commons) labelResponse.getCommons().toArray()[0];

            String imageName = "map_button_l_alert_" + lAlert.getFeed_level();
            int imageResourceID = getResources().getIdentifier(imageName, "drawable",
                    getActivity().getPackageName());
            mapLAlertButton.setImageResource(imageResourceID);
            mapLAlertButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The detail screen gets null prefecture and city, the entry's category and
                    // the entry itself. The parent fragment must be a BaseContainerFragment, or
                    // the cast fails.
                    Bundle bundle = new Bundle();
                    bundle.putString("prefecture", null);
                    bundle.putString("city", null);
                    bundle.putString("category", lAlert.getCommons_category());
                    bundle.putParcelable("commons", lAlert);
                    bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));

                    CommonsDetailFragment fragment = new CommonsDetailFragment();
                    fragment.setArguments(bundle);
                    ((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
                }
            });
        }

        if (labelResponse.getJmx().size() > 0) {
            final Commons jmx = (Commons) labelResponse.getJmx().toArray()[0];

            String imageName = "map_button_weather_" + jmx.getFeed_level();
            int imageResourceID = getResources()
                    .getIdentifier(imageName, "drawable", getActivity().getPackageName());
            mapWeatherButton.setImageResource(imageResourceID);
            mapWeatherButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("prefecture", null);
                    bundle.putString("city", null);
                    bundle.putString("category", jmx.getCommons_category());
                    bundle.putParcelable("commons", jmx);
                    bundle.putString("navigation_back_text", getString(R.string.navigation_back_button_label));

                    CommonsDetailFragment fragment = new CommonsDetailFragment();
                    fragment.setArguments(bundle);
                    ((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
                }
            });
        }
    }

    /**
     * Flag accessors for other classes; inside this file the fields are used directly.
     */
    public boolean hasPlaces() {
        return hasPlaces;
    }

    public void setHasPlaces(boolean value) {
        hasPlaces = value;
    }

    public boolean hasElevation() {
        return hasElevation;
    }

    public void setHasElevation(boolean value) {
        hasElevation = value;
    }

    public boolean hasLabel() {
        return hasLabel;
    }

    public void setHasLabel(boolean value) {
        hasLabel = value;
    }

    /**
     * Tile picker with five rows. Each row shows its "on" drawable when the map's current tile
     * mode equals that row's mode, and tapping a row sets that mode and closes the sheet.
     */
    private void presentMapTileActionSheet() {
        actionSheet = (LinearLayout) getActivity()
                .getLayoutInflater().inflate(R.layout.map_tile, null);

        // The sheet root is clickable, so a tap outside the rows closes it; the close button does
        // the same.
        actionSheet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideActionSheet();
            }
        });

        ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideActionSheet();
            }
        });

        /* 開発用 */
        LinearLayout layout = (LinearLayout) actionSheet.findViewById(R.id.dev);

        ImageButton button = (ImageButton) layout.findViewById(R.id.button);
        // equals is called on the result of getTileMode, so the map must report a non-null mode
        // here.
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_DEV) ? getResources()
                .getDrawable(R.drawable.map_tile_dev_on) : getResources().getDrawable(R.drawable.map_tile_dev_off));
        button.setOnClickListener(new View.OnClickListener() {

        @Override
            public void onClick(View view) {
                mapView.setTileMode(AppConfig.MAP_TILE_MODE_DEV);
                hideActionSheet();
            }
        });

        TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_dev));

        /* 国土地理院 標準 */
        layout = (LinearLayout) actionSheet.findViewById(R.id.std);

        button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_STD) ? getResources()
                .getDrawable(R.drawable.map_tile_gsi_std_on) : getResources()
                .getDrawable(R.drawable.map_tile_gsi_std_off));
        button.setOnClickListener(new View.OnClickListener() {

        @Override
            public void onClick(View view) {
                mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_STD);
                hideActionSheet();
            }
        });

        title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_gsi_std));

        /* 国土地理院 淡色 */
        layout = (LinearLayout) actionSheet.findViewById(R.id.pale);

        button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_PALE) ? getResources()
                .getDrawable(R.drawable.map_tile_gsi_pale_on) : getResources()
                .getDrawable(R.drawable.map_tile_gsi_pale_off));
        button.setOnClickListener(new View.OnClickListener() {

        @Override
            public void onClick(View view) {
                mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_PALE);
                hideActionSheet();
            }
        });

        title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_gsi_pale));

        /* 国土地理院 写真 */
        layout = (LinearLayout) actionSheet.findViewById(R.id.ort);

        button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_ORT) ? getResources()
                .getDrawable(R.drawable.map_tile_gsi_ort_on) : getResources().getDrawable(
                R.drawable.map_tile_gsi_ort_off));
        button.setOnClickListener(new View.OnClickListener() {

        @Override
            public void onClick(View view) {
                mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_ORT);
                hideActionSheet();
            }
        });

        title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_gsi_ort));

        /* 国土地理院 色別標高図 */
        layout = (LinearLayout) actionSheet.findViewById(R.id.relief);

        button = (ImageButton) layout.findViewById(R.id.button);
        button.setBackgroundDrawable(mapView.getTileMode().equals(AppConfig.MAP_TILE_MODE_GSI_RELIEF) ? getResources()
                .getDrawable(R.drawable.map_tile_gsi_relief_on) : getResources().getDrawable(
                R.drawable.map_tile_gsi_relief_off));
        button.setOnClickListener(new View.OnClickListener() {

        @Override
            public void onClick(View view) {
                mapView.setTileMode(AppConfig.MAP_TILE_MODE_GSI_RELIEF);
                hideActionSheet();
            }
        });

        title = (TextView) layout.findViewById(R.id.title);
        title.setText(getString(R.string.map_tile_title_gsi_relief));

        // The sheet is added to the activity's content frame, so it lies over the whole activity
        // rather than only this fragment.
        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

    /**
     * Filter sheet with four rows of two buttons, closed by the same background and close-button
     * taps as the tile sheet.
     */
    private void presentMapFilterActionSheet() {
        actionSheet = (LinearLayout) getActivity()
                .getLayoutInflater().inflate(R.layout.map_filter, null);

        actionSheet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideActionSheet();
            }
        });

        ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideActionSheet();
            }
        });

        // Counters 0, 2, 4 and 6 give the filter pairs 0–1, 2–3, 4–5 and 6–7 to first_row through
        // forth_row. Filter 7 is therefore the second button of forth_row, which is why only the
        // second-button listener checks for it.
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
     * Fills one row from two filters, filterCounter and filterCounter + 1. Each icon path is
     * "drawable/" plus the filter's image name plus "_on" or "_off"; for example, an image name
     * "x" that is on resolves to "drawable/x_on", looked up with the type in the name and a null
     * type. Nothing happens when no sheet is open.
     */
    private void setupMapFilterActionSheetRow(int rowId, int filterCounter) {
        if (actionSheet != null) {
            LinearLayout row = (LinearLayout) actionSheet.findViewById(rowId);

            // 第１フィルター
            final int firstCounter = filterCounter;
            // The counters are copied into final locals so the listeners capture fixed indices.
            String resourcePath = "drawable/" + filters.get(firstCounter).getImage()
                    + (filters.get(firstCounter).isOn() ? "_on" : "_off");
            int resourceId = getResources().getIdentifier(resourcePath, null, getActivity().getPackageName());
            LinearLayout button = (LinearLayout) row.findViewById(R.id.first_button);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Flips the shared filter object, so the choice stays in filters for later
                    // redraws. The icon is swapped, the markers are cleared and setPlaces redraws
                    // from the stored JSON, or starts a new search if none is stored.
                    filters.get(firstCounter).setOn(!filters.get(firstCounter).isOn());
                    String resourcePath = "drawable/" + filters.get(firstCounter).getImage()
                            + (filters.get(firstCounter).isOn() ? "_on" : "_off");
                    int resourceId = getResources().getIdentifier(resourcePath, null, getActivity().getPackageName());
                    ImageView imageView = (ImageView) view.findViewById(R.id.image);
                    imageView.setImageResource(resourceId);

                    mapView.clearMarkers();
                    setPlaces(placeResponseString);
                }
            });

            ImageView imageView = (ImageView) button.findViewById(R.id.image);
            imageView.setImageResource(resourceId);

            TextView textView = (TextView) button.findViewById(R.id.title);
            textView.setText(filters.get(firstCounter).getTitle());

            // 第２フィルター
            final int secondCounter = filterCounter + 1;
            // The second button uses the next index, filterCounter + 1.
            resourcePath = "drawable/" + filters.get(secondCounter).getImage()
                    + (filters.get(secondCounter).isOn() ? "_on" : "_off");
            resourceId = getResources().getIdentifier(resourcePath, null, getActivity().getPackageName());

            LinearLayout secondButton = (LinearLayout) row.findViewById(R.id.second_button);
            secondButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    filters.get(secondCounter).setOn(!filters.get(secondCounter).isOn());
                    String resourcePath = "drawable/" + filters.get(secondCounter).getImage()
                            + (filters.get(secondCounter).isOn() ? "_on" : "_off");
                    int resourceId = getResources().getIdentifier(resourcePath, null, getActivity()
                            .getPackageName());
                    ImageView imageView = (ImageView) view.findViewById(R.id.image);
                    imageView.setImageResource(resourceId);

                    // Switching filter 7 on requests the extra places once, which redraw through
                    // addYellowPlaces. Every other toggle, and filter 7 once they are merged, clears
                    // the markers and redraws from the stored response.
                    if (secondCounter == 7 && filters.get(secondCounter).isOn() && !hasYellowPlaces) {
                        fetchYellowPlaces();
                    } else {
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
    }

    /**
     * Removes the current overlay and forgets it. With no sheet open it does nothing, so each
     * close path can call it freely.
     */
    private void hideActionSheet() {
        if (actionSheet != null) {
            FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
            masterLayout.removeView(actionSheet);
            actionSheet = null;
        }
    }

    /**
     * Asks the controller's place fetcher for places around the map centre, passing true when no
     * places list is stored and false when one is. Nothing is requested without a controller or a
     * centre.
     */
    private void fetchYellowPlaces() {
        if (controller != null && mapView.getCenterLatLng() != null) {
            if (placeResponseString == null) {
                Location location = new Location("map_center_location");
                location.setLatitude(mapView.getCenterLatLng().latitude);
                location.setLongitude(mapView.getCenterLatLng().longitude);
                controller.getPlaceFetcher().fetch(location, true);
            } else {
                Location location = new Location("map_center_location");
                location.setLatitude(mapView.getCenterLatLng().latitude);
                location.setLongitude(mapView.getCenterLatLng().longitude);
                controller.getPlaceFetcher().fetch(location, false);
            }
        }
    }

    /**
     * Information sheet for one location. A new thread runs, in order, a place count, an elevation
     * lookup and a reverse geocode; the commons lookup follows on another thread once the geocode
     * gives a prefecture and city. Each result posts its own row through handler, and the sheet is
     * added to the content frame right after the thread starts, so rows appear as their results
     * arrive.
     */
    private void presentInformation(final Location location) {
        actionSheet = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.map_information, null);

        actionSheet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideActionSheet();
            }
        });

        ImageButton closeButton = (ImageButton) actionSheet.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideActionSheet();
            }
        });

        TextView title = (TextView) actionSheet.findViewById(R.id.title);
        title.setText(getString(R.string.map_information_title_map_location));

        final ActivityIndicatorView indicatorView = (ActivityIndicatorView) actionSheet
                .findViewById(R.id.activity_indicator_view);

        final LinearLayout locationNameRow = (LinearLayout) actionSheet.findViewById(R.id.location_name_row);
        final LinearLayout elevationRow = (LinearLayout) actionSheet.findViewById(R.id.elevation_row);
        final LinearLayout jmxRow = (LinearLayout) actionSheet.findViewById(R.id.jmx_row);
        final LinearLayout lAlertRow = (LinearLayout) actionSheet.findViewById(R.id.l_alert_row);
        final TextView placeSummaryTextView = (TextView) actionSheet.findViewById(R.id.place_summary_view);

        // The spinner is stopped by the runnable's hideIndicator only once all three fetch flags
        // are false.
        indicatorView.start();

        new Thread(new Runnable() {
            // Passed as the timeout to the elevation requests only; the place and commons requests
            // use the HttpClient call without one.
            private final int TIMEOUT_MILISEC = 5000;

            // Starts false, so the first elevation request uses the other format, and Google is
            // used only after that request throws.
            private boolean isGoogle = false;
            private boolean isFetchingPlace = false;
            private boolean isFetchingElevation = false;
            private boolean isFetchingCommons = false;

            @Override
            public void run() {
                // All three flags are set before any work starts, so an early result cannot stop
                // the spinner while a later fetch has not begun.
                isFetchingPlace = true;
                isFetchingElevation = true;
                isFetchingCommons = true;

                // These calls block one after another on this thread: the elevation request starts
                // only after the place fetch, including any nearBy retries, has finished.
                fetchPlace(UserDefaults.getInstance().getRadius());
                fetchElevation();
                fetchReverseGeoCording();

            }

            // Shared failure path: the caller clears its own flag first, then this tries to stop
            // the spinner and logs the exception message, or fixed text when e is null.
            private void fetchFailure(Exception e) {
                hideIndicator();

                LogData logData = new LogData();
                logData.prettyFunction = AppUtil.getTag();

                if (e != null) {
                    logData.message = "Error occured. See exception message in \"response\". ";
                    logData.response = e.getMessage();
                } else {
                    logData.message = "Unknown error occured.";
                    logData.response = "No exception message.";
                }

                Logger.getInstance().send(getActivity(), logData);
            }

            /* 周辺のプレイス */
            public void fetchPlace(int radius) {
                try {
                    // A null URL counts as a failure and clears the place flag.
                    String URLString = URLStringFactory.URLStringForPlaces(location, radius, "6", true);
                    if (URLString == null) {
                        isFetchingPlace = false;
                        fetchFailure(new Exception("URLString is null."));
                    } else {
                        Log.e(AppUtil.getTag(), URLString);

                        String response = HttpClient.getString(URLString);
                        // fetchPlaceSuccess may call fetchPlace again with a wider radius, and any
                        // exception it throws, including from parsing, is caught below.
                        fetchPlaceSuccess(radius, response);
                    }
                } catch (Exception e) {
                    isFetchingPlace = false;
                    fetchFailure(e);
                }
            }

            /* 標高 */
            private void fetchElevation() {
                fetchElevation(location);
            }

            // Builds the elevation URL for the format chosen by isGoogle; a null URL ends the
            // lookup as a failure.
            private void fetchElevation(Location localLocation) {
                String URLString = URLStringFactory.URLStringForElevation(localLocation, isGoogle);
                if (URLString == null) {
                    isFetchingElevation = false;
                    fetchFailure(new Exception("URLString is null."));
                    return;
                }

                Log.e(AppUtil.getTag(), URLString);

                String response;
                try {
                    // The response is parsed inside the try, so an unreadable response or a null
                    // parse throws here and follows the same path as a failed request.
                    // fetchElevationSuccess parses the string again for display. An empty Google
                    // result is reported without any further fallback.
                    response = HttpClient.getString(URLString, TIMEOUT_MILISEC);
                    if (isGoogle) {
                        ElevationResponse elevationResponse = new Gson().fromJson(response,
                                ElevationResponse.class);
                        if (elevationResponse.getResults().size() > 0) {
                            Elevation elevation = (Elevation) elevationResponse.getResults().toArray()[0];
                            @SuppressWarnings("unused")
							Double elevationDegree = elevation.getElevation();
                        } else {
                            isFetchingElevation = false;
                            fetchFailure(new Exception("Invalid elevation response."));
                            return;
                        }
                    } else {
                        GSIElevationResponse elevationResponse = new Gson().fromJson(response,
                                GSIElevationResponse.class);
                        @SuppressWarnings("unused")
						Double elevationDegree = elevationResponse.getElevation();
                    }
                } catch (Exception e) {
                    // The first failure in the default format turns isGoogle on and retries the
                    // same location once. A failure while isGoogle is already true is reported,
                    // and since the flag stays true the retry cannot repeat.
                    if (isGoogle) {
                        isFetchingElevation = false;
                        fetchFailure(e);
                    } else {
                        isGoogle = true;
                        fetchElevation();
                    }
                    return;
                }

                fetchElevationSuccess(response);
            }

            /* 逆ジオコーディング */
            private void fetchReverseGeoCording() {
                // The commons fetch starts on its own new thread from the success callback, so its
                // blocking request does not run on whichever thread delivers the callback.
                ReverseGeocoder.getInstance().doReverseGeocode(location, false,
                        new ReverseGeocoder.ReverseGeocoderCallback() {

                            @Override
                            public void reverseGeocodingSuccess(final String prefecture, final String city) {
                                // The sublocality is passed as "", which is not null, so the row
                                // uses the with-sublocality template with an empty third value.
                                activateVisiblityForLocationNameRow(prefecture, city, "");

                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        fetchCommons(prefecture, city);
                                    }
                                }).start();
                            }

                            @Override
                            public void reverseGeocodingFailure(Exception e) {
                                // A failed geocode means no commons request is made, so the
                                // commons flag is cleared here.
                                isFetchingCommons = false;
                                fetchFailure(e);
                            }
                        });
            }

            /* コモンズ */
            private void fetchCommons(String prefecture, String city) {
                // Fetches the commons labels for the geocoded prefecture and city; the result
                // fills the l alert and jmx rows.
                try {
                    String URLString = URLStringFactory.URLStringForCommonsMap(prefecture, city);
                    if (URLString == null) {
                        fetchFailure(new Exception("URLString is null."));
                    }

                    Log.e(AppUtil.getTag(), URLString);

                    String response = HttpClient.getString(URLString);
                    fetchCommonsSuccess(response);
                } catch (Exception e) {
                    isFetchingCommons = false;
                    fetchFailure(e);
                }
            }

            // When no places are found and nearBy is positive, the search runs again with nearBy
            // as the radius. For example, radius 500 with nearBy "2000" calls fetchPlace(2000),
            // and the summary then reports 2000. With nearBy 0, the summary shows zero places for
            // the original radius.
            private void fetchPlaceSuccess(int radius, String response) {
                isFetchingPlace = false;
                PlaceResponse placeResponse = new Gson().fromJson(response, PlaceResponse.class);
                List<Place> places = placeResponse.getPlaces();

                Log.e(AppUtil.getTag(), "places is " + places.size());

                if (places.size() <= 0) {
                    Log.e(AppUtil.getTag(), "places is 0");

                    // nearBy arrives as a string; Integer.valueOf throws on text that is not a
                    // number, and the catch in fetchPlace reports it.
                    Integer nearBy = Integer.valueOf(placeResponse.getNearBy());

                    Log.e(AppUtil.getTag(), "nearBy is " + nearBy);

                    if (nearBy > 0) {
                        fetchPlace(nearBy);
                        return;
                    }
                }

                activateVisiblityForPlaceSummaryTextView(radius, places.size());
            }

            // Parses the response again in the format that succeeded; an empty Google list leaves
            // the row hidden.
            private void fetchElevationSuccess(String response) {
                isFetchingElevation = false;
                if (isGoogle) {
                    ElevationResponse elevationResponse = new Gson().fromJson(response,
                            ElevationResponse.class);
                    if (elevationResponse.getResults().size() > 0) {
                        Elevation elevation = (Elevation) elevationResponse.getResults().toArray()[0];
                        activateVisiblityForElevationRow(elevation.getElevation());
                    }
                } else {
                    GSIElevationResponse elevationResponse = new Gson().fromJson(response,
                            GSIElevationResponse.class);
                    activateVisiblityForElevationRow(elevationResponse.getElevation());
                }
            }

            // Only the first entry of each list is shown; an empty list leaves its row hidden.
            private void fetchCommonsSuccess(String response) {
                isFetchingCommons = false;
                LabelResponse labelResponse = new Gson().fromJson(response, LabelResponse.class);

                if (labelResponse.getCommons().size() > 0) {
                    final Commons lAlert = (Commons) labelResponse.getCommons().toArray()[0];

                    activateVisiblityForLAlertRow(lAlert);
                }

                if (labelResponse.getJmx().size() > 0) {
                    final Commons jmx = (Commons) labelResponse.getJmx().toArray()[0];

                    activateVisiblityForJmxRow(jmx);
                }
            }

            // Each row method first tries to stop the spinner, then posts its view change to
            // handler rather than touching views from the fetch thread. For example, radius 1000
            // and 4 places are formatted into the summary template.
            private void activateVisiblityForPlaceSummaryTextView(final int radius, final int placesSize) {
                hideIndicator();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A reply that comes after the fragment was detached changes nothing (here and in the rows below).
                        if (!isAdded()) return;
                        placeSummaryTextView.setText(String.format(
                                getString(R.string.map_information_place_summary_template), radius,
                                placesSize));
                        placeSummaryTextView.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Fills the location-name row.
            private void activateVisiblityForLocationNameRow(final String prefecture,
                    final String city,
                    final String sublocality) {
                hideIndicator();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        TextView key = (TextView) locationNameRow.findViewById(R.id.key);
                        key.setText(getString(R.string.map_information_key_location_name));

                        TextView value = (TextView) locationNameRow.findViewById(R.id.value);
                        value.setText(String.format(
                                getString(R.string.map_information_value_location_name_template),
                                prefecture,
                                city));

                        // The plain template is replaced whenever sublocality is non-null, which
                        // is true for every call in this file.
                        if (sublocality != null) {
                            value.setText(String.format(getString(R.string.map_information_value_location_name_with_sublocality_template),
                                    prefecture, city, sublocality));
                        }
                        View annotationColor = locationNameRow.findViewById(R.id.annotation_color);
                        annotationColor.setVisibility(View.GONE);

                        ImageView indicator = (ImageView) locationNameRow
                                .findViewById(R.id.accessory_disclosure_indicator);
                        indicator.setVisibility(View.GONE);

                        locationNameRow.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Fills and shows the elevation row with the template.
            private void activateVisiblityForElevationRow(final double elevation) {
                hideIndicator();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        TextView key = (TextView) elevationRow.findViewById(R.id.key);
                        key.setText(getString(R.string.map_information_key_elevation));

                        TextView value = (TextView) elevationRow.findViewById(R.id.value);
                        value.setText(String.format(
                                getString(R.string.map_information_value_elevation_template), elevation));

                        View annotationColor = elevationRow.findViewById(R.id.annotation_color);
                        annotationColor.setVisibility(View.GONE);

                        ImageView indicator = (ImageView) elevationRow
                                .findViewById(R.id.accessory_disclosure_indicator);
                        indicator.setVisibility(View.GONE);

                        elevationRow.setVisibility(View.VISIBLE);
                    }
                });
            }

            // The jmx row is shown only for feed levels "200", "400" and "500"; any other level
            // leaves it hidden. The colour and string resources are looked up by names built from
            // the level; for example, "400" gives "map_information_jmx_400" and
            // "map_information_value_jmx_400".
            private void activateVisiblityForJmxRow(final Commons commons) {
                hideIndicator();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        if (commons.getFeed_level().equals("200")
                                || commons.getFeed_level().equals("400")
                                || commons.getFeed_level().equals("500")) {
                            String colorName = "map_information_jmx_" + commons.getFeed_level();
                            int colorResourceID = getResources().getIdentifier(colorName, "color",
                                    getActivity().getPackageName());

                            String valueName = "map_information_value_jmx_" + commons.getFeed_level();
                            int valueResourceID = getResources().getIdentifier(valueName, "string",
                                    getActivity().getPackageName());

                            TextView key = (TextView) jmxRow.findViewById(R.id.key);
                            key.setText(getString(R.string.map_information_key_jmx));

                            TextView value = (TextView) jmxRow.findViewById(R.id.value);
                            value.setText(getString(valueResourceID));

                            View annotationColor = jmxRow.findViewById(R.id.annotation_color);
                            annotationColor.setBackgroundColor(getResources().getColor(colorResourceID));

                            // Tapping the row closes the sheet first, so the overlay does not stay
                            // over the detail screen pushed into the parent container.
                            jmxRow.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    hideActionSheet();

                                    Bundle bundle = new Bundle();
                                    bundle.putString("prefecture", null);
                                    bundle.putString("city", null);
                                    bundle.putString("category", commons.getCommons_category());
                                    bundle.putParcelable("commons", commons);
                                    bundle.putString("navigation_back_text",
                                            getString(R.string.navigation_back_button_label));

                                    CommonsDetailFragment fragment = new CommonsDetailFragment();
                                    fragment.setArguments(bundle);
                                    ((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
                                }
                            });

                            jmxRow.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // Same pattern as the jmx row, but it also accepts level "300"; other levels leave the
            // row hidden.
            private void activateVisiblityForLAlertRow(final Commons commons) {
                hideIndicator();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        if (commons.getFeed_level().equals("200")
                                || commons.getFeed_level().equals("300")
                                || commons.getFeed_level().equals("400")
                                || commons.getFeed_level().equals("500")) {
                            String colorName = "map_information_l_alert_" + commons.getFeed_level();
                            int colorResourceID = getResources().getIdentifier(colorName, "color",
                                    getActivity().getPackageName());

                            String valueName = "map_information_value_l_alert_" + commons.getFeed_level();
                            int valueResourceID = getResources().getIdentifier(valueName, "string",
                                    getActivity().getPackageName());

                            TextView key = (TextView) lAlertRow.findViewById(R.id.key);
                            key.setText(getString(R.string.map_information_key_l_alert));

                            TextView value = (TextView) lAlertRow.findViewById(R.id.value);
                            value.setText(getString(valueResourceID));

                            View annotationColor = lAlertRow.findViewById(R.id.annotation_color);
                            annotationColor.setBackgroundColor(getResources().getColor(colorResourceID));

                            lAlertRow.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    hideActionSheet();

                                    Bundle bundle = new Bundle();
                                    bundle.putString("prefecture", null);
                                    bundle.putString("city", null);
                                    bundle.putString("category", commons.getCommons_category());
                                    bundle.putParcelable("commons", commons);
                                    bundle.putString("navigation_back_text",
                                            getString(R.string.navigation_back_button_label));

                                    CommonsDetailFragment fragment = new CommonsDetailFragment();
                                    fragment.setArguments(bundle);
                                    ((BaseContainerFragment) getParentFragment()).pushFragment(fragment, true);
                                }
                            });

                            lAlertRow.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            // Stops the spinner only when no fetch is pending. It is called after each result and
            // failure, so the last fetch to finish is the one that stops it.
            private void hideIndicator() {
                if (!isFetchingPlace && !isFetchingElevation && !isFetchingCommons) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            indicatorView.stop();
                        }
                    });
                }
            }
        }).start();

        // The sheet is added on the calling thread right after the fetch thread starts; each row
        // stays hidden until its posted update runs.
        FrameLayout masterLayout = (FrameLayout) getActivity().findViewById(android.R.id.content);
        masterLayout.addView(actionSheet);
    }

}
