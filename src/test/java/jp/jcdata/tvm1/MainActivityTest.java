/*
 * Robolectric tests that drive MainActivity as a user would, through AppTestSupport: tab taps, row
 * taps, back presses and network switches, then checks of what the visible views show. Each test
 * builds a fresh activity with start(), which starts StubServer, grants permissions and puts the
 * device at Shimoda online. The waits keep running the main looper while worker threads deliver,
 * so a screen's texts can be asserted once they appear.
 */
package jp.jcdata.tvm1;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicInteger;

import jp.minodex.core.application.AnalyticsApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The message the list tabs show while no active network is set. find compares it with the
     * whole text of each view.
     */
    private static final String OFFLINE = "ネットワークに接続されていません";

    /** The tabs' first screens, back out of a pushed screen and a modal, offline and online again. */
    @Test
    public void tabsBackModalAndNetwork() {
        MainActivity activity = start();
        // Matched by pattern, so any count from 1 upward passes and the test does not depend on
        // how many sites lie within the radius.
        assertTrue(waitFor(() -> texts(activity).stream().anyMatch(t -> t.matches("半径2km以内の避難場所 [1-9]\\d*件"))));
        selectTab(activity, 1);
        assertTrue(waitForText(activity, "避難勧告（稲生沢川流域）"));
        selectTab(activity, 3);
        assertTrue(waitForText(activity, "本日9時から下田市総合防災訓練を行います。"));
        selectTab(activity, 4);
        assertTrue(waitForText(activity, "パスワード認証"));
        selectTab(activity, 2);
        assertTrue(waitForText(activity, "北地区"));
        // The Twitter tab's post must be gone once another tab is chosen; find skips views that
        // are not VISIBLE.
        assertNull(find(activity, "本日9時から下田市総合防災訓練を行います。"));

        click(activity, "北地区");
        assertTrue(waitForText(activity, "北地区 一丁目"));
        back(activity);
        // Waits both for the pushed screen's row to go and for another area row to return, so the
        // check passes only after back has restored the list.
        assertTrue(waitFor(() -> find(activity, "北地区 一丁目") == null && find(activity, "南地区") != null));

        selectTab(activity, 0);
        click(activity.findViewById(R.id.safety_search_button));
        click(activity.findViewById(R.id.web171_button));
        // The modal is found by its fragment tag "modal". Back must remove that fragment rather
        // than leave the activity.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("modal"));
        assertNotNull(find(activity, "災害用伝言板"));
        back(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("modal"));
        assertNull(find(activity, "災害用伝言板"));

        setNetwork(false);
        // Only tabs 1 to 3 (alerts, areas, Twitter) are checked offline.
        for (int tab = 1; tab <= 3; tab++) {
            selectTab(activity, tab);
            assertTrue(waitForText(activity, OFFLINE));
        }
        setNetwork(true);
        // The Twitter tab, still selected after the loop, must replace the offline message with
        // its content once the network returns.
        assertTrue(waitFor(() -> find(activity, OFFLINE) == null && find(activity, "本日9時から下田市総合防災訓練を行います。") != null));
        selectTab(activity, 2);
        assertTrue(waitForText(activity, "北地区"));

        back(activity);
        // With no modal or pushed screen left, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** A JCC push start opens the JCC tab; the guide's fetches wait until another tab is chosen. */
    @Test
    public void pushStartOpensJccTabUntilAnotherTabIsChosen() {
        // A start intent carrying an "sid" extra is the push start under test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("sid", "event");
        MainActivity activity = start(intent);
        assertTrue(((ViewGroup) activity.findViewById(R.id.tab_bar)).getChildAt(4).isSelected());
        assertEquals("event", AnalyticsApplication.getInstance().getJccGCMIntent().getStringExtra("sid"));
        assertTrue(AnalyticsApplication.getInstance().canChangeJCCTabIndexOnPushNotification());
        // The activity holds the push intent only until another tab is chosen; selecting home
        // clears it.
        assertNotNull(activity.getGcmIntent());

        selectTab(activity, 0);
        assertNull(activity.getGcmIntent());
        assertTrue(waitFor(() -> texts(activity).stream().anyMatch(t -> t.matches("半径2km以内の避難場所 [1-9]\\d*件"))));
    }

    /** The listener given with a modal runs once, when back closes it; the next back leaves the app. */
    @Test
    public void modalCloseListenerRunsOnceOnBack() {
        MainActivity activity = start();
        AtomicInteger closed = new AtomicInteger();
        activity.presentPreferenceHome(closed::incrementAndGet);
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("modal"));
        back(activity);
        // The listener runs exactly once, on the back that closes the modal. The second back must
        // not call it again and instead finishes the activity.
        assertEquals(1, closed.get());
        assertFalse(activity.isFinishing());
        back(activity);
        assertEquals(1, closed.get());
        assertTrue(activity.isFinishing());
    }
}
