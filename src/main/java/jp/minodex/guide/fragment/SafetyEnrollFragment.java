/*
 * Sends a form with a name, a message and a "latitude,longitude" text to config_person_finder_url
 * plus /api/write, then shows whether the reply was HTTP 200. lastKnownLocation builds the
 * location text twice: once for the label when the view is created and again at submit time. With
 * no place, the current location can therefore differ between the two. The post runs on a worker
 * thread through Logger.postForm, and the outcome reaches the result view through this fragment's
 * Handler.
 */
package jp.minodex.guide.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.sensor.CoreLocationManager;
import jp.minodex.guide.R;
import jp.minodex.guide.log.Logger;

/**
 * Safety enrolment (modal): a name and a message are posted to Person Finder as a note whose
 * last known location is the place's (argument place) or else the current location. The
 * location section is titled with the argument section_name.
 */
public class SafetyEnrollFragment extends CoreFragment {

    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();
    private String sectionName;
    /**
     * Null when no place argument is given, in which case the current location is used.
     */
    private Place place;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.safety_enroll_fragment, null);

        if (getArguments() != null) {
            sectionName = getArguments().getString("section_name");
            place = getArguments().getParcelable("place");
        }

        setupNavigation();

        ((TextView) view.findViewById(R.id.safety_enroll_section_title)).setText(sectionName);
        ((TextView) view.findViewById(R.id.safety_enroll_location)).setText(lastKnownLocation());

        view.findViewById(R.id.safety_enroll_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                enroll();
            }
        });

        return view;
    }

    private void setupNavigation() {
        // The back label is the fixed close-button text rather than a passed-in title.
        setupBackNavigation(getString(R.string.safety_enroll_navigation_title), getString(R.string.safety_close_button_label));
    }

    /**
     * "lat,lng" of the place, or of the current location when no place was given.
     */
    private String lastKnownLocation() {
        if (place != null) {
            // For example, a place at 35.0 and 139.5 gives "35.0,139.5".
            return place.getLatitude() + "," + place.getLongitude();
        }
        Location location = CoreLocationManager.getInstance().getLocation();
        return location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * Posts the note on a worker thread and shows whether Person Finder took it.
     */
    private void enroll() {
        final String URLString = getString(R.string.config_person_finder_url) + "/api/write";
        // Read on the main thread before the worker starts. The name is trimmed, while the message
        // is sent exactly as typed.
        final String name = ((EditText) view.findViewById(R.id.safety_enroll_name)).getText().toString().trim();
        final String message = ((EditText) view.findViewById(R.id.safety_enroll_message)).getText().toString();
        final String location = lastKnownLocation();

        presentIndicator();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean succeeded = false;
                try {
                    // Each value is form-encoded as UTF-8, so the comma in the location is sent as
                    // %2C.
                    String body = "full_name=" + URLEncoder.encode(name, "UTF-8")
                            + "&text=" + URLEncoder.encode(message, "UTF-8")
                            + "&last_known_location=" + URLEncoder.encode(location, "UTF-8");
                    // Any status other than 200, and any exception, counts as failure.
                    succeeded = Logger.postForm(URLString, body) == HttpURLConnection.HTTP_OK;
                } catch (Exception e) {
                    Log.e(AppUtil.getTag(), "Person Finder note failed.", e);
                }

                final boolean result = succeeded;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the UI update when the fragment was removed while the post was
                        // running.
                        if (isAdded()) {
                            hideIndicator();
                            ((TextView) view.findViewById(R.id.safety_enroll_result)).setText(
                                    getString(result ? R.string.safety_enroll_succeeded : R.string.safety_enroll_failed));
                        }
                    }
                });
            }
        }).start();
    }
}
