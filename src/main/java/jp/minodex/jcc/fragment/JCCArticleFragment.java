/*
 * Shows one article as a list with a pinned section header, then downloads any extra images the
 * article references. On resume it builds the request URL from groupID and the parameter from ID
 * and sets up the navigation bar. It then either reuses a response it already holds or fetches one
 * and builds the list when it arrives. The response, ids and request strings are Icepick fields
 * saved in onSaveInstanceState and restored in onCreate, so a restored fragment skips the network.
 * Images download after the adapter is set, and the adapter is refreshed when downloading ends or
 * is cancelled.
 */
package jp.minodex.jcc.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import icepick.Icepick;
import icepick.Icicle;

import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.list.AmazingListView;
import jp.minodex.jcc.adapter.JCCArticleAdapter;
import jp.minodex.jcc.json.article.JCCJSONArticle;
import jp.minodex.jcc.net.JCCArticleFetcher;
import jp.minodex.jcc.net.JCCAsyncImageDownloader;
import jp.minodex.jcc.net.JCCFetcherInterface;
import jp.minodex.jcc.net.JCCResponse;
import jp.minodex.jcc.net.JCCURLParameterFactory;
import jp.minodex.jcc.net.JCCURLStringFactory;
import jp.jcdata.tvm1.R;

public class JCCArticleFragment extends JCCBaseFragment {
  /**
   * A non-null response makes onResume skip the fetch and build the list straight away.
   */
  @Icicle
  public JCCResponse response;

  public JCCArticleAdapter adapter;

  /**
   * groupID picks the URL and ID the request parameter in onResume; newInstance leaves both at 0,
   * so the caller assigns them.
   */
  @Icicle
  public int groupID;
  @Icicle
  public int ID;
  @Icicle
  public String URLString;
  @Icicle
  public String parameter;

  public static JCCArticleFragment newInstance() {
    JCCArticleFragment fragment = new JCCArticleFragment();

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Icepick.restoreInstanceState(this, savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.view = inflater.inflate(R.layout.jcc_article_fragment, null);

    return this.view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Rebuilt from the ids on every resume, overwriting any restored strings.
    this.URLString = JCCURLStringFactory.JCCArticle(this.groupID);
    this.parameter = JCCURLParameterFactory.JCCArticle(this.ID);

    Log.e(AppUtil.getTag(), this.URLString + ", " + this.parameter);

    this.setupNavigation();

    // With a response held, the list is built at once; with no response and a null URL or
    // parameter, setupList returns without doing anything, so the screen stays empty and no
    // request is made.
    if (this.response != null || this.URLString == null || this.parameter == null) {
      this.setupList();
    } else {
      JCCArticleFetcher fetcher = new JCCArticleFetcher(this);

      fetcher.fetch(this.URLString, this.parameter, new JCCFetcherInterface.JCCFetcherInterfaceListener() {
        @Override
        public void onSucceeded(JCCResponse r) {
          // Stored before setupList, which reads it, and later saved so the next resume does not
          // fetch again.
          response = r;

          setupList();
        }

        @Override
        public void onFailed(Exception e) {
          // A failure is only logged; the list stays empty until a later resume fetches again.
          Log.e(AppUtil.getTag(), e.getMessage());
        }
      });
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    Icepick.saveInstanceState(this, outState);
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

    final JCCPageContainer container = (JCCPageContainer)this.getParentFragment();

    View leftButton = navigation.findViewById(R.id.left_button);
    // With no parent fragment there is nothing to pop back to, so the back button is hidden.
    if (container == null) {
      leftButton.setVisibility(View.GONE);
    } else {
      ImageView image = (ImageView) leftButton.findViewById(R.id.image);
      image.setImageResource(R.drawable.navigation_back_indicator);

	  TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
      // Labels of 6 or more characters fall back to the default back text; for example, a
      // 5-character label is shown as is and a 6-character one is replaced.
      if (this.navigationBackText == null || navigationBackText.length() >= 6) {
        leftButtonText.setText(getString(R.string.navigation_back_button_label));
      } else {
        leftButtonText.setText(this.navigationBackText);
      }

      leftButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          container.popFragment();
        }
      });
    }

    View rightButton = navigation.findViewById(R.id.right_button);
    rightButton.setVisibility(View.GONE);
  }

  private void setupList() {
    // Without a response this method does nothing; otherwise it wires the list and then starts the
    // image downloads.
    if (this.response != null) {
      this.adapter = new JCCArticleAdapter(this);

      int listColor = getResources().getColor(R.color.white);
      ColorDrawable divider = new ColorDrawable(listColor);

      AmazingListView listView = (AmazingListView) this.view.findViewById(R.id.listView);

      listView.setDivider(divider);
      // A white divider 1 pixel high between rows.
      listView.setDividerHeight(1);
      listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(
          R.layout.table_section_view_orange, listView, false));
      listView.setItemsCanFocus(false);

      listView.setAdapter(this.adapter);

      // The adapter is created with this fragment above; here the response body is cast to the
      // article type to read its image URLs.
      JCCJSONArticle JSON = (JCCJSONArticle) this.response.get();
      List<String> URLStrings = JSON.getExtColFileURLs();

      // A null list skips downloading; postExecute and cancel both notify the adapter so rows
      // redraw with whatever images have arrived.
      if (URLStrings != null) {
        JCCAsyncImageDownloader downloader = new JCCAsyncImageDownloader(this.getActivity());

        downloader.download(URLStrings, new JCCAsyncImageDownloader.JCCAsyncImageDownloaderListener() {
          @Override
          public void preExecute() {
          }

          @Override
          public void postExecute() {
            adapter.notifyDataSetChanged();
          }

          @Override
          public void progressUpdate(int progress) {
            Log.e(AppUtil.getTag(), "Progress:" + progress);
          }

          @Override
          public void cancel() {
            adapter.notifyDataSetChanged();
          }
        });
      }
    }
  }
}
