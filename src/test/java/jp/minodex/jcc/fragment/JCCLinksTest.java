/*
 * Robolectric test of the JCC link tab. It opens the tab and taps a link, then checks through the
 * container's child fragment manager that the list was replaced by a browser fragment loading the
 * link's URL. The browser's left button first goes back once in the WebView history and then
 * returns to the list, which it also does while the WebView has no original URL. The same screen
 * shown as a modal removes its "modal" fragment. webView finds the WebView inside each fragment's
 * view tree.
 */
package jp.minodex.jcc.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The link tab lists the links; a link opens the browser, whose back steps through its history. */
@RunWith(RobolectricTestRunner.class)
public class JCCLinksTest {

    /** The first WebView under the view. */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth-first search: the loop runs only for a ViewGroup, and the first child subtree
        // holding a WebView wins, so a leaf that is not a WebView gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void linkOpensBrowserWhoseBackStepsBackToTheList() {
        MainActivity activity = JCCCategoryPagesTest.startJCC();
        click(activity, "リンク");
        assertTrue(waitForText(activity, "白浜地区の避難場所"));
        // Page 5 is the link tab, sixth in the strip order that JCCTabsTest checks.
        JCCLinkContainer container = (JCCLinkContainer) JCCTabsTest.page(activity, 5);

        click(activity, "下田市観光協会");
        Fragment browser = container.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
        assertTrue(browser instanceof JCCBrowserFragment);
        WebView webView = webView(browser.getView());
        assertEquals("http://localhost:18080/jcc/web/kankokyokai", shadowOf(webView).getLastLoadedUrl());

        // The user follows the page's link.
        shadowOf(webView).pushEntryToHistory("http://localhost:18080/jcc/web/kankokyokai");
        // Two pushed entries give the shadow a history to go back through, so the first back click
        // calls goBack once and the browser stays.
        shadowOf(webView).pushEntryToHistory("http://localhost:18080/jcc/web/kanko-beach");
        View back = browser.getView().findViewById(R.id.left_button);
        click(back);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(container.getChildFragmentManager().findFragmentById(R.id.container_framelayout) instanceof JCCBrowserFragment);
        click(back);
        assertTrue(container.getChildFragmentManager().findFragmentById(R.id.container_framelayout) instanceof JCCLinkListFragment);

        // Back before the page has started loading, while the WebView has no original URL yet.
        assertTrue(waitForText(activity, "下田市観光協会"));
        click(activity, "下田市観光協会");
        browser = container.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
        // Clearing the shadow's originalUrl by reflection imitates a WebView that has not started
        // loading, and the back button must still return to the list.
        ReflectionHelpers.setField(shadowOf(webView(browser.getView())), "originalUrl", null);
        click(browser.getView().findViewById(R.id.left_button));
        assertTrue(container.getChildFragmentManager().findFragmentById(R.id.container_framelayout) instanceof JCCLinkListFragment);

        // The same screen as a modal closes itself.
        activity.presentModalWeb("http://localhost:18080/jcc/web/city", "下田市");
        // idle runs pending main-looper work first, so the modal fragment can be found by its tag.
        idle();
        Fragment modal = activity.getSupportFragmentManager().findFragmentByTag("modal");
        assertEquals("http://localhost:18080/jcc/web/city", shadowOf(webView(modal.getView())).getLastLoadedUrl());
        click(modal.getView().findViewById(R.id.left_button));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("modal"));
    }
}
