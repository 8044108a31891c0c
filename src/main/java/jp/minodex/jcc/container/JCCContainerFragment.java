/*
 * Hosts a single page fragment and drives a two-stage network load into it. On the first activity
 * creation it pushes a JCCPageFragment, and start() then fetches the page. Only after that fetch
 * succeeds does it fetch the web tabs, handing the tabs and then the page response to the same
 * page fragment. The page fetch's auth, area-setting and link callbacks set flags on that fragment
 * as they arrive. start() runs again each time connectivity is reported as restored.
 */
package jp.minodex.jcc.container;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.jcc.fragment.JCCPageFragment;
import jp.minodex.jcc.json.web_tab.component.JCCJSONWebTabComponent;
import jp.minodex.jcc.net.JCCPageFetcher;
import jp.minodex.jcc.net.JCCResponse;
import jp.minodex.jcc.net.JCCWebTabFetcher;
import jp.jcdata.tvm1.R;

public class JCCContainerFragment extends BaseContainerFragment {
  private View view;
  /**
   * Guards against pushing a second page fragment when onActivityCreated runs again for this
   * instance.
   */
  private boolean isViewInited = false;

  private JCCPageFragment pageFragment;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.container_fragment, null);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (!this.isViewInited) {
      this.isViewInited = true;

      this.initView();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void initView() {
    this.pageFragment = new JCCPageFragment();
    this.pushFragment(pageFragment, false);
  }

  /**
   * Must run after initView, since pageFragment stays null until then and both fetchers and all
   * callbacks capture it.
   */
  public void start() {
    final JCCPageFetcher pageFetcher = new JCCPageFetcher(pageFragment, new JCCPageFetcher.FetchListener() {
      @Override
      public void onSucceeded(final JCCResponse response) {
        final JCCWebTabFetcher webTabFetcher =
            new JCCWebTabFetcher(pageFragment, new JCCWebTabFetcher.FetchListener() {
              @Override
              public void onSucceeded(JCCJSONWebTabComponent[] webTabs) {
                // The page response from the outer callback is applied only once the tabs arrive;
                // if the tab fetch fails, updatePages is never called and only the error is
                // logged.
                pageFragment.setWebTabs(webTabs);
                pageFragment.updatePages(response);
              }

              @Override
              public void onFailed(Exception e) {
                Log.e(AppUtil.getTag(), "Exception occured.", e);
              }
            });

        webTabFetcher.fetch();
      }

      @Override
      public void onFailed(Exception e) {
        Log.e(AppUtil.getTag(), "Exception occured.", e);
      }

      @Override
      public void onAuthNeeded() {
        // Both auth callbacks mark that auth exists; only onAuthenticated also records success,
        // while onAuthNeeded shows the form instead.
        pageFragment.setHasAuth(true);
        pageFragment.presentAuthForm();
      }

      @Override
      public void onAuthenticated() {
        pageFragment.setHasAuth(true);
        pageFragment.setIsAuthenticated(true);
      }

      @Override
      public void onAreaSettingChecked(Boolean checked) {
        pageFragment.setHasAreaSetting(checked);
      }

      @Override
      public void onLinkChecked(Boolean checked) {
        pageFragment.setHasLink(checked);
      }
    });

    pageFetcher.fetch();
  }

  @Override
  public void sendNetworkConnectivityChangedFlagToFirstFragment(boolean isNetworkConnected) {
    // A disconnect does nothing; each reconnect calls start and runs a fresh pair of fetches.
    if (isNetworkConnected) {
      this.start();
    }
  }
}
