/*
 * Builds a settings screen that writes straight to the UserDefaults singleton. It offers one radio
 * button per RADIUSES value and a home position that can be set from the current location or
 * cleared. onCreateView must read the arguments first, because setupRadius hides its whole section
 * when home_only is true. setupHome assigns homeValueView before presentHome reads it. Every
 * change is stored immediately; the fragment keeps only the label view.
 */
package jp.minodex.guide.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.R;

/**
 * Preferences: the radius (km) of the place search and the home position (the current location,
 * or none). With the argument "home_only" it shows only the home part (the home preference modal
 * of AR mode). Back goes through MainActivity, which closes the modal or pops the tab.
 */
public class PreferenceFragment extends CoreFragment {

    /**
     * Offered in this order. A stored radius outside this list leaves no button checked.
     */
    private static final int[] RADIUSES = {1, 2, 3, 5};

    private String navigationBackText;
    /**
     * False when the argument is missing, because getBoolean defaults to false.
     */
    private boolean isHomeOnly;
    private TextView homeValueView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            navigationBackText = getArguments().getString("navigation_back_text");
            isHomeOnly = getArguments().getBoolean("home_only");
        }

        view = inflater.inflate(R.layout.preference_fragment, null);

        setupNavigation();
        setupRadius();
        setupHome();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtil.gaiSend(getActivity(), "各種設定");
    }

    private void setupNavigation() {
        setupBackNavigation(getString(R.string.preference_initial_title_label), navigationBackText);
    }

    private void setupRadius() {
        if (isHomeOnly) {
            view.findViewById(R.id.preference_radius_section).setVisibility(View.GONE);
            return;
        }

        RadioGroup group = (RadioGroup) view.findViewById(R.id.preference_radius_group);
        for (final int radius : RADIUSES) {
            RadioButton button = new RadioButton(getActivity());
            // The template is formatted with the integer, for example 5 for the last button.
            button.setText(String.format(getString(R.string.preference_radius_item_template), radius));
            // Added to the group before setChecked so the group tracks which child is checked. The
            // listener is attached after setChecked, so the initial check does not write the
            // radius back.
            group.addView(button);
            button.setChecked(radius == UserDefaults.getInstance().getRadius());
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switching buttons also fires on the old button with false; only the newly
                    // checked one stores its radius.
                    if (isChecked) {
                        UserDefaults.getInstance().setRadius(radius);
                    }
                }
            });
        }
    }

    private void setupHome() {
        homeValueView = (TextView) view.findViewById(R.id.preference_home_value);
        presentHome();

        Button setButton = (Button) view.findViewById(R.id.preference_home_set_button);
        // Only a known current location can become the home.
        setButton.setEnabled(CoreLocationManager.getInstance().hasLocation());
        // The enabled state is decided once, when the view is built. The location itself is read
        // at click time.
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Location location = CoreLocationManager.getInstance().getLocation();
                UserDefaults.getInstance().setHomeLatitude(location.getLatitude());
                UserDefaults.getInstance().setHomeLongitude(location.getLongitude());
                presentHome();
            }
        });

        Button clearButton = (Button) view.findViewById(R.id.preference_home_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is the value presentHome treats as no home, and both coordinates are reset
                // together.
                UserDefaults.getInstance().setHomeLatitude(-1);
                UserDefaults.getInstance().setHomeLongitude(-1);
                presentHome();
            }
        });
    }

    /**
     * The home position, or "none" while the latitude is -1.
     */
    private void presentHome() {
        double latitude = UserDefaults.getInstance().getHomeLatitude();
        // Only the latitude is tested. After Clear both values are -1 and the none text shows;
        // otherwise both numbers fill the template.
        if (latitude == -1) {
            homeValueView.setText(getString(R.string.preference_home_none));
        } else {
            homeValueView.setText(String.format(getString(R.string.preference_home_value_template), latitude, UserDefaults.getInstance().getHomeLongitude()));
        }
    }
}
