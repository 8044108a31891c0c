package jp.jcdata.tvm1;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AnalyticsApplication;
import jp.minodex.core.application.AppConfig;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.container.TabContainerFragment;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.guide.fragment.CommonsFragment;
import jp.minodex.guide.fragment.GeographyFragment;
import jp.minodex.guide.fragment.HomeFragment;
import jp.minodex.guide.fragment.PreferenceFragment;
import jp.minodex.guide.fragment.SafetyEnrollFragment;
import jp.minodex.guide.fragment.SafetySearchFragment;
import jp.minodex.guide.fragment.TwitterFragment;
import jp.minodex.jcc.container.JCCContainerFragment;
import jp.minodex.jcc.fragment.JCCBrowserFragment;
import jp.minodex.jcc.fragment.JCCContainer;

/**
 * The app's only activity: a bottom tab bar over the tab containers (guide home, alerts, shelter
 * areas, Twitter, JCC) and a container for modal screens above both. A tab's container is made
 * when the tab is first selected and then kept; selecting a tab hides the others.
 */
public class MainActivity extends FragmentActivity {
    /** Root fragments of the guide tabs, in tab bar order. The tab after them is JCC. */
    private static final Class<?>[] GUIDE_TAB_ROOTS = {HomeFragment.class, CommonsFragment.class, GeographyFragment.class, TwitterFragment.class};
    private static final int TAB_JCC = 4;
    private static final String MODAL_TAG = "modal";
    private static final int PERMISSIONS_REQUEST_CODE = 1;

    /** True while the location/camera permission request is on screen. */
    public boolean isShowingRuntimePermissionAlert = false;

    private ViewGroup tabBar;
    private int currentTab = -1;
    private Intent gcmIntent;
    private OnModalCloseListener onModalCloseListener;
    private boolean isNetworkConnected;
    private final Handler handler = new Handler();

    /** Tells every tab container when the network comes or goes. */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = isNetworkConnected();
            if (connected == isNetworkConnected) {
                return;
            }
            isNetworkConnected = connected;
            for (int i = 0; i <= TAB_JCC; i++) {
                BaseContainerFragment container = getTabContainer(i);
                if (container != null) {
                    container.sendNetworkConnectivityChangedFlagToFirstFragment(connected);
                }
            }
        }
    };

    /** Runs when the modal screen it was given with closes. */
    public interface OnModalCloseListener {
        void onModalClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.getInstance().setMainActivity(this);
        setContentView(R.layout.main_activity);

        tabBar = (ViewGroup) findViewById(R.id.tab_bar);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            final int index = i;
            tabBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(index);
                }
            });
        }

        isNetworkConnected = isNetworkConnected();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        requestPermissionsIfNeeded();

        // A start from a JCC push opens the JCC tab, which then jumps to the pushed page.
        Bundle extras = getIntent().getExtras();
        if (extras != null && (extras.containsKey(getString(R.string.gcm_key_for_sid))
                || extras.containsKey(getString(R.string.gcm_key_for_tid)) || extras.containsKey(getString(R.string.gcm_key_for_eid)))) {
            gcmIntent = getIntent();
            AnalyticsApplication.getInstance().setJccGCMIntent(gcmIntent);
            AnalyticsApplication.getInstance().setCanChangeJCCTabIndexOnPushNotification(true);
            selectTab(TAB_JCC);
        } else {
            selectTab(0);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    private void requestPermissionsIfNeeded() {
        List<String> permissions = new ArrayList<String>();
        for (String permission : new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (!permissions.isEmpty()) {
            isShowingRuntimePermissionAlert = true;
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            isShowingRuntimePermissionAlert = false;
        }
    }

    private BaseContainerFragment getTabContainer(int index) {
        return (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag("tab" + index);
    }

    private void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(getTabContainer(currentTab));
        }
        BaseContainerFragment container = getTabContainer(index);
        boolean isNew = container == null;
        if (isNew) {
            if (index == TAB_JCC) {
                container = new JCCContainerFragment();
            } else {
                container = new TabContainerFragment();
                Bundle arguments = new Bundle();
                arguments.putString("root", GUIDE_TAB_ROOTS[index].getName());
                container.setArguments(arguments);
            }
            transaction.add(R.id.tab_content, container, "tab" + index);
        } else {
            transaction.show(container);
        }
        transaction.commit();

        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
        currentTab = index;

        // The push has been shown once another tab is chosen.
        if (index != TAB_JCC) {
            gcmIntent = null;
        }
        // The JCC container pushes its page when it is created; loading starts after that.
        if (isNew && index == TAB_JCC) {
            final JCCContainerFragment jccContainer = (JCCContainerFragment) container;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    jccContainer.start();
                }
            });
        }
    }

    /** Shows the tab bar. */
    public void presentTab() {
        tabBar.setVisibility(View.VISIBLE);
    }

    /** Hides the tab bar (the enlarged map uses the whole screen). */
    public void hideTab() {
        tabBar.setVisibility(View.GONE);
    }

    /** Closes an open modal screen, else goes back in the current tab, else leaves the app. */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment modal = fragmentManager.findFragmentByTag(MODAL_TAG);
        if (modal != null) {
            // A safety map opened from the modal closes with it.
            FragmentTransaction transaction = fragmentManager.beginTransaction().remove(modal);
            Fragment safetyMap = fragmentManager.findFragmentByTag("safety_map");
            if (safetyMap != null) {
                transaction.remove(safetyMap);
            }
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();

            OnModalCloseListener listener = onModalCloseListener;
            onModalCloseListener = null;
            if (listener != null) {
                listener.onModalClose();
            }
            return;
        }
        BaseContainerFragment container = getTabContainer(currentTab);
        if (container == null) {
            super.onBackPressed();
            return;
        }
        // On the JCC tab the shown page of the pager keeps its own stack of opened screens.
        for (Fragment page : container.getChildFragmentManager().getFragments()) {
            if (page instanceof JCCContainer && page.getUserVisibleHint() && page.getChildFragmentManager().getBackStackEntryCount() > 0) {
                ((JCCContainer<?>) page).popFragment();
                return;
            }
        }
        if (!container.popFragment()) {
            super.onBackPressed();
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** The JCC push intent the app was started with, until another tab is chosen; else null. */
    public Intent getGcmIntent() {
        return gcmIntent;
    }

    private void presentModal(Fragment fragment, OnModalCloseListener listener) {
        onModalCloseListener = listener;
        getSupportFragmentManager().beginTransaction().add(R.id.modal_container, fragment, MODAL_TAG).commit();
    }

    /** A web page over everything; its back button closes it. */
    public void presentModalWeb(String urlString, String title) {
        Bundle arguments = new Bundle();
        arguments.putString("url_string", urlString);
        arguments.putString("navigation_title_text", title);
        JCCBrowserFragment fragment = new JCCBrowserFragment();
        fragment.setArguments(arguments);
        presentModal(fragment, null);
    }

    public void presentSafetySearch() {
        presentModal(new SafetySearchFragment(), null);
    }

    public void presentSafetyEnroll(boolean isModal, String sectionName, Place place) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("is_modal", isModal);
        arguments.putString("section_name", sectionName);
        arguments.putParcelable("place", place);
        SafetyEnrollFragment fragment = new SafetyEnrollFragment();
        fragment.setArguments(arguments);
        presentModal(fragment, null);
    }

    /** The home setting alone, as a modal; the listener runs when it closes. */
    public void presentPreferenceHome(OnModalCloseListener listener) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("home_only", true);
        PreferenceFragment fragment = new PreferenceFragment();
        fragment.setArguments(arguments);
        presentModal(fragment, listener);
    }
}
