/*
 * Robolectric test of the password form on tab 4. A wrong password clears the field, keeps the
 * form and stores nothing. The right one hides the form, shows the area settings and is stored in
 * JCCUserDefaults. Four taps on the page, confirmed with OK, then log out with a toast and clear
 * the stored password.
 */
package jp.minodex.jcc.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.jcc.application.JCCUserDefaults;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The password form, the stored password, and the four-tap logout. */
@RunWith(RobolectricTestRunner.class)
public class JCCPasswordTest {

    @Test
    public void wrongPasswordKeepsFormRightOneIsStoredFourTapsLogOut() {
        UserDefaults.getInstance().setHelpOnFirstBoot(true);
        MainActivity activity = start();
        selectTab(activity, 4);
        assertTrue(waitForText(activity, "パスワード認証"));
        View form = activity.findViewById(R.id.auth_form);
        EditText password = (EditText) activity.findViewById(R.id.password);

        password.setText("shimoda");
        click(activity.findViewById(R.id.execute));
        // The field emptying marks that the wrong answer has come back, so the checks after it see
        // the settled state.
        assertTrue(waitFor(() -> password.getText().length() == 0));
        assertEquals(View.VISIBLE, form.getVisibility());
        assertNull(JCCUserDefaults.getInstance().getJCCAuthenticatePassword());

        password.setText("shimoda2024");
        click(activity.findViewById(R.id.execute));
        assertTrue(waitForText(activity, "地域設定"));
        assertEquals(View.GONE, form.getVisibility());
        assertEquals("shimoda2024", JCCUserDefaults.getInstance().getJCCAuthenticatePassword());

        // The taps go to the form's parent, the page itself, because the form is gone by now.
        View page = (View) form.getParent();
        for (int i = 0; i < 4; i++) {
            click(page);
        }
        click(activity, "OK");
        assertEquals("ログアウトしました", ShadowToast.getTextOfLatestToast());
        assertNull(JCCUserDefaults.getInstance().getJCCAuthenticatePassword());
    }
}
