/*
 * Fetches its list through JCCListFetcher on the first resume and keeps the response. It flattens
 * the content into rows: groups for a JCCJSONGroup, each category title followed by its articles
 * for a JCCJSONGroupTab, or plain articles otherwise. The adapter shows String rows as disabled
 * section headers and other rows as cells. Tapping a cell pushes the next screen onto the parent
 * JCCPageContainer with this screen's title as back text. setupNavigation is shared with the
 * calendar screen.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import icepick.Icicle;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.jcc.json.group.JCCJSONGroup;
import jp.minodex.jcc.json.group.component.JCCJSONGroupComponentGroup;
import jp.minodex.jcc.json.group_tab.JCCJSONGroupTab;
import jp.minodex.jcc.json.group_tab.component.JCCJSONGroupTabComponentCategory;
import jp.minodex.jcc.json.topics_list.JCCJSONTopicsList;
import jp.minodex.jcc.json.topics_list.component.JCCJSONTopicsListComponentTopic;
import jp.minodex.jcc.net.JCCFetcherInterface;
import jp.minodex.jcc.net.JCCListFetcher;
import jp.minodex.jcc.net.JCCResponse;
import jp.minodex.jcc.net.JCCURLParameterFactory;
import jp.minodex.jcc.net.JCCURLStringFactory;
import jp.jcdata.tvm1.R;

/**
 * A list screen of a category page. With the category top's URL it lists the category's groups;
 * with the article list's URL, a group's articles (newest first), under their tab categories when
 * hasTab is set. A group opens its article list, or its calendar; an article opens the article.
 */
public class JCCListFragment extends JCCBaseFragment {
  /**
   * Set by the screen that opens this one, and kept across recreation through Icepick's saved
   * state, like the two fields below.
   */
  @Icicle
  public String URLString;
  @Icicle
  public String parameter;
  /**
   * True when the opening group's tab_flg is "1".
   */
  @Icicle
  public boolean hasTab;

  /**
   * Null until a fetch succeeds, and then kept so later resumes skip the request. It is not saved
   * in instance state, so a recreated fragment fetches again.
   */
  private JCCResponse response;

  // A String is a tab category's title, the others are groups or articles.
  private final List<Object> rows = new ArrayList<>();
  private final ListAdapter adapter = new ListAdapter();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.view = inflater.inflate(R.layout.jcc_list_fragment, null);

    ListView listView = (ListView) this.view.findViewById(R.id.list);
    listView.setAdapter(this.adapter);
    // Header rows are disabled by the adapter, so a tap there never reaches this; open only sees
    // groups or articles.
    listView.setOnItemClickListener((parent, row, position, id) -> this.open(this.rows.get(position)));

