/*
 * Shows one calendar entry held as a JSON object in dataSource, which the caller sets before the
 * fragment resumes. On each resume it sets up the navigation bar, then fills a holiday label from
 * ext_col_01 and a detail label from ext_col_04. The holiday label stays hidden unless ext_col_01
 * is a non-empty string. An ext_col_03 value of "1" adds an event icon beside the title. JSON
 * errors are logged and leave the remaining views as they were.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.minodex.core.application.AppUtil;
import jp.jcdata.tvm1.R;

import org.json.JSONObject;

public class JCCCalendarDetailFragment extends JCCBaseFragment {
  /**
   * A null value passes onResume's checks; in setupNavigation it makes has() throw, which the try
   * there catches and logs.
   */
  public JSONObject dataSource;

  public static JCCCalendarDetailFragment newInstance() {
    JCCCalendarDetailFragment fragment = new JCCCalendarDetailFragment();

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.view = inflater.inflate(R.layout.jcc_calendar_detail_fragment, null);

    return this.view;
  }

  @Override
  public void onResume() {
    super.onResume();

    this.setupNavigation();

    TextView holiday = (TextView) view.findViewById(R.id.holiday);
    // Hidden first so the label shows only when the current data supplies a holiday.
    holiday.setVisibility(View.GONE);

    TextView detail = (TextView) view.findViewById(R.id.detail);

    try {
      // The instanceof check skips JSON null and non-string values, and an empty string also keeps
      // the label hidden.
      if (this.dataSource != null &&
          this.dataSource.has("ext_col_01") &&
          this.dataSource.get("ext_col_01") instanceof String &&
          this.dataSource.getString("ext_col_01").length() != 0
          ) {
        holiday.setText(this.dataSource.getString("ext_col_01"));

        holiday.setVisibility(View.VISIBLE);
      }

      // No empty check here: an empty string clears the detail text, while a missing or non-string
      // value leaves the layout's text.
      if (this.dataSource != null &&
          this.dataSource.has("ext_col_04") &&
          this.dataSource.get("ext_col_04") instanceof String
          ) {
        detail.setText(this.dataSource.getString("ext_col_04"));
      }
    } catch (Exception e) {
      Log.e(AppUtil.getTag(), "Exception occured.", e);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private void setupNavigation() {
    LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);
    View navigationTitle = navigation.findViewById(R.id.navigation_title);
      TextView title = (TextView) navigationTitle.findViewById(R.id.title);
      title.setText(this.getTitle());

      try {
        // getString coerces non-string values, so a numeric 1 also turns on the event icon.
        if (this.dataSource.has("ext_col_03") &&
            this.dataSource.getString("ext_col_03").equals("1")
            ) {
          ImageView image = (ImageView) navigationTitle.findViewById(R.id.image);
          image.setImageResource(R.drawable.jcc_calendar_event);
          image.setVisibility(View.VISIBLE);
        }
      } catch (Exception e) {
        Log.e(AppUtil.getTag(), "Exception occured.", e);
      }

    final JCCPageContainer container = (JCCPageContainer)this.getParentFragment();

    View leftButton = navigation.findViewById(R.id.left_button);
    ImageView image = (ImageView) leftButton.findViewById(R.id.image);
    image.setImageResource(R.drawable.navigation_back_indicator);

    TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
    // Labels of 6 or more characters, or none, use the default back text.
    if (navigationBackText == null || navigationBackText.length() >= 6) {
      leftButtonText.setText(getString(R.string.navigation_back_button_label));
    } else {
      leftButtonText.setText(navigationBackText);
    }

    leftButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Back pops this screen from the parent page container.
        container.popFragment();
      }
    });

    View rightButton = navigation.findViewById(R.id.right_button);
    rightButton.setVisibility(View.GONE);
  }
}
