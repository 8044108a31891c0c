/*
 * Base for the JCC screens, supplying shared state and helpers. These are a root view field set by
 * subclasses, Icepick-saved title and navigation texts, a loading indicator toggle, offline
 * overlay handling and a hidden logout gesture. Each resume attaches a click listener to the root
 * view; four taps open a logout confirmation overlay on the activity's content frame, but only
 * while a stored password exists. Confirming removes the password and toasts the outcome, and
 * pausing removes any overlay still shown. The helpers all work on the view field, logging or
 * doing nothing while it is null.
 */
package jp.minodex.jcc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import icepick.Icepick;
import icepick.Icicle;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.view.ActivityIndicatorView;
import jp.minodex.jcc.application.JCCUserDefaults;
import jp.jcdata.tvm1.R;

public class JCCBaseFragment extends Fragment {
  public View view;
  public FrameLayout offline = null;
  public FrameLayout failedReverseGeocoding = null;
  private LinearLayout alert = null;

  /**
   * Persists across resumes, so taps before and after a pause add up; reset to 0 after each fourth
   * tap.
   */
  private int tapCounter = 0;

  private static String SAVED_TITLE_KEY = "SAVED_TITLE_KEY";
  @Icicle
  public String title;
  @Icicle
  public String navigationTitleText;
  @Icicle
  public String navigationBackText;

  public static JCCBaseFragment newInstance() {
    JCCBaseFragment fragment = new JCCBaseFragment();

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Icepick.restoreInstanceState(this, savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();

    if (this.view != null) {
      this.view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          tapCounter++;

          // Taps count 1, 2, 3; the fourth reaches 4, tries to show the alert and resets to 0.
          if (tapCounter >= 4) {
            presentLogoutAlert();

            tapCounter = 0;
          }
        }
      });
    }
  }

  private void presentLogoutAlert() {
    // Without a stored password the gesture shows nothing, though the counter still resets.
    if (JCCUserDefaults.getInstance().getJCCAuthenticatePassword() != null) {
      this.alert = (LinearLayout)this.getActivity().getLayoutInflater().inflate(R.layout.jcc_logout_alert, null);

      Button okButton = (Button)this.alert.findViewById(R.id.ok_button);
      okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          logout();
        }
      });

      Button cancelButton = (Button)this.alert.findViewById(R.id.cancel_button);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          hideAlert();
        }
      });

      FrameLayout masterLayout = (FrameLayout)this.getActivity().findViewById(android.R.id.content);
      // Added to the activity's content frame so the alert covers the whole screen, not just this
      // fragment's view.
      masterLayout.addView(this.alert);
    }
  }

  private void logout() {
    this.hideAlert();

    // Defaults to the failure message and switches to success only when the removal returns true.
    String message = this.getString(R.string.jcc_did_logout_fail);
    if (JCCUserDefaults.getInstance().removeJCCAuthenticatePassword()) {
      message = this.getString(R.string.jcc_did_logout_succeed);
    }

    Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
  }

  private void hideAlert() {
    if (this.alert != null) {
      FrameLayout masterLayout = (FrameLayout)this.getActivity().findViewById(android.R.id.content);
      masterLayout.removeView(this.alert);

      // Cleared so later calls, such as the one in onPause after Cancel, do nothing.
      this.alert = null;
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

    // Removes any alert still shown so it does not stay on the activity after this fragment
    // leaves.
    this.hideAlert();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  public void presentIndicator() {
    // The indicator is looked up on each call; a null view is logged and a layout without an
    // indicator is ignored.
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

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setupOffline() {
    // Only a FrameLayout root gets the overlay; other roots are left unchanged.
    if (this.view instanceof FrameLayout) {
      this.offline = (FrameLayout) this.getActivity().getLayoutInflater().inflate(R.layout.core_fragment_offline, null);

      ((FrameLayout) this.view).addView(this.offline);
    }
  }

  public void setupOnline() {
    // Removes the offline and reverse-geocoding overlays, then calls onResume directly so the
    // subclass reloads its content.
    if (this.view instanceof FrameLayout) {
      if (this.offline != null) {
        ((FrameLayout) this.view).removeView(this.offline);
      }

      this.removeFailedReverseGeocodingIfNeeded();

      this.onResume();
    }
  }

  public void removeFailedReverseGeocodingIfNeeded() {
    if (this.failedReverseGeocoding != null) {
      ((FrameLayout) this.view).removeView(this.failedReverseGeocoding);
    }
  }

  public String getNavigationTitleText() {
    return navigationTitleText;
  }
}
