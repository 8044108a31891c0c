/*
 * Builds, once at construction, the sections shown for the fragment's place, and draws each row
 * with its label, value and optional tap action. The first section is titled with the place's
 * title and holds address, phone, web, map and facility in that fixed order. A second section
 * follows only when the place has additional notes. Each action row carries a Runnable that calls
 * back into PlaceFragment, and getAmazingView binds it to the recycled cell, so a tap reaches the
 * fragment.
 */
package jp.minodex.guide.list.adapter;

import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.json.minodex.Additional;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.list.CoreAdapter;
import jp.minodex.guide.R;
import jp.minodex.guide.fragment.PlaceFragment;

/**
 * The rows of PlaceFragment's place: address, phone (opens the phone alert), web page (opens the
 * browser), map (switches to the place map), facility and, in a section of their own, the
 * additional notes. Rows without a value are left out.
 */
public class PlaceAdapter extends CoreAdapter {

    public PlaceAdapter(PlaceFragment fragment) {
        super(fragment);
        generateDataSource();
    }

    private void generateDataSource() {
        // The cast holds because the constructor only accepts a PlaceFragment; the local is final
        // so the anonymous actions can capture it.
        final PlaceFragment placeFragment = (PlaceFragment) fragment;
        Place place = placeFragment.getPlace();
        // With no place the data source stays empty, so the list shows no rows.
        if (place == null) {
            return;
        }

        List<Row> rows = new ArrayList<Row>();
        addRow(rows, R.string.place_row_address, place.getAddress(), null);
        addRow(rows, R.string.place_row_tel, place.getTel(), new Runnable() {
            @Override
            public void run() {
                placeFragment.presentPhoneAlert();
            }
        });
        addRow(rows, R.string.place_row_web, place.getHref(), new Runnable() {
            @Override
            public void run() {
                placeFragment.presentWeb();
            }
        });
        // The map row's value comes from a string resource, not the place, so the row is present
        // whenever that string is non-empty.
        addRow(rows, R.string.place_row_map, fragment.getString(R.string.place_row_map_description), new Runnable() {
            @Override
            public void run() {
                placeFragment.presentPlaceMap();
            }
        });
        addRow(rows, R.string.place_row_facility, place.getFacility(), null);
        dataSource.add(new Pair<String, List<Row>>(place.getTitle(), rows));

        // Unlike addRow, notes are not filtered here: a note with a null or empty description
        // still gets a row.
        if (place.getAdditional() != null && place.getAdditional().size() > 0) {
            List<Row> additionalRows = new ArrayList<Row>();
            for (Additional additional : place.getAdditional()) {
                additionalRows.add(new Row(additional.getTitle(), additional.getDescription(), null));
            }
            dataSource.add(new Pair<String, List<Row>>(fragment.getString(R.string.place_section_additional), additionalRows));
        }
    }

    private void addRow(List<Row> rows, int titleID, String description, Runnable action) {
        // A null or an empty value both drop the row; for example, a place without a phone number
        // gets neither a phone row nor its action.
        if (description != null && description.length() > 0) {
            rows.add(new Row(fragment.getString(titleID), description, action));
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        ((TextView) header).setText((String) getSections()[getSectionForPosition(position)]);
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        final Row row = (Row) getItem(position);
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.table_cell_view_blue, null);
        }

        ((TextView) convertView.findViewById(R.id.title)).setText(row.title);
        ((TextView) convertView.findViewById(R.id.description)).setText(row.description);
        convertView.findViewById(R.id.accessory_disclosure_indicator).setVisibility(row.action != null ? View.VISIBLE : View.GONE);
        // A recycled cell may come from an action row, so the listener is reset to null and
        // clickability turned off for plain rows; otherwise tapping a plain row would run another
        // row's action.
        convertView.setOnClickListener(row.action == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                row.action.run();
            }
        });
        convertView.setClickable(row.action != null);

        return convertView;
    }

    /**
     * One row: its label, its value and what a tap does (null: nothing).
     */
    private static class Row {
        private final String title;
        private final String description;
        private final Runnable action;

        private Row(String title, String description, Runnable action) {
            this.title = title;
            this.description = description;
            this.action = action;
        }
    }
}
