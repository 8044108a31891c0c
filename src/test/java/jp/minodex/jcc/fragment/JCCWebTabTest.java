/*
 * Robolectric test of the server web tab at pager page 4. It checks the first load of URL, that
 * the left button reloads URL after another page was shown, that the right button starts an
 * ACTION_VIEW intent for URL, and that an SSL error shows a dialog whose positive button makes the
 * handler proceed.
 */
package jp.minodex.jcc.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.SslErrorHandler;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A web tab loads its page, reloads it, opens it outside, and asks before an SSL error page. */
@RunWith(RobolectricTestRunner.class)
public class JCCWebTabTest {
    /**
     * Reload and the outside intent must both use this page, not the page last shown.
     */
    static final String URL = "http://localhost:18080/jcc/web/bousai";

    @Test
    public void webTabLoadsReloadsOpensOutsideAndAsksOnSslError() {
        MainActivity activity = JCCCategoryPagesTest.startJCC();
        click(activity, "防災情報");
        JCCWebTabFragment page = (JCCWebTabFragment) JCCTabsTest.page(activity, 4);
        assertEquals(URL, shadowOf(page.webView).getLastLoadedUrl());

        // Loading another page first proves that the left button returns to URL instead of
        // reloading whatever is shown.
        page.webView.loadUrl("http://localhost:18080/jcc/web/city");
        click(page.view.findViewById(R.id.left_button));
        assertEquals(URL, shadowOf(page.webView).getLastLoadedUrl());

        click(page.view.findViewById(R.id.right_button));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(URL, intent.getDataString());

        // A one-element array lets the anonymous handler record the call, since an inner class can
        // only capture effectively final locals.
        final boolean[] proceeded = {false};
        // The SslError argument is null; only the handler matters, and proceed is its one
        // overridden method.
        shadowOf(page.webView).getWebViewClient().onReceivedSslError(page.webView, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("SSL証明書が正しくないページです。"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the click's pending work run before proceeded is checked.
        idle();
        assertTrue(proceeded[0]);
    }
}