    return this.view;
  }

  @Override
  public void onResume() {
    super.onResume();

    setupNavigation(this);

    // A loaded list is kept; a failed load is tried again on the next resume.
    if (this.response == null) {
      JCCListFetcher fetcher = new JCCListFetcher(this);

      fetcher.fetch(new JCCFetcherInterface.JCCFetcherInterfaceListener() {
        @Override
        public void onSucceeded(JCCResponse r) {
          response = r;

          setupRows();
        }

        @Override
        public void onFailed(Exception e) {
          Log.e(AppUtil.getTag(), "Exception occured.", e);
        }
      });
    }
  }

  private void setupRows() {
    // Clearing first keeps rows from doubling if setupRows runs again.
    this.rows.clear();

    Object content = this.response.get();
    // The content type decides the row kinds. Anything that is neither a group nor a tab answer is
    // cast to JCCJSONTopicsList, and any other type would throw there.
    if (content instanceof JCCJSONGroup) {
      this.rows.addAll(((JCCJSONGroup) content).jcdata_topics_group);
    } else if (content instanceof JCCJSONGroupTab) {
      // The fetcher has put the categories in weight order.
      for (JCCJSONGroupTabComponentCategory category : ((JCCJSONGroupTab) content).categories.values()) {
        this.rows.add(category.category_nm);
        // A category with no articles still shows its header row.
        if (category.topicsList != null) {
          this.rows.addAll(category.topicsList);
        }
      }
    } else {
      this.rows.addAll(((JCCJSONTopicsList) content).topicsList);
    }

    this.adapter.notifyDataSetChanged();
  }

  private void open(Object row) {
    JCCBaseFragment fragment;

    if (row instanceof JCCJSONGroupComponentGroup) {
      JCCJSONGroupComponentGroup group = (JCCJSONGroupComponentGroup) row;

      // A calendar_flg of "1" opens the group's calendar; any other value, null included, opens
      // its article list.
      if ("1".equals(group.calendar_flg)) {
        JCCCalendarFragment calendar = new JCCCalendarFragment();
        calendar.groupID = group.group_id;
        fragment = calendar;
      } else {
        JCCListFragment list = new JCCListFragment();
        list.URLString = JCCURLStringFactory.JCCArticleList();
        list.parameter = JCCURLParameterFactory.JCCArticleList(group.group_id);
        list.hasTab = "1".equals(group.tab_flg);
        fragment = list;
      }
      // Both kinds of group screen take the group's name as their title.
      fragment.setTitle(group.group_nm);
    } else {
      JCCJSONTopicsListComponentTopic topic = (JCCJSONTopicsListComponentTopic) row;

      JCCArticleFragment article = JCCArticleFragment.newInstance();
      article.groupID = topic.group_id;
      article.ID = topic.id;
      article.setTitle(topic.title);
      fragment = article;
    }

    // The next screen's setupNavigation uses this as its back button text.
    fragment.navigationBackText = this.getTitle();

    ((JCCPageContainer) this.getParentFragment()).pushFragment(fragment);
  }

  /**
   * The title, and a back button unless the screen is the first of its page container. Back text
   * of 6 or more characters falls back to the generic label, as on the other screens.
   */
  static void setupNavigation(final JCCBaseFragment fragment) {
    LinearLayout navigation = (LinearLayout) fragment.view.findViewById(R.id.navigation);
    TextView title = (TextView) navigation.findViewById(R.id.navigation_title).findViewById(R.id.title);
    title.setText(fragment.getTitle());

    // The parent must be a JCCPageContainer, or this cast throws.
    final JCCPageContainer container = (JCCPageContainer) fragment.getParentFragment();

    View leftButton = navigation.findViewById(R.id.left_button);
    // The container adds its first screen without addToBackStack, so a count of 0 means this is
    // that screen and it gets no back button. After one push the count is 1, and the pushed screen
    // shows Back.
    if (container.getChildFragmentManager().getBackStackEntryCount() == 0) {
      leftButton.setVisibility(View.GONE);
    } else {
      ImageView image = (ImageView) leftButton.findViewById(R.id.image);
      image.setImageResource(R.drawable.navigation_back_indicator);

      TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
      // For example, a 6-character back text hits the limit and shows the generic label, while a
      // 4-character one is shown as it is.
      if (fragment.navigationBackText == null || fragment.navigationBackText.length() >= 6) {
        leftButtonText.setText(fragment.getString(R.string.navigation_back_button_label));
      } else {
        leftButtonText.setText(fragment.navigationBackText);
      }

      // Popping the container's back stack returns to the screen below this one.
      leftButton.setOnClickListener(view -> container.popFragment());
    }

    navigation.findViewById(R.id.right_button).setVisibility(View.GONE);
  }

  private class ListAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return rows.size();
    }

    @Override
    public Object getItem(int position) {
      return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getViewTypeCount() {
      // Two view types keep the ListView from recycling a header view as a cell, or a cell as a
      // header.
      return 2;
    }

    @Override
    public int getItemViewType(int position) {
      // Type 0 is a header and 1 is a cell; getView relies on a recycled convertView matching the
      // row's type.
      return (rows.get(position) instanceof String) ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
      return !(rows.get(position) instanceof String);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Object row = rows.get(position);
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());

      if (row instanceof String) {
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.table_section_view_orange, parent, false);
        }
        ((TextView) convertView).setText((String) row);

        return convertView;
      }

      if (convertView == null) {
        convertView = inflater.inflate(R.layout.table_cell_view_orange, parent, false);
      }
      TextView title = (TextView) convertView.findViewById(R.id.title);
      TextView description = (TextView) convertView.findViewById(R.id.description);

      if (row instanceof JCCJSONGroupComponentGroup) {
        title.setText(((JCCJSONGroupComponentGroup) row).group_nm);
        description.setVisibility(View.GONE);
      } else {
        JCCJSONTopicsListComponentTopic topic = (JCCJSONTopicsListComponentTopic) row;
        title.setText(topic.title);
        description.setText(topic.ymd_str);
        // Visibility is set in both branches because a cell recycled from the other kind keeps its
        // old state.
        description.setVisibility(View.VISIBLE);
      }

      return convertView;
    }
  }
}
