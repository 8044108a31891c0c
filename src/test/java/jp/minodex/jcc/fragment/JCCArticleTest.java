/*
 * Starts the JCC tab with its password already stored, opens articles through the category, group
 * and article lists, and checks each article screen. The check covers its title, date and body
 * rows and how many of its image rows show a downloaded drawable. The second test opens an article
 * with three image URLs, one of which the server cannot supply, and expects the other two to show.
 */
package jp.minodex.jcc.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static jp.minodex.jcc.fragment.JCCCategoryPagesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An article shows its title, date and body, and its images once downloaded. */
@RunWith(RobolectricTestRunner.class)
public class JCCArticleTest {

    /** The article screen's image rows that show an image. */
    private static int shownImages(MainActivity activity, String title) {
        // Walks up from the view that shows the text to the nearest ListView ancestor; the loop
        // assumes such an ancestor exists.
        View view = find(activity, title);
        while (!(view instanceof ListView)) {
            view = (View) view.getParent();
        }
        ListView list = (ListView) view;
        int count = 0;
        // Only children currently laid out are counted, so rows scrolled off the screen are not
        // seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child row must contain an R.id.image view, or the visibility check below
            // throws.
            ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.image);
            // A row counts only when its image is visible and has a drawable set, that is once its
            // download has finished.
            if (image.getVisibility() == View.VISIBLE && image.getDrawable() != null) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void articleShowsItsRowsAndImages() {
        MainActivity activity = startJCC();
        click(activity, "市からのお知らせ");
        assertTrue(waitForText(activity, "下田港まつりの交通規制"));
        click(activity, "下田港まつりの交通規制");
        assertTrue(waitForText(activity, "祭りの期間中、港周辺は車両通行止めになります。"));
        // The article list's rows, top to bottom: title, date, body.
        assertEquals(Arrays.asList("下田港まつりの交通規制", "2024/08/09", "祭りの期間中、港周辺は車両通行止めになります。"),
                listTexts(activity, "2024/08/09"));
        // Images arrive after the text, so the count of two is polled rather than read once.
        assertTrue(waitFor(() -> shownImages(activity, "2024/08/09") == 2));

        // The group's name has 6 or more characters, so the back button says the generic label.
        assertEquals("戻る", tapBack(activity, "2024/08/09"));
        // The back button returns to the group's article list, where an older article's title
        // shows again.
        assertTrue(waitForText(activity, "ごみ収集日の変更"));
    }

    @Test
    public void anImageThatCannotBeHadLeavesTheOthersShown() {
        MainActivity activity = startJCC();
        click(activity, "イベント");
        assertTrue(waitForText(activity, "観光スポット"));
        click(activity, "観光スポット");
        assertTrue(waitForText(activity, "白浜海岸"));
        click(activity, "白浜海岸");
        // The article's date row shows it has opened before its images are counted.
        assertTrue(waitForText(activity, "2024/07/01"));
        // Three image URLs; the server lacks the first one.
        assertTrue(waitFor(() -> shownImages(activity, "2024/07/01") == 2));
    }
}
