package jp.minodex.jcc.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.jcc.application.JCCUserDefaults;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The area tab lists the areas; the chosen one is stored and sent with the next loads. */
@RunWith(RobolectricTestRunner.class)
public class JCCAreaTest {

    @Test
    public void chosenAreaIsStoredAndNarrowsTheLinks() {
        // The password typed on the first start: no web tabs yet, so リンク sits beside 地域設定 and stays resumed.
        UserDefaults.getInstance().setHelpOnFirstBoot(true);
        MainActivity activity = start();
        selectTab(activity, 4);
        assertTrue(waitForText(activity, "パスワード認証"));
        ((EditText) activity.findViewById(R.id.password)).setText("shimoda2024");
        click(activity.findViewById(R.id.execute));
        assertTrue(waitForText(activity, "地域設定"));
        click(activity, "リンク");
        assertTrue(waitForText(activity, "白浜地区の避難場所"));

        click(activity, "地域設定");
        assertTrue(waitForText(activity, "稲生沢地区"));
        click(activity, "下田地区");
        assertEquals("shimoda", JCCUserDefaults.getInstance().getJCCUserArea());

        // The link list loads again with the area when shown: the other area's link is gone.
        click(activity, "リンク");
        assertTrue(waitFor(() -> find(activity, "白浜地区の避難場所") == null));
        assertNotNull(find(activity, "下田市観光協会"));

        click(activity, "地域設定");
        click(activity, "白浜地区");
        click(activity, "リンク");
        assertTrue(waitForText(activity, "白浜地区の避難場所"));
    }
}
