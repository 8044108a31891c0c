/*
 * Posts a request for calendar data on a background thread and wraps the returned text in a
 * JCCJSONCalendar response. The fragment's progress indicator is shown first. Either the
 * listener's success or failure callback then runs, and the indicator is hidden after it. UI work
 * and callbacks go through the inherited handler, so they run on its thread and not on the network
 * thread.
 */
package jp.minodex.jcc.net;

import java.util.regex.Pattern;

import jp.minodex.jcc.fragment.JCCCalendarFragment;
import jp.minodex.jcc.json.calendar.JCCJSONCalendar;

public class JCCCalendarFetcher extends JCCFetcher {
    /**
     * Receives the indicator calls; fetch checks it for null before starting any request.
     */
    private JCCCalendarFragment fragment;

    public JCCCalendarFetcher(JCCCalendarFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public void fetch(JCCFetcherInterface.JCCFetcherInterfaceListener listener) {
        // Without a URL and parameter no request can be made, so this overload only reports
        // failure; with a null listener it does nothing.
        if (listener != null) {
            listener.onFailed(new Exception("Can't use this method. Use fetch(final String URLString, final String parameter, final JCCFetcherInterfaceListener listener) instead."));
        }
    }

    @Override
    public void fetch(final String URLString, final String parameter, final JCCFetcherInterface.JCCFetcherInterfaceListener listener) {
        if (fragment == null) {
            failure(listener, new Exception("Fragment isn't set."));
        } else {
            // Posted before the thread starts, so on the same handler queue it runs ahead of the
            // hide posted by success or failure.
            handler.post(() -> fragment.presentIndicator());

            new Thread(() -> {
                String JSONString;
                try {
                    // Blocking network call, hence the new thread; any exception from here on
                    // reaches failure.
                    JSONString = JCCHttpClient.post(URLString, parameter);
                    // Every "[]" outside string values becomes "null", so empty arrays reach the
                    // parser as JSON null. \G chains each match to the previous one, and the text
                    // between them passes string values whole, so a "[]" inside a text is kept.
                    Pattern pattern = Pattern.compile("\\G((?:[^\"\\[]++|\\[(?!\\])|\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\")*+)\\[\\]", Pattern.DOTALL);
                    // "$1" writes the kept prefix back, so {"a":[],"b":"[]"} becomes
                    // {"a":null,"b":"[]"}; the match stops at the quoted "[]".
                    JSONString = pattern.matcher(JSONString).replaceAll("$1null");
                    // The text is not parsed here, so malformed JSON is only reported later by
                    // getDataSource.
                    JCCJSONCalendar content = new JCCJSONCalendar(JSONString);
                    JCCResponse<JCCJSONCalendar> response = new JCCResponse<>(content);
                    success(listener, response);
                } catch (Exception e) {
                    failure(listener, e);
                }
            }).start();
        }
    }

    private void failure(JCCFetcherInterface.JCCFetcherInterfaceListener listener, Exception e) {
        // The indicator is hidden even when there is no listener to notify.
        handler.post(() -> {
            if (listener != null) {
                listener.onFailed(e);
            }

            fragment.hideIndicator();
        });
    }

    private void success(JCCFetcherInterface.JCCFetcherInterfaceListener listener, JCCResponse response) {
        handler.post(() -> {
            if (listener != null) {
                listener.onSucceeded(response);
            }

            fragment.hideIndicator();
        });
    }
}
