/*
 * Lists the site's areas as single-choice rows and keeps the area ids in a list parallel to the
 * names. After the list is set, the stored area id is looked up and its row is checked. Tapping a
 * row stores that row's id through JCCUserDefaults, and the list's single-choice mode moves the
 * check without a reload.
 */
package jp.minodex.jcc.fragment;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.jcc.application.JCCUserDefaults;
import jp.minodex.jcc.net.JCCURLParameterFactory;
import jp.minodex.jcc.net.JCCURLStringFactory;

/**
 * The site's areas with the chosen one checked. Choosing an area stores it; the requests built
 * after that carry it (JCCURLParameterFactory).
 */
public class JCCPreferenceListFragment extends JCCItemListFragment {
  /**
   * Its indexes match the list rows, since names and ids are added in the same loop in names.
   */
  private List<String> areaIDs = new ArrayList<>();

  @Override
  protected String URLString() {
    return JCCURLStringFactory.JCCAreas();
  }

  @Override
  protected String parameter() {
    return JCCURLParameterFactory.JCCAreas();
  }

  /**
   * Runs on the worker thread; areaIDs is replaced before setupList reads it on the main thread.
   */
  @Override
  protected List<String> names(JSONObject content) throws JSONException {
    JSONArray areas = content.getJSONArray("jcdata_areas");
    List<String> names = new ArrayList<>();
    List<String> areaIDs = new ArrayList<>();

    for (int i = 0; i < areas.length(); i++) {
      names.add(areas.getJSONObject(i).getString("area_nm"));
      areaIDs.add(areas.getJSONObject(i).getString("area_id"));
    }
    this.areaIDs = areaIDs;

    return names;
  }

  @Override
  protected void setupList(List<String> names) {
    this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    this.listView.setAdapter(new ArrayAdapter<>(this.getActivity(), android.R.layout.simple_list_item_single_choice, names));

    // A null stored area, or one the site no longer lists, gives -1, and no row is checked.
    int index = this.areaIDs.indexOf(JCCUserDefaults.getInstance().getJCCUserArea());
    if (index >= 0) {
      this.listView.setItemChecked(index, true);
    }
  }

  @Override
  protected void onItemClick(int position) {
    // Only the id is stored; the names are not.
    JCCUserDefaults.getInstance().setJCCUserArea(this.areaIDs.get(position));
  }
}
