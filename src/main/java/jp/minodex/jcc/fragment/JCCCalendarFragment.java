/*
 * Loads the current month's calendar for groupID through JCCCalendarFetcher on a resume that finds
 * no data yet, and lists the resulting JSON entries through an inner adapter that reads the shared
 * dataSource field. The fetch callback fills dataSource and notifies the adapter. A tap pushes a
 * detail screen onto the parent, which must be a JCCPageContainer.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import icepick.Icicle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.jcc.json.calendar.JCCJSONCalendar;
import jp.minodex.jcc.net.JCCCalendarFetcher;
import jp.minodex.jcc.net.JCCFetcherInterface;
import jp.minodex.jcc.net.JCCResponse;
import jp.minodex.jcc.net.JCCURLParameterFactory;
import jp.minodex.jcc.net.JCCURLStringFactory;
import jp.jcdata.tvm1.R;

import org.json.JSONObject;

/**
 * The calendar group's entries of the current month, in date order: date, title, the holiday's
 * name (ext_col_01) and an event mark (ext_col_03 "1"). An entry opens its detail.
 */
public class JCCCalendarFragment extends JCCBaseFragment {
  /**
   * Kept in saved state with Icepick; the group list sets it before this screen is pushed.
   */
  @Icicle
  public int groupID;

  /**
   * Null until a fetch succeeds, and then kept, so later resumes skip the request. The adapter's
   * count and the check in onResume both depend on this null.
   */
  private List<JSONObject> dataSource = null;
  private final CalendarAdapter adapter = new CalendarAdapter();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.view = inflater.inflate(R.layout.jcc_list_fragment, null);

    ListView listView = (ListView) this.view.findViewById(R.id.list);
    listView.setAdapter(this.adapter);
    // Clicks only reach this once rows exist, since the count is 0 while dataSource is null.
    listView.setOnItemClickListener((parent, row, position, id) -> this.open(this.dataSource.get(position)));

    return this.view;
  }

  @Override
  public void onResume() {
    super.onResume();

    JCCListFragment.setupNavigation(this);

    if (this.dataSource == null) {
      Calendar today = Calendar.getInstance();
      // Calendar.MONTH counts from 0, so the +1 gives the usual month number: March is 2 and is
      // sent as 3.
      String parameter = JCCURLParameterFactory.JCCCalendar(this.groupID, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);

      new JCCCalendarFetcher(this).fetch(JCCURLStringFactory.JCCCalendar(), parameter, new JCCFetcherInterface.JCCFetcherInterfaceListener() {
        @Override
        public void onSucceeded(JCCResponse response) {
          try {
            // If the cast or the conversion throws, dataSource keeps its old value, and the
            // adapter is still notified.
            dataSource = ((JCCJSONCalendar) response.get()).getDataSource();
          } catch (Exception e) {
            Log.e(AppUtil.getTag(), "Exception occured.", e);
          }

          adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailed(Exception e) {
          Log.e(AppUtil.getTag(), "Exception occured.", e);
        }
      });
    }
  }

  private void open(JSONObject entry) {
    JCCCalendarDetailFragment fragment = JCCCalendarDetailFragment.newInstance();
    fragment.dataSource = entry;
    fragment.setTitle(entry.optString("title"));
    fragment.navigationBackText = this.getTitle();

    ((JCCPageContainer) this.getParentFragment()).pushFragment(fragment);
  }

  private class CalendarAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      // Zero rows until the first load, so the list can be shown before the fetch returns.
      return (dataSource == null) ? 0 : dataSource.size();
    }

    @Override
    public Object getItem(int position) {
      return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jcc_calendar_row, parent, false);
      }
      JSONObject entry = dataSource.get(position);

      ((TextView) convertView.findViewById(R.id.date)).setText(entry.optString("ymd_str"));
      ((TextView) convertView.findViewById(R.id.title)).setText(entry.optString("title"));

      // Marked as on the detail screen: the holiday's name when it is a non-empty string, the
      // event icon when ext_col_03 is "1".
      TextView holiday = (TextView) convertView.findViewById(R.id.holiday);
      Object name = entry.opt("ext_col_01");
      // opt returns the raw value, so a non-string value such as a JSON null gives empty text and
      // a hidden label.
      holiday.setText((name instanceof String) ? (String) name : "");
      holiday.setVisibility((name instanceof String && ((String) name).length() != 0) ? View.VISIBLE : View.GONE);

      // optString gives an empty string for a missing key, so an absent flag means no event mark.
      boolean isEvent = "1".equals(entry.optString("ext_col_03"));
      convertView.findViewById(R.id.image).setVisibility(isEvent ? View.VISIBLE : View.GONE);

      return convertView;
    }
  }
}
