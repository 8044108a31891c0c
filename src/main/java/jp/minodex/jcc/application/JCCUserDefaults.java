/*
 * Reads and writes two string settings in the app's private preferences file. The file is looked
 * up through the application instance on every call, so all callers see the same stored values.
 * Writes use apply, which returns before the disk write. Removing the password uses commit and
 * reports its result.
 */
package jp.minodex.jcc.application;

import android.content.Context;
import android.content.SharedPreferences;

import jp.minodex.core.application.AnalyticsApplication;

/**
 * The JCC settings in SharedPreferences: the password the site accepted and the area the user
 * chose (null when none is stored).
 */
public class JCCUserDefaults {
    private static final String PREFERENCES_NAME = "jcc_user_defaults";
    private static final String KEY_PASSWORD = "jcc_authenticate_password";
    private static final String KEY_AREA = "jcc_user_area";

    /**
     * Created eagerly when the class loads; the object keeps no state of its own.
     */
    private static JCCUserDefaults instance = new JCCUserDefaults();

    public static JCCUserDefaults getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return AnalyticsApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getJCCAuthenticatePassword() {
        return preferences().getString(KEY_PASSWORD, null);
    }

    public void setJCCAuthenticatePassword(String password) {
        preferences().edit().putString(KEY_PASSWORD, password).apply();
    }

    /**
     * @return true when a stored password was removed.
     */
    public boolean removeJCCAuthenticatePassword() {
        // With nothing stored there is nothing to remove, so false returns without opening an
        // editor.
        if (getJCCAuthenticatePassword() == null) {
            return false;
        }

        return preferences().edit().remove(KEY_PASSWORD).commit();
    }

    public String getJCCUserArea() {
        return preferences().getString(KEY_AREA, null);
    }

    public void setJCCUserArea(String area) {
        preferences().edit().putString(KEY_AREA, area).apply();
    }
}
