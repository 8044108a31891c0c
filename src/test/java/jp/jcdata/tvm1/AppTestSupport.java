package jp.jcdata.tvm1;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.minodex.stub.StubServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Shared test steps: start the app at Shimoda against the stand-in server, and act on it as a user. */
public final class AppTestSupport {
    public static final double LATITUDE = 34.6796;
    public static final double LONGITUDE = 138.9453;

    private AppTestSupport() {
    }

    /** Starts the stand-in server, grants the permissions, puts the device at Shimoda online, builds MainActivity. */
    public static MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The same, with the given start intent (e.g. one carrying push extras). */
    public static MainActivity start(Intent intent) {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        idle(); // an earlier test's late results (e.g. its map's location report) run out before the device is put at Shimoda
        setLocation(LATITUDE, LONGITUDE);
        setNetworkInfo(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Puts a GPS and a network fix at the point (last known location, and to every listener). */
    public static void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
        idle();
    }

    /** Turns the network off or on and sends the connectivity broadcast. */
    public static void setNetwork(boolean connected) {
        setNetworkInfo(connected);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static void setNetworkInfo(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Taps the tab at the index (0 home, 1 alerts, 2 areas, 3 Twitter, 4 JCC). */
    public static void selectTab(MainActivity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.tab_bar)).getChildAt(index).performClick();
        idle();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for postDelayed work. */
    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper while worker threads finish, until the condition holds or about 10 s passed. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Waits until a visible view of the activity shows the text. */
    public static boolean waitForText(Activity activity, String text) {
        return waitFor(() -> find(activity, text) != null);
    }

    /** The non-empty texts of the visible TextViews under the view, in tree order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts, null);
        return texts;
    }

    /** The visible texts of the whole activity window. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The first visible view of the activity whose text equals the given one, or null. */
    public static View find(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), null, found);
        for (View view : found) {
            if (text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (texts != null) {
                texts.add(((TextView) view).getText().toString());
            }
            if (views != null) {
                views.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, views);
            }
        }
    }

    /** Taps the visible view showing the text: the view itself, its clickable ancestor, or its list row. */
    public static void click(Activity activity, String text) {
        View view = find(activity, text);
        if (view == null) {
            throw new AssertionError("no visible \"" + text + "\" in " + texts(activity));
        }
        click(view);
    }

    /** Taps the view as a finger would: the nearest clickable ancestor or list row takes the tap. */
    public static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        idle();
    }

    /** Presses the device's back key. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        idle();
    }
}
