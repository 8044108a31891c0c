/*
 * A base for server-backed list screens. Subclasses supply the URL, the POST parameter, how to
 * pull names out of the answer, and what a tap does. Each onResume shows the indicator and starts
 * a thread that posts the request, parses the JSON and calls names there. The result returns to
 * the main thread through a handler, which hides the indicator and sets the list only while the
 * fragment is still added. On any failure the indicator is hidden and the old list stays.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.jcc.net.JCCHttpClient;
import jp.jcdata.tvm1.R;

/**
 * A JCC list screen: the navigation bar with the title and a list of names loaded from the JCC
 * server on every resume.
 */
public abstract class JCCItemListFragment extends JCCBaseFragment {
  protected ListView listView;

  /**
   * Bound to the main looper so the worker's results touch views only on the UI thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  protected abstract String URLString();

  protected abstract String parameter();

  /** The names to list, from the answer; called on the worker thread. */
  protected abstract List<String> names(JSONObject content) throws JSONException;

  protected abstract void onItemClick(int position);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.view = inflater.inflate(R.layout.jcc_item_list_fragment, null);

    LinearLayout navigation = (LinearLayout) this.view.findViewById(R.id.navigation);
    TextView title = (TextView) navigation.findViewById(R.id.navigation_title).findViewById(R.id.title);
    title.setText(this.title);
    navigation.findViewById(R.id.left_button).setVisibility(View.GONE);
    navigation.findViewById(R.id.right_button).setVisibility(View.GONE);

    this.listView = (ListView) this.view.findViewById(R.id.listView);
    this.listView.setOnItemClickListener((parent, row, position, id) -> this.onItemClick(position));

    return this.view;
  }

  @Override
  public void onResume() {
    super.onResume();

    this.presentIndicator();

    // Read on the main thread before the worker starts, so subclasses compute these there and not
    // on the worker.
    final String URLString = this.URLString();
    final String parameter = this.parameter();

    new Thread(() -> {
      try {
        final List<String> names = this.names(new JSONObject(JCCHttpClient.post(URLString, parameter)));
        this.handler.post(() -> {
          this.hideIndicator();
          // The fragment can be removed while the request runs; getActivity would then be null for
          // the adapter.
          if (this.isAdded()) {
            this.setupList(names);
          }
        });
      } catch (Exception e) {
        Log.e(AppUtil.getTag(), "Exception occured.", e);
        this.handler.post(this::hideIndicator);
      }
    }).start();
  }

  protected void setupList(List<String> names) {
    this.listView.setAdapter(new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_list_item_1, names));
  }
}
