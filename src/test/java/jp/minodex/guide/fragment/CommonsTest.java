/*
 * Robolectric tests of the alerts tab at Shimoda: the category index, an alert's detail, the
 * history lists and the other municipalities' warnings. Each test opens the tab through
 * openAlerts. It then finds rows by their exact visible text and taps through tap, which climbs to
 * the first ancestor holding a click listener. The h1600dp qualifier gives a tall screen, so more
 * rows are laid out at once to be found and counted.
 */
package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The alerts tab at Shimoda, its details, past alerts and other municipalities. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CommonsTest {

    /**
     * The texts of the history row and of the row an empty category shows, compared as whole
     * texts.
     */
    static final String HISTORY = "過去の情報を見る";
    static final String NO_DATA = "現在、発表されている情報はありません";

    /**
     * Returns only after a known alert is visible, so callers work on a loaded index.
     */
    private MainActivity openAlerts() {
        MainActivity activity = start();
        selectTab(activity, 1);
        assertTrue(waitForText(activity, "避難勧告（稲生沢川流域）"));
        return activity;
    }

    @Test
    public void indexShowsTheCategoriesOfEachTabAndTheGeocodingFailure() {
        MainActivity activity = openAlerts();
        List<String> texts = texts(activity);
        // About L-alert, then each category: its alerts by level, or the no-data row, then its history row.
        int first = texts.indexOf("避難勧告（稲生沢川流域）");
        assertTrue(texts.indexOf("Lアラートについて") < first);
        // Positions in the visible-text list: the second alert comes two texts after the first,
        // and the history row four after it.
        assertEquals(first + 2, texts.indexOf("避難準備・高齢者等避難開始（大賀茂地区）"));
        assertEquals(HISTORY, texts.get(first + 4));
        // Four history rows but only one no-data row: four categories on the index, one of them
        // empty.
        assertEquals(4, count(activity, HISTORY));
        assertEquals(1, count(activity, NO_DATA));
        // This weather warning is not on the index; it appears only after its category is chosen.
        assertNull(find(activity, "大雨警報（土砂災害、浸水害）"));

        // Choosing a category hides the L-alert row and the other categories, leaving that
        // category's single history row.
        click(activity, "気象警報・注意報");
        assertNull(find(activity, "Lアラートについて"));
        assertNotNull(find(activity, "大雨警報（土砂災害、浸水害）"));
        assertNotNull(find(activity, "他の市町村の警報・注意報を見る"));
        assertEquals(1, count(activity, HISTORY));

        // A place no municipality covers: the next location update shows the failure row.
        setLocation(33.5, 138.0);
        // Moves the main looper's clock past 1.1 s so that delayed work posted after the location
        // change can run.
        idleFor(Duration.ofMillis(1100));
        assertTrue(waitFor(() -> texts(activity).stream().anyMatch(t -> t.startsWith("現在地の地域を特定できませんでした"))));
    }

    @Test
    public void alertRowOpensItsDetail() {
        MainActivity activity = openAlerts();
        // Index 0 is the alert's first visible occurrence on the index.
        tap(activity, "避難勧告（稲生沢川流域）", 0);
        assertNotNull(find(activity, "下田市 避難勧告・避難指示"));
        assertNotNull(find(activity, "2025年9月8日 6時10分 発表 避難勧告（稲生沢川流域）"));
        assertTrue(texts(activity).contains("大雨により稲生沢川の水位が上昇しています。対象地区（河内、本郷、西本郷）の方は直ちに指定避難所へ避難してください。"));
        // The index's title is the back label.
        assertNotNull(find(activity, "防災情報"));
    }

    @Test
    public void historyRowOpensPastAlertsOrTheNoDataRow() {
        MainActivity activity = openAlerts();
        tap(activity, HISTORY, 0);
        assertTrue(waitForText(activity, "避難指示（緊急）（武ガ浜地区）"));
        assertEquals(1, PlaceMapTest.viewsAfterResume(activity, R.id.list_layout));
        List<String> texts = texts(activity);
        // The history list shows the current alert first and then the older ones, in the order
        // these indexes check.
        assertTrue(texts.indexOf("避難勧告（稲生沢川流域）") < texts.indexOf("避難指示（緊急）（武ガ浜地区）"));
        assertTrue(texts.indexOf("避難指示（緊急）（武ガ浜地区）") < texts.indexOf("避難勧告（市内全域）"));

        tap(activity, "避難指示（緊急）（武ガ浜地区）", 0);
        assertNotNull(find(activity, "2024年8月30日 14時20分 発表 避難指示（緊急）（武ガ浜地区）"));

        // Two backs: from the detail to the history list, then to the index.
        back(activity);
        back(activity);
        assertTrue(waitForText(activity, "避難勧告（稲生沢川流域）"));
        // 被害情報 has no alert at all.
        tap(activity, HISTORY, 3);
        // The empty category's history list shows only the no-data row.
        assertTrue(waitForText(activity, NO_DATA));
    }

    @Test
    public void otherRowListsTheOtherMunicipalitiesWarnings() {
        MainActivity activity = openAlerts();
        click(activity, "気象警報・注意報");
        tap(activity, "他の市町村の警報・注意報を見る", 0);
        assertTrue(waitForText(activity, "土砂災害警戒情報"));
        assertNotNull(find(activity, "大雨警報（土砂災害）"));
        // Neither the own town's nor another prefecture's.
        assertNull(find(activity, "大雨警報（土砂災害、浸水害）"));
        // This warning must not be among the other municipalities' warnings.
        assertNull(find(activity, "暴風警報"));

        tap(activity, "土砂災害警戒情報", 0);
        // A row of the other list opens a detail titled with that town's name.
        assertNotNull(find(activity, "南伊豆町 気象特別警報・警報・注意報"));
    }

    /** Taps the nth visible view showing the text, as its row or button takes it. */
    static void tap(MainActivity activity, String text, int nth) {
        // Needs at least nth + 1 visible matches, and one of the match's ancestors must have an
        // OnClickListener for the climb to stop on.
        View view = all(activity.getWindow().getDecorView(), text, new ArrayList<>()).get(nth);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /**
     * Counts the visible views whose text equals the given one exactly.
     */
    static int count(MainActivity activity, String text) {
        return all(activity.getWindow().getDecorView(), text, new ArrayList<>()).size();
    }

    /**
     * Searches depth-first in tree order and skips whole subtrees that are not VISIBLE. Unlike
     * AppTestSupport's search, it keeps every exact match, not only the first.
     */
    private static List<View> all(View view, String text, List<View> found) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    all(((ViewGroup) view).getChildAt(i), text, found);
                }
            }
        }
        return found;
    }
}
