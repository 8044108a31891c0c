package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static jp.minodex.guide.fragment.HomeMapTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.json.commons.Commons;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home feed rows show Shimoda's current alerts, rotate through them, and a tap opens the alert. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Test
    public void feedRowsRotateAndOpenTheirAlert() {
        MainActivity activity = start();
        View regional = activity.findViewById(R.id.regional_info_view);
        TextView regionalText = regional.findViewById(R.id.text);
        TextView disasterText = activity.findViewById(R.id.disaster_info_view).findViewById(R.id.text);
        // The first row rotates through the current L-alerts, the second through the weather warnings.
        // Until the feed has arrived the rows may show the no-data text.
        List<String> alerts = Arrays.asList("避難勧告（稲生沢川流域）", "避難準備・高齢者等避難開始（大賀茂地区）", "避難所開設（下田小学校ほか3か所）", "災害対策本部設置");
        List<String> weather = Arrays.asList("大雨警報（土砂災害、浸水害）", "波浪注意報");
        assertTrue(regionalText.getText().toString(), waitFor(() -> alerts.contains(regionalText.getText().toString())
                && weather.contains(disasterText.getText().toString())));
        String first = regionalText.getText().toString();
        assertTrue(passing(() -> !regionalText.getText().toString().equals(first)));
        assertTrue(alerts.contains(regionalText.getText().toString()));

        String shown = regionalText.getText().toString();
        click(regional.findViewById(R.id.content_view));
        Fragment detail = (Fragment) top(activity);
        assertTrue(detail instanceof CommonsDetailFragment);
        assertEquals(shown, ((Commons) detail.getArguments().getParcelable("commons")).getPn_title());
    }

    /** Lets the looper clock and real time run (fades and the feed's timer) until the condition holds. */
    static boolean passing(java.util.function.BooleanSupplier condition) {
        return waitFor(() -> {
            idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
