/*
 * Searches config_person_finder_url/api/search for a typed name and fills a LinearLayout with one
 * row per returned person. Each search clears the previous rows and status before a worker thread
 * runs the request and the parse. The result returns through the fragment's Handler, where null
 * stands for failure. A tapped row adds SafetyMapFragment to the activity's modal_container, with
 * the person as its argument.
 */
package jp.minodex.guide.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.net.URLEncoder;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.fragment.CoreFragment;
import jp.minodex.core.json.google.component.Person;
import jp.minodex.core.net.HttpClient;
import jp.minodex.guide.R;

/**
 * Safety search (modal): a name is searched in Person Finder and the matching persons are
 * listed; a person opens SafetyMapFragment over this screen.
 */
public class SafetySearchFragment extends CoreFragment {

    /**
     * Bound to the looper of the thread that constructs the fragment; presentPersons runs there.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.safety_search_fragment, null);

        setupNavigation();

        final EditText nameText = (EditText) view.findViewById(R.id.safety_search_name);
        view.findViewById(R.id.safety_search_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The text is read at click time, so each tap searches whatever is typed then.
                search(nameText.getText().toString());
            }
        });

        return view;
    }

    private void setupNavigation() {
        setupBackNavigation(getString(R.string.safety_search_navigation_title), getString(R.string.safety_close_button_label));
    }

    /**
     * Searches on a worker thread; the persons (null on failure) are shown on the main looper.
     */
    private void search(String name) {
        final String baseURLString = getString(R.string.config_person_finder_url);
        // Trimmed before encoding, so "  abc " is sent as abc.
        final String query = name.trim();

        ((LinearLayout) view.findViewById(R.id.safety_search_results)).removeAllViews();
        ((TextView) view.findViewById(R.id.safety_search_status)).setText("");
        // Shown after the old rows are cleared; presentPersons hides it on both outcomes.
        presentIndicator();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Person[] persons = null;
                try {
                    // URLEncoder form-encodes the query, so a space becomes +.
                    String URLString = baseURLString + "/api/search?q=" + URLEncoder.encode(query, "UTF-8");
                    persons = new Gson().fromJson(HttpClient.getString(URLString), Person[].class);
                } catch (Exception e) {
                    Log.e(AppUtil.getTag(), "Person Finder search failed.", e);
                }

                final Person[] result = persons;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips presenting when the fragment was removed before the reply came.
                        if (isAdded()) {
                            presentPersons(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void presentPersons(Person[] persons) {
        hideIndicator();

        TextView status = (TextView) view.findViewById(R.id.safety_search_status);
        // Null means the request or parse threw. Only the failure text shows, and the list stays
        // as search cleared it.
        if (persons == null) {
            status.setText(getString(R.string.safety_search_failed));
            return;
        }
        // An empty array is not a failure: the template gets 0 and no rows are added.
        status.setText(String.format(getString(R.string.safety_search_result_template), persons.length));

        LinearLayout results = (LinearLayout) view.findViewById(R.id.safety_search_results);
        for (final Person person : persons) {
            // Inflated against results without attaching, so its layout params fit the
            // LinearLayout before addView.
            View row = getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_blue, results, false);
            ((TextView) row.findViewById(R.id.title)).setText(person.getFullName());
            ((TextView) row.findViewById(R.id.description)).setText(
                    String.format(getString(R.string.safety_search_note_count_template), person.getNotes().size()));
            // Each listener captures its own person from the loop.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    presentSafetyMap(person);
                }
            });
            results.addView(row);
        }
    }

    /**
     * SafetyMapFragment goes to the activity's fragment manager: its back button removes it from
     * there.
     */
    private void presentSafetyMap(Person person) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("person", person);

        SafetyMapFragment fragment = new SafetyMapFragment();
        fragment.setArguments(bundle);

        // Added on top of whatever modal_container already holds, with no back-stack entry and no
        // replace.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.modal_container, fragment, "safety_map")
                .commit();
    }
}
