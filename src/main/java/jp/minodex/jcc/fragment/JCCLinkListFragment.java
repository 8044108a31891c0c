/*
 * Lists the site's links by name and keeps their URLs in a parallel list, so a tapped position
 * maps to the URL at the same index. A tap pushes a browser screen onto the parent link container,
 * passing the URL, the link's name, and this screen's title as back text.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.jcc.net.JCCURLParameterFactory;
import jp.minodex.jcc.net.JCCURLStringFactory;

/**
 * The site's links; a link opens in JCCBrowserFragment inside the JCCLinkContainer.
 */
public class JCCLinkListFragment extends JCCItemListFragment {
  private List<String> URLStrings = new ArrayList<>();

  @Override
  protected String URLString() {
    return JCCURLStringFactory.JCCLinks();
  }

  @Override
  protected String parameter() {
    return JCCURLParameterFactory.JCCLinks();
  }

  @Override
  protected List<String> names(JSONObject content) throws JSONException {
    JSONArray links = content.getJSONArray("jcdata_links");
    List<String> names = new ArrayList<>();
    List<String> URLStrings = new ArrayList<>();

    for (int i = 0; i < links.length(); i++) {
      names.add(links.getJSONObject(i).getString("link_nm"));
      URLStrings.add(links.getJSONObject(i).getString("link_url"));
    }
    // Swapped in whole on the worker thread; its indexes match the list rows because names and
    // URLs are added in the same loop.
    this.URLStrings = URLStrings;

    return names;
  }

  @Override
  protected void onItemClick(int position) {
    Bundle bundle = new Bundle();
    bundle.putString("url_string", this.URLStrings.get(position));
    // The row's shown name, taken from the adapter, titles the browser screen.
    bundle.putString("navigation_title_text", (String) this.listView.getItemAtPosition(position));
    bundle.putString("navigation_back_text", this.title);

    JCCBrowserFragment fragment = new JCCBrowserFragment();
    fragment.setArguments(bundle);

    ((JCCLinkContainer) this.getParentFragment()).pushFragment(fragment);
  }
}
