package jp.minodex.jcc.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;
import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.jcc.application.JCCUserDefaults;
import jp.minodex.jcc.view.JCCPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A push start opens the pushed category's tab and shows the pushed emergency. */
@RunWith(RobolectricTestRunner.class)
public class JCCPushTest {

    @Test
    public void pushOpensCategoryTabAndShowsItsEmergency() {
        JCCUserDefaults.getInstance().setJCCAuthenticatePassword("shimoda2024");
        UserDefaults.getInstance().setHelpOnFirstBoot(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("sid", "CALENDAR").putExtra("eid", "1");
        MainActivity activity = start(intent);

        String text = "下田市全域に避難指示が出ています。高台へ避難してください。";
        assertTrue(waitForText(activity, text));
        assertEquals(2, ((JCCPager) activity.findViewById(R.id.pager)).getCurrentItem());

        click(activity.findViewById(R.id.close_button));
        assertNull(find(activity, text));
    }

    /**
     * Starts from a push with the given extras (key, value, ...), the password stored, and runs the main looper one
     * task at a time until the JCC tabs are set, so that what the push then starts has not come back yet.
     */
    static MainActivity startFromPush(String... extras) throws InterruptedException {
        JCCUserDefaults.getInstance().setJCCAuthenticatePassword("shimoda2024");
        UserDefaults.getInstance().setHelpOnFirstBoot(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        MainActivity activity = start(intent);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (pager(activity) == null || pager(activity).getAdapter() == null) {
            assertTrue(System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
        }
        return activity;
    }

    static JCCPager pager(MainActivity activity) {
        return (JCCPager) activity.findViewById(R.id.pager);
    }

    @Test
    public void pushOpensCategoryTabBehindAWebTabPlacedFirst() throws InterruptedException {
        // The chosen area has a web tab at the first place, before the category tabs.
        JCCUserDefaults.getInstance().setJCCUserArea("inozawa");
        MainActivity activity = startFromPush("sid", "CALENDAR");
        assertEquals("稲生沢の防災", JCCTabsTest.page(activity, 0).getTitle());
        assertEquals("行事予定", JCCTabsTest.page(activity, pager(activity).getCurrentItem()).getTitle());
    }

    @Test
    public void pushOfAnUnlistedCategoryStaysOnTheFirstTab() throws InterruptedException {
        MainActivity activity = startFromPush("sid", "closed");
        assertEquals(0, pager(activity).getCurrentItem());
    }

    @Test
    public void emergencyArrivingAfterTheAppClosedIsDropped() throws InterruptedException {
        MainActivity activity = startFromPush("eid", "2");
        // The JCC tab's own indicator (its last view) is hidden once the emergency list has come back.
        View indicator = ((ViewGroup) pager(activity).getParent().getParent()).getChildAt(2);

        // The user leaves the app before the list has arrived.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        assertTrue(waitFor(() -> indicator.getVisibility() == View.GONE));
    }
}
