package jp.minodex.jcc.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jp.jcdata.tvm1.MainActivity;
import jp.minodex.jcc.application.JCCUserDefaults;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C8: the area tab lists the areas; the chosen one is stored and sent with the next loads. */
@RunWith(RobolectricTestRunner.class)
public class JCCAreaTest {

    @Test
    public void chosenAreaIsStoredAndNarrowsTheLinks() {
        MainActivity activity = JCCCategoryPagesTest.startJCC();
        click(activity, "リンク");
        assertTrue(waitForText(activity, "白浜地区の避難場所"));

        click(activity, "地域設定");
        assertTrue(waitForText(activity, "稲生沢地区"));
        click(activity, "下田地区");
        assertEquals("shimoda", JCCUserDefaults.getInstance().getJCCUserArea());

        // The link list loads again with the area: the other area's link is gone.
        click(activity, "リンク");
        assertTrue(waitForText(activity, "下田市観光協会"));
        assertNull(find(activity, "白浜地区の避難場所"));
    }
}
