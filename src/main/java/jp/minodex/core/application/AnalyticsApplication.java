package jp.minodex.core.application;

import android.app.Application;
import android.content.Intent;

import com.activeandroid.ActiveAndroid;

/**
 * The application. It initialises the ORM and keeps the intent of a JCC push notification that
 * started the app, with the flag that lets the JCC tab jump to the pushed page.
 */
public class AnalyticsApplication extends Application {

    private static AnalyticsApplication instance;

    private Intent jccGCMIntent;
    private boolean canChangeJCCTabIndexOnPushNotification = false;

    public static AnalyticsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ActiveAndroid.initialize(this);
    }

    public Intent getJccGCMIntent() {
        return jccGCMIntent;
    }

    public void setJccGCMIntent(Intent jccGCMIntent) {
        this.jccGCMIntent = jccGCMIntent;
    }

    public boolean canChangeJCCTabIndexOnPushNotification() {
        return canChangeJCCTabIndexOnPushNotification;
    }

    public void setCanChangeJCCTabIndexOnPushNotification(boolean canChange) {
        this.canChangeJCCTabIndexOnPushNotification = canChange;
    }
}
