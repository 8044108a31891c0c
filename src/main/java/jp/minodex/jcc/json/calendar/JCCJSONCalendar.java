/*
 * Holds a calendar response as raw JSON text that can be passed through a Parcel as a single
 * string, and turns it on demand into a flat list of entry objects. getDataSource reads the
 * "topicsList" array, in which each element is an object keyed by numeric strings. It walks the
 * elements in array order and, inside each one, the keys in numeric order, appending each value to
 * one list.
 */
package jp.minodex.jcc.json.calendar;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.jcc.net.JCCResponseContent;

import org.json.JSONArray;
import org.json.JSONObject;

public class JCCJSONCalendar extends JCCResponseContent implements Parcelable {
    /**
     * Raw response text; it is parsed again on every getDataSource call and nothing parsed is
     * kept.
     */
    private String json;

    public JCCJSONCalendar(String json) {
        this.json = json;
    }

    /**************************************************
     * Parcelable
     **************************************************/

    protected JCCJSONCalendar(Parcel in) {
        json = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<JCCJSONCalendar> CREATOR = new Parcelable.Creator<JCCJSONCalendar>() {
        @Override
        public JCCJSONCalendar createFromParcel(Parcel in) {
            return new JCCJSONCalendar(in);
        }

        @Override
        public JCCJSONCalendar[] newArray(int size) {
            return new JCCJSONCalendar[size];
        }
    };

    /**************************************************
     * Public Methods
     **************************************************/

    public List<JSONObject> getDataSource() throws Exception {
        // Throws if the text is not a JSON object or "topicsList" is not an array; after the
        // fetcher turns "[]" into null, an empty topicsList also throws here.
        JSONArray dates = new JSONObject(json).getJSONArray("topicsList");
        Log.e(AppUtil.getTag(), "" + dates.toString());
        List<JSONObject> dataSource = new ArrayList<>();

        for (int i = 0;i < dates.length();i++) {
            // A non-object element makes this cast throw ClassCastException and aborts the whole
            // call.
            JSONObject dateObject = (JSONObject) dates.get(i);
            Iterator<?> keys = dateObject.keys();
            List<String> sortedKeys = new ArrayList<>();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                sortedKeys.add(key);
            }

            // Keys are numbers, sorted by value so that "9" comes before "10".
            Collections.sort(sortedKeys, (lhs, rhs) -> Integer.compare(Integer.parseInt(lhs), Integer.parseInt(rhs)));

            // With keys "10", "2" and "9" the values are added in the order 2, 9, 10; a
            // non-numeric key makes parseInt above throw NumberFormatException instead.
            for (int j = 0;j < sortedKeys.size();j++) {
                // Throws if the value is not an object, including a JSON null produced from an
                // empty array.
                JSONObject object = dateObject.getJSONObject(sortedKeys.get(j));
                dataSource.add(object);
            }
        }

        return dataSource;
    }
}
