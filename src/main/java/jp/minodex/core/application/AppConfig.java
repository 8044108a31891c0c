package jp.minodex.core.application;

import java.util.ArrayList;
import java.util.List;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.map.Filter;

/**
 * App-wide settings: the main activity, the own service's hostname, the default map filters and
 * the map tile modes.
 */
public class AppConfig {

    /** Google's base map; its tile overlay shows nothing. */
    public static final String MAP_TILE_MODE_DEV = "dev";
    /** The other modes are the names of the tile sets of the tile service. */
    public static final String MAP_TILE_MODE_GSI_STD = "std";
    public static final String MAP_TILE_MODE_GSI_PALE = "pale";
    public static final String MAP_TILE_MODE_GSI_ORT = "ort";
    public static final String MAP_TILE_MODE_GSI_RELIEF = "relief";

    private static AppConfig instance = new AppConfig();

    private MainActivity mainActivity;

    public static AppConfig getInstance() {
        return instance;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /** The base URL of the own shelter/alert service, or null before the application exists. */
    public String getHostname() {
        if (AnalyticsApplication.getInstance() == null) {
            return null;
        }
        return AnalyticsApplication.getInstance().getString(R.string.config_hostname);
    }

    /**
     * A new list on each call, so callers may toggle it. The keys are the annotation image names
     * of the places; index 7 (the yellow shelters) is off by default.
     */
    public List<Filter> defaultFilters() {
        List<Filter> filters = new ArrayList<Filter>();
        filters.add(new Filter("EvacuationSite", "filter_evacuation_site", "指定避難所", true));
        filters.add(new Filter("EvacuationArea", "filter_evacuation_area", "避難場所", true));
        filters.add(new Filter("TsunamiBuilding", "filter_tsunami_building", "津波避難ビル", true));
        filters.add(new Filter("WelfareShelter", "filter_welfare_shelter", "福祉避難所", true));
        filters.add(new Filter("Hospital", "filter_hospital", "病院", true));
        filters.add(new Filter("Heliport", "filter_heliport", "ヘリポート", true));
        filters.add(new Filter("WaterSupply", "filter_water_supply", "給水所", true));
        filters.add(new Filter("YellowShelter", "filter_yellow_shelter", "一時集合場所", false));
        return filters;
    }
}
