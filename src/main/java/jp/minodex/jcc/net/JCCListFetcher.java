/*
 * Loads one list screen's JSON in the background and hands it, parsed and sorted, to a listener on
 * the main thread. fetch posts the fragment's indicator to the main looper, then starts a thread
 * running ListRequest. ListRequest posts the form body, rewrites empty arrays, parses and sorts
 * the model, then calls success or failure. Both post back to the main looper, call the listener
 * when there is one, and hide the indicator, so every fetch that ends in a result or an Exception
 * hides the indicator once.
 */
package jp.minodex.jcc.net;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jp.minodex.core.application.AppUtil;
import jp.minodex.jcc.fragment.JCCListFragment;
import jp.minodex.jcc.json.group.JCCJSONGroup;
import jp.minodex.jcc.json.group_tab.JCCJSONGroupTab;
import jp.minodex.jcc.json.group_tab.component.JCCJSONGroupTabComponentCategory;
import jp.minodex.jcc.json.topics_list.JCCJSONTopicsList;

/**
 * Loads a list screen: a category top, or an article list with or without tab categories. The
 * request and the parse run in ListRequest on a worker thread; success and failure post the
 * result to the main thread.
 */
public class JCCListFetcher extends JCCFetcher {
    /**
     * Narrower-typed field that hides JCCFetcher.fragment, so that URLString, parameter and hasTab
     * can be read; the constructor points both at the same object.
     */
    JCCListFragment fragment;

    public JCCListFetcher(JCCListFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    /**
     * Loads the fragment's own URLString and parameter.
     */
    @Override
    public void fetch(JCCFetcherInterface.JCCFetcherInterfaceListener listener) {
        this.fetch(fragment.URLString, fragment.parameter, listener);
    }

    @Override
    public void fetch(final String URLString, final String parameter, final JCCFetcherInterface.JCCFetcherInterfaceListener listener) {
        // The indicator is posted, not called, so fetch can be called from any thread. It is
        // queued before the worker starts, so it runs before that worker's success or failure post
        // hides the indicator again.
        handler.post(() -> fragment.presentIndicator());

        new Thread(new ListRequest(this, URLString, parameter, listener)).start();
    }

    void failure(JCCFetcherInterface.JCCFetcherInterfaceListener listener, Exception e) {
        handler.post(() -> {
            if (listener != null) {
                listener.onFailed(e);
            }

            fragment.hideIndicator();
        });
    }

    void success(JCCFetcherInterface.JCCFetcherInterfaceListener listener, JCCResponse response) {
        handler.post(() -> {
            if (listener != null) {
                listener.onSucceeded(response);
            }

            fragment.hideIndicator();
        });
    }

    static class ListRequest implements Runnable {
        final JCCListFetcher fetcher;
        final String URLString;
        final String parameter;
        final JCCFetcherInterface.JCCFetcherInterfaceListener listener;

        ListRequest(JCCListFetcher fetcher, String URLString, String parameter, JCCFetcherInterface.JCCFetcherInterfaceListener listener) {
            this.fetcher = fetcher;
            this.URLString = URLString;
            this.parameter = parameter;
            this.listener = listener;
        }

        @Override
        public void run() {
            String JSONString;
            try {
                JSONString = JCCHttpClient.post(this.URLString, this.parameter);
                // With "[]" outside string values turned into "null", Gson leaves those fields null.
                // Sorting a null list then throws, and that is reported through failure.
                Pattern pattern = Pattern.compile("\\G((?:[^\"\\[]++|\\[(?!\\])|\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\")*+)\\[\\]", Pattern.DOTALL);
                // \G makes each match start where the last one ended. Group 1 skips other
                // characters, a '[' not followed by ']', and whole quoted strings with their
                // escapes. Only a bare [] is replaced, so {"a":[],"b":"[]"} becomes
                // {"a":null,"b":"[]"}.
                JSONString = pattern.matcher(JSONString).replaceAll("$1null");
                Log.e(AppUtil.getTag(), JSONString);
                // The model is chosen from the fragment's own URLString, not from the URLString
                // this request posted to.
                if (fetcher.fragment.URLString.equals(JCCURLStringFactory.JCCCategoryTop())) {
                    JCCJSONGroup content = (new Gson()).fromJson(JSONString, JCCJSONGroup.class);
                    // Highest order_no first.
                    Collections.sort(content.jcdata_topics_group, (lhs, rhs) -> rhs.order_no - lhs.order_no);
                    JCCResponse<JCCJSONGroup> response = new JCCResponse<>(content);
                    fetcher.success(this.listener, response);
                } else if (fetcher.fragment.URLString.equals(JCCURLStringFactory.JCCArticleList()) && fetcher.fragment.hasTab) {
                    JCCJSONGroupTab content = (new Gson()).fromJson(JSONString, JCCJSONGroupTab.class);
                    List<Map.Entry<Integer, JCCJSONGroupTabComponentCategory>> entries = new ArrayList<>(content.categories.entrySet());
                    // category_weight is a string. A value that is not a number throws
                    // NumberFormatException, which goes to failure. Entries are put back highest
                    // weight first.
                    Collections.sort(entries, (lhs, rhs) -> Integer.parseInt(rhs.getValue().category_weight) - Integer.parseInt(lhs
                            .getValue().category_weight));
                    content.categories.clear();

                    for (Map.Entry<Integer, JCCJSONGroupTabComponentCategory> entry : entries) {
                        content.categories.put(entry.getKey(), entry.getValue());
                    }

                    JCCResponse<JCCJSONGroupTab> response = new JCCResponse<>(content);
                    fetcher.success(this.listener, response);
                } else {
                    JCCJSONTopicsList content = (new Gson()).fromJson(JSONString, JCCJSONTopicsList.class);
                    Collections.sort(content.topicsList, (lhs, rhs) -> {
                        // Removing the slashes turns yyyy/MM/dd into the integer yyyyMMdd, so the
                        // topics are sorted newest first.
                        String lhsYmdStr = lhs.ymd_str.replace("/", "");
                        String rhsYmdStr = rhs.ymd_str.replace("/", "");
                        return Integer.parseInt(rhsYmdStr) - Integer.parseInt(lhsYmdStr);
                    });
                    JCCResponse<JCCJSONTopicsList> response = new JCCResponse<>(content);
                    fetcher.success(this.listener, response);
                }
            } catch (Exception e) {
                // Network errors, non-2xx status, bad JSON, a null list and number-parse errors
                // all end here.
                fetcher.failure(this.listener, e);
            }

        }
    }
}
