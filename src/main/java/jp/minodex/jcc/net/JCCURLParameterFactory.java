package jp.minodex.jcc.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.minodex.jcc.application.JCCUserDefaults;

/**
 * Form bodies of the JCC requests. Each carries the stored password and the chosen area (when
 * stored), which the server uses to allow the request and to pick the area's pages.
 */
public class JCCURLParameterFactory {

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * "password=...&area=..." from JCCUserDefaults; a value that is not stored is left out.
     */
    private static String stored() {
        StringBuilder builder = new StringBuilder();
        String password = JCCUserDefaults.getInstance().getJCCAuthenticatePassword();
        String area = JCCUserDefaults.getInstance().getJCCUserArea();

        if (password != null) {
            builder.append("password=").append(encode(password));
        }
        if (area != null) {
            builder.append(builder.length() > 0 ? "&" : "").append("area=").append(encode(area));
        }

        return builder.toString();
    }

    private static String with(String parameter) {
        String stored = stored();

        return (stored.length() > 0) ? parameter + "&" + stored : parameter;
    }

    public static String JCCIcons() {
        return stored();
    }

    /**
     * The password to check (not the stored one).
     */
    public static String JCCAuth(String password) {
        return "password=" + encode(password == null ? "" : password);
    }

    public static String JCCAreaCheck() {
        return stored();
    }

    public static String JCCLinkCheck() {
        return stored();
    }

    public static String JCCWebTabs() {
        return stored();
    }

    public static String JCCEmergencyList() {
        return stored();
    }

    public static String JCCLinks() {
        return stored();
    }

    public static String JCCAreas() {
        return stored();
    }

    public static String JCCCategoryTop(String categoryID) {
        return with("s_category_id=" + encode(categoryID));
    }

    public static String JCCArticleList(int groupID) {
        return with("group_id=" + groupID);
    }

    public static String JCCArticle(int ID) {
        return with("id=" + ID);
    }

    /**
     * The calendar group's entries of one month (month 1 to 12).
     */
    public static String JCCCalendar(int groupID, int year, int month) {
        return with("group_id=" + groupID + "&year=" + year + "&month=" + month);
    }
}
