package jp.jcdata.tvm1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the stand-in server and MainActivity under Robolectric, lets
 * each tab load its first screen and prints what it shows. Run with
 * {@code mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = AppTestSupport.start();
        ViewGroup tabBar = (ViewGroup) activity.findViewById(R.id.tab_bar);
        View content = activity.findViewById(R.id.tab_content);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            AppTestSupport.selectTab(activity, i);
            System.out.println("== " + ((TextView) tabBar.getChildAt(i)).getText() + " ==");
            for (String text : settled(content)) {
                System.out.println("  " + text.replace("\n", " / "));
            }
        }
    }

    /** The visible texts once they stopped changing for a second (at most about 10 s). */
    private static List<String> settled(View view) {
        List<String> texts = AppTestSupport.texts(view);
        int stable = 0;
        for (int i = 0; i < 500 && stable < 50; i++) {
            AppTestSupport.idle();
            sleep();
            List<String> now = AppTestSupport.texts(view);
            stable = now.equals(texts) ? stable + 1 : 0;
            texts = now;
        }
        return texts;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
