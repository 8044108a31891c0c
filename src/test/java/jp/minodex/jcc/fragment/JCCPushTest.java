package jp.minodex.jcc.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.jcc.application.JCCUserDefaults;
import jp.minodex.jcc.view.JCCPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C9: a push start opens the pushed category's tab and shows the pushed emergency. */
@RunWith(RobolectricTestRunner.class)
public class JCCPushTest {

    @Test
    public void pushOpensCategoryTabAndShowsItsEmergency() {
        JCCUserDefaults.getInstance().setJCCAuthenticatePassword("shimoda2024");
        UserDefaults.getInstance().setHelpOnFirstBoot(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("sid", "CALENDAR").putExtra("eid", "1");
        MainActivity activity = start(intent);

        String text = "下田市全域に避難指示が出ています。高台へ避難してください。";
        assertTrue(waitForText(activity, text));
        assertEquals(2, ((JCCPager) activity.findViewById(R.id.pager)).getCurrentItem());

        click(activity.findViewById(R.id.close_button));
        assertNull(find(activity, text));
    }
}
