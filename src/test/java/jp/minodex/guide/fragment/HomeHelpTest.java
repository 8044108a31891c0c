/*
 * Opens the help overlay from the home screen's left button and expects a gallery with one page,
 * then closes it.
 */
package jp.minodex.guide.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Gallery;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's help button shows the help pages over the screen; close removes them. */
@RunWith(RobolectricTestRunner.class)
public class HomeHelpTest {

    @Test
    public void helpOverlayOpensAndCloses() {
        MainActivity activity = start();
        click(activity.findViewById(R.id.left_button));
        assertEquals(1, ((Gallery) activity.findViewById(R.id.gallery)).getCount());

        click(activity.findViewById(R.id.close_button));
        // A null lookup shows the overlay was removed from the view tree, not merely hidden.
        assertNull(activity.findViewById(R.id.gallery));
    }
}
