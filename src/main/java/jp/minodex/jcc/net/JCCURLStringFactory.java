/*
 * Builds every JCC endpoint by appending a fixed path to the base read from the application's
 * string resources, reading it anew on each call.
 */
package jp.minodex.jcc.net;

import jp.minodex.core.application.AnalyticsApplication;
import jp.jcdata.tvm1.R;

/**
 * URLs of the JCC server, from config_jcc_url. Every request is a form POST
 * (see JCCURLParameterFactory for the bodies).
 */
public class JCCURLStringFactory {

    /**
     * Needs the AnalyticsApplication instance; every path below starts with a slash.
     */
    private static String base() {
        return AnalyticsApplication.getInstance().getString(R.string.config_jcc_url);
    }

    public static String JCCIcons() {
        return base() + "/icons";
    }

    public static String JCCAuth() {
        return base() + "/auth";
    }

    public static String JCCAreaCheck() {
        return base() + "/area_check";
    }

    public static String JCCLinkCheck() {
        return base() + "/link_check";
    }

    public static String JCCWebTabs() {
        return base() + "/web_tabs";
    }

    public static String JCCEmergencyList() {
        return base() + "/emergency_list";
    }

    public static String JCCLinks() {
        return base() + "/links";
    }

    public static String JCCAreas() {
        return base() + "/areas";
    }

    /**
     * JCCListFetcher compares fragment URLs against this and JCCArticleList with equals to choose
     * how to parse, so both must stay the same string.
     */
    public static String JCCCategoryTop() {
        return base() + "/category_top";
    }

    public static String JCCArticleList() {
        return base() + "/article_list";
    }

    /**
     * The only URL with a query string; group_id travels here, while the body carries the article
     * id.
     */
    public static String JCCArticle(int groupID) {
        return base() + "/article?group_id=" + groupID;
    }

    public static String JCCCalendar() {
        return base() + "/calendar";
    }
}
