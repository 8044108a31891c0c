package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static jp.minodex.guide.fragment.HomeMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.application.UserDefaults;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

/** AR mode from the enlarged map: camera, compass, indicators, home arrow, information, home and map buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeArTest {

    private MainActivity activity;
    private Sensor rotation;

    @Test
    public void arShowsCompassIndicatorsAndReturnsToTheMap() throws Exception {
        activity = start();
        HomeFragment home = home(activity);
        assertTrue(waitForLoaded(home));
        tapMap(home);

        // Without a heading sensor the alert shows and the map stays.
        click(activity.findViewById(R.id.map_button_ar));
        click(activity, "OK");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_container).getVisibility());

        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        // The compass restarts its 210 ms turns every frame; frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        UserDefaults.getInstance().setHomeLatitude(34.69);
        UserDefaults.getInstance().setHomeLongitude(138.95);
        tap(activity.findViewById(R.id.map_button_ar));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("camera"));

        // Lying flat: the compass, with the distance to home (1.2 km).
        turn(30, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ar_compass_container).getVisibility());
        assertEquals("1.2", text(R.id.ar_compass_distance_text_description));
        assertEquals("自宅", text(R.id.ar_information_title));
        assertEquals("距離 1.2km", text(R.id.ar_information_description));
        // The map shows the home arrow (bearing about 21 degrees) and the heading indicator.
        List<Marker> markers = markers(home.getMapView().getMap());
        assertTrue(markers.stream().anyMatch(m -> icon(m).equals("map_ar_indicator") && m.getRotation() == 30));
        assertTrue(markers.stream().anyMatch(m -> icon(m).equals("map_ar_home") && Math.abs(m.getRotation() - 21) < 3));

        // Held up: the camera view, where the label of east moves across the screen with the heading.
        turn(90, -60);
        assertEquals(View.GONE, activity.findViewById(R.id.ar_compass_container).getVisibility());
        View east = find(activity, "東");
        View subviews = activity.findViewById(R.id.ar_subview_container);
        float centre = ((View) east.getParent()).getX() + ((View) east.getParent()).getWidth() / 2f;
        assertEquals(subviews.getWidth() / 2f, centre, 2);
        turn(95, -60);
        assertTrue(((View) east.getParent()).getX() + ((View) east.getParent()).getWidth() / 2f < centre - 20);

        // A selected shelter: its title, elevation and distance.
        Marker shelter = home.getMapView().getMarkers().get(0).first;
        home.getMapView().getMap().performMarkerClick(shelter);
        turn(95, -60);
        assertEquals(shelter.getTitle(), text(R.id.ar_information_title));
        assertTrue(text(R.id.ar_information_description).matches("標高 [0-9.]+m 距離 [0-9.]+k?m"));

        // Home button: the home preference modal; once it closes, AR goes on without a home.
        tap(activity.findViewById(R.id.map_button_home));
        assertEquals(View.GONE, activity.findViewById(R.id.preference_radius_section).getVisibility());
        tap(find(activity, "自宅を設定しない"));
        tap(activity.getSupportFragmentManager().findFragmentByTag("modal").getView().findViewById(R.id.left_button));
        turn(95, -60);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("camera"));
        assertEquals(activity.getString(R.string.ar_information_default_description), text(R.id.ar_information_title));

        tap(activity.findViewById(R.id.map_button_map));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ar_view_container).getVisibility());
    }

    /** Reports the device at the heading (degrees) and pitch (degrees, negative = held up), then lets frames pass. */
    private void turn(double heading, double pitch) {
        // Rotation vector of Rz(-heading) * Rx(-pitch), as quaternion x, y, z, w.
        double z = Math.toRadians(-heading) / 2;
        double x = Math.toRadians(-pitch) / 2;
        float[] values = {(float) (Math.cos(z) * Math.sin(x)), (float) (Math.sin(z) * Math.sin(x)),
                (float) (Math.sin(z) * Math.cos(x)), (float) (Math.cos(z) * Math.cos(x))};
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(values).build());
        frames(3);
    }

    /** A tap; the paused frames (layout passes included) then run for a while. */
    private static void tap(View view) {
        click(view);
        frames(2);
    }

    /** The 210 ms render frames, with time for their worker threads. */
    private static void frames(int count) {
        for (int i = 0; i < count * 3; i++) {
            idleFor(Duration.ofMillis(70));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String icon(Marker marker) {
        return activity.getResources().getResourceEntryName(marker.getIconResourceId());
    }

    /** Every marker of the map, the AR ones included (the stand-in keeps them in a package field). */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) throws Exception {
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<Marker>) field.get(map);
    }
}
