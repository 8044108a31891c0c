package jp.minodex.jcc.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import jp.jcdata.tvm1.MainActivity;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.jcc.application.JCCUserDefaults;
import org.robolectric.RuntimeEnvironment;

class ScratchStart {
    static MainActivity startJCC() {
        JCCUserDefaults.getInstance().setJCCAuthenticatePassword("shimoda2024");
        UserDefaults.getInstance().setHelpOnFirstBoot(true);
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tid", "x"));
        assertTrue(waitForText(activity, "災害への備え"));
        return activity;
    }
}
