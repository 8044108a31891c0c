/*
 * Opens the Twitter tab (index 3) and checks the tweet list: newest first, and no tweet from
 * another account. Tapping a tweet must load its status URL in the WebView of the web layout. The
 * back button must restore the list, and with the network off the newest tweet must no longer be
 * shown while the Twitter title stays.
 */
package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Twitter tab lists the account's tweets and opens a tweet's link in the browser. */
@RunWith(RobolectricTestRunner.class)
public class TwitterListTest {

    static final String NEWEST = "大雨注意報が発表されました。河川に近づかないでください。";
    static final String OLDEST = "本日9時から下田市総合防災訓練を行います。";

    @Test
    public void tweetsNewestFirstOpenTheirLinkAndGoOffline() {
        MainActivity activity = start();
        selectTab(activity, 3);
        // The oldest tweet is waited for, so the whole list has loaded before its order is read.
        assertTrue(waitForText(activity, OLDEST));
        assertEquals(1, PlaceMapTest.viewsAfterResume(activity, R.id.list_layout));

        // Order is compared by each text's index in the list's visible texts.
        List<String> texts = texts(activity);
        assertTrue(texts.indexOf(NEWEST) < texts.indexOf("避難所の一覧を更新しました。"));
        assertTrue(texts.indexOf("避難所の一覧を更新しました。") < texts.indexOf(OLDEST));
        // Another account's tweet is not listed.
        assertEquals(-1, texts.indexOf("あじさい祭が始まりました。"));

        CommonsTest.tap(activity, NEWEST, 0);
        // The browser's WebView is expected as the first child of the web layout.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.web_layout)).getChildAt(0);
        // The status URL points at the local test server on port 18080, for account shimoda_bousai
        // and tweet 1004.
        assertEquals("http://localhost:18080/twitter/shimoda_bousai/status/1004", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(find(activity, "Twitter"));
        assertEquals(1, PlaceMapTest.viewsAfterResume(activity, R.id.web_layout));

        click(activity, activity.getString(R.string.navigation_back_button_label));
        assertTrue(waitForText(activity, NEWEST));

        setNetwork(false);
        // With the network off, the newest tweet's text is no longer found among the visible
        // texts.
        assertEquals(-1, texts(activity).indexOf(NEWEST));
        assertNotNull(find(activity, "Twitter"));
    }
}
