package jp.minodex.jcc.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.jcc.application.JCCUserDefaults;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A category page lists its groups by order_no; a group opens its article list; back (button or key) returns. */
@RunWith(RobolectricTestRunner.class)
public class JCCCategoryPagesTest {

    /** The JCC tab with the site's password stored, once the first category's groups are shown. */
    static MainActivity startJCC() {
        JCCUserDefaults.getInstance().setJCCAuthenticatePassword("shimoda2024");
        UserDefaults.getInstance().setHelpOnFirstBoot(true);
        MainActivity activity = start();
        selectTab(activity, 4);
        assertTrue(waitForText(activity, "災害への備え"));
        return activity;
    }

    /** The visible texts of the list that shows the text. */
    static List<String> listTexts(MainActivity activity, String text) {
        View view = find(activity, text);
        while (!(view instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        return texts(view);
    }

    /** Taps the back button of the screen that shows the text, and returns its label. */
    static String tapBack(MainActivity activity, String text) {
        View view = find(activity, text);
        while (view.findViewById(R.id.left_button) == null) {
            view = (View) view.getParent();
        }
        View button = view.findViewById(R.id.left_button);
        String label = ((TextView) button.findViewById(R.id.title)).getText().toString();
        click(button);
        return label;
    }

    @Test
    public void groupsOpenArticleListsWithAndWithoutTabs() {
        MainActivity activity = startJCC();
        assertEquals(Arrays.asList("災害への備え", "市からのお知らせ", "健康・検診"), listTexts(activity, "災害への備え"));

        // Without tabs: newest first, each with its date; the category's name is the back label.
        click(activity, "市からのお知らせ");
        assertTrue(waitForText(activity, "ごみ収集日の変更"));
        assertEquals(Arrays.asList("下田港まつりの交通規制", "2024/08/09", "ごみ収集日の変更", "2024/04/02", "市役所窓口の時間延長", "2023/12/25"),
                listTexts(activity, "ごみ収集日の変更"));
        assertEquals("お知らせ", tapBack(activity, "ごみ収集日の変更"));
        assertTrue(waitForText(activity, "災害への備え"));
        // The device's back key goes back within the page too.
        click(activity, "市からのお知らせ");
        assertTrue(waitForText(activity, "ごみ収集日の変更"));
        back(activity);
        assertTrue(waitForText(activity, "災害への備え"));
        assertTrue(!activity.isFinishing());

        // With tabs: under the tab categories, heaviest first (weights 20, 10, 5).
        click(activity, "災害への備え");
        assertTrue(waitForText(activity, "台風への備え"));
        // (Of the list, what fits on the screen.)
        List<String> expected = Arrays.asList("風水害", "台風への備え", "2024/08/20", "大雨時の土砂災害に注意", "2024/06/15",
                "避難所", "避難所の開設状況", "2024/08/21", "地震・津波", "津波避難訓練のお知らせ", "2024/03/11");
        List<String> shown = listTexts(activity, "台風への備え");
        assertTrue(shown.size() >= 6);
        assertEquals(expected.subList(0, shown.size()), shown);
    }
}
