package jp.minodex.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import icepick.Icepick;
import icepick.Icicle;

import jp.jcdata.tvm1.R;
import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.view.ActivityIndicatorView;

/**
 * Base for the guide screens: activity indicator helpers, the offline overlay and the row telling
 * that the current place could not be found. Subclasses must set view themselves; the overlays
 * work only when it is a FrameLayout.
 */
public class CoreFragment extends Fragment {
    public View view;
    public FrameLayout offline = null;
    public FrameLayout failedReverseGeocoding = null;

    @Icicle
    public String navigationTitleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Icepick.saveInstanceState(this, outState);
    }

    public void presentIndicator() {
        if (this.view == null) {
            Log.e(AppUtil.getTag(), "View is null.");
        } else {
            ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView) this.view.findViewById(R.id.activity_indicator_view);

            if (activityIndicatorView != null) {
                activityIndicatorView.start();
            }
        }
    }

    public void hideIndicator() {
        if (this.view == null) {
            Log.e(AppUtil.getTag(), "View is null.");
        } else {
            ActivityIndicatorView activityIndicatorView = (ActivityIndicatorView) this.view.findViewById(R.id.activity_indicator_view);

            if (activityIndicatorView != null) {
                activityIndicatorView.stop();
            }
        }
    }

    public void setupOffline() {
        if (this.view instanceof FrameLayout) {
            // A second call replaces the overlay instead of stacking another one.
            if (this.offline != null) {
                ((FrameLayout) this.view).removeView(this.offline);
            }
            this.offline = (FrameLayout) this.getActivity().getLayoutInflater().inflate(R.layout.core_fragment_offline, null);
            // The overlay's bar only carries the title; subclasses set it.
            this.offline.findViewById(R.id.left_button).setVisibility(View.GONE);
            this.offline.findViewById(R.id.right_button).setVisibility(View.GONE);

            ((FrameLayout) this.view).addView(this.offline);
        }
    }

    public void setupOnline() {
        if (this.view instanceof FrameLayout) {
            if (this.offline != null) {
                ((FrameLayout) this.view).removeView(this.offline);
                this.offline = null;
            }

            this.removeFailedReverseGeocodingIfNeeded();

            // Calls onResume directly to reload, so any subclass onResume logic, such as a fetch, runs
            // again.
            this.onResume();
        }
    }

    /** Shows a row saying that the current place could not be found, with the error code. */
    public void setupFailedReverseGeocoding(String errorCode) {
        if (this.view instanceof FrameLayout && this.getActivity() != null) {
            this.removeFailedReverseGeocodingIfNeeded();

            this.failedReverseGeocoding = (FrameLayout) this.getActivity().getLayoutInflater().inflate(R.layout.core_failed_reverse_geocoding, null);
            TextView message = (TextView) this.failedReverseGeocoding.findViewById(R.id.title);
            message.setText(this.getString(R.string.core_failed_reverse_geocoding_message, errorCode));

            ((FrameLayout) this.view).addView(this.failedReverseGeocoding, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        }
    }

    public void removeFailedReverseGeocodingIfNeeded() {
        if (this.failedReverseGeocoding != null) {
            ((FrameLayout) this.view).removeView(this.failedReverseGeocoding);
            this.failedReverseGeocoding = null;
        }
    }

    /**
     * Sets up the navigation bar of a pushed or modal screen: the title, a back button that goes
     * through the main activity's back handling, labelled with navigationBackText (labels of 6 or
     * more characters, or none, fall back to the generic back label), and no right button.
     */
    protected void setupBackNavigation(String titleText, String navigationBackText) {
        View navigation = this.view.findViewById(R.id.navigation);

        this.navigationTitleText = titleText;
        ((TextView) navigation.findViewById(R.id.navigation_title).findViewById(R.id.title)).setText(titleText);

        View leftButton = navigation.findViewById(R.id.left_button);
        ((ImageView) leftButton.findViewById(R.id.image)).setImageResource(R.drawable.navigation_back_indicator);
        TextView leftButtonText = (TextView) leftButton.findViewById(R.id.title);
        if (navigationBackText != null && navigationBackText.length() < 6) {
            leftButtonText.setText(navigationBackText);
        } else {
            leftButtonText.setText(this.getString(R.string.navigation_back_button_label));
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                AppConfig.getInstance().getMainActivity().onBackPressed();
            }
        });

        navigation.findViewById(R.id.right_button).setVisibility(View.GONE);
    }

    public String getNavigationTitleText() {
        return navigationTitleText;
    }
}
