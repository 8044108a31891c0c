package jp.minodex.core.json.commons;

import java.util.List;

/**
 * The home feed: first the regional (L-alert) items, second the disaster (weather) items of the
 * municipality around a location. Either list may be empty, never absent.
 */
public class FeedResponse {

    private List<Commons> first;
    private List<Commons> second;

    public List<Commons> getFirst() {
        return first;
    }

    public List<Commons> getSecond() {
        return second;
    }
}
