package jp.minodex.jcc.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.jcc.adapter.JCCPageAdapter;
import jp.minodex.jcc.view.JCCPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JCC tab's pages in order (web tabs at their order_key), the strip selects, a reconnect reloads. */
@RunWith(RobolectricTestRunner.class)
public class JCCTabsTest {

    /** The pager's page at the index. */
    static JCCBaseFragment page(MainActivity activity, int index) {
        JCCPager pager = (JCCPager) activity.findViewById(R.id.pager);
        return (JCCBaseFragment) ((JCCPageAdapter) pager.getAdapter()).getItem(index);
    }

    @Test
    public void pagesInOrderStripSelectsAndReconnectReloads() {
        MainActivity activity = JCCCategoryPagesTest.startJCC();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(Arrays.asList("お知らせ", "イベント", "行事予定", "観光案内", "防災情報", "リンク", "下田市", "地域設定"), texts(strip));

        JCCPager pager = (JCCPager) activity.findViewById(R.id.pager);
        click(strip.getChildAt(4));
        assertEquals(4, pager.getCurrentItem());
        assertTrue(strip.getChildAt(4).isSelected());
        // The icon with a link is a web tab without navigation; a server web tab has one.
        assertEquals(View.GONE, page(activity, 3).view.findViewById(R.id.navigation).getVisibility());
        assertEquals(View.VISIBLE, page(activity, 4).view.findViewById(R.id.navigation).getVisibility());

        click(activity, "リンク");
        assertEquals(5, pager.getCurrentItem());
        assertTrue(waitForText(activity, "下田市観光協会"));

        View firstTab = strip.getChildAt(0);
        setNetwork(false);
        setNetwork(true);
        assertTrue(waitFor(() -> strip.getChildAt(0) != firstTab));
        assertEquals("お知らせ", texts(strip).get(0));
    }
}
