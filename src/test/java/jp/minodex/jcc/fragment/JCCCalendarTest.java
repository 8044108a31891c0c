package jp.minodex.jcc.fragment;

import static jp.jcdata.tvm1.AppTestSupport.*;
import static jp.minodex.jcc.fragment.JCCCategoryPagesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import jp.jcdata.tvm1.MainActivity;
import jp.jcdata.tvm1.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The calendar lists the month's entries in date order with their marks; an entry opens its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a screen tall enough for every entry of any month
public class JCCCalendarTest {

    /** The nearest view around the one showing the text that holds a view with the id. */
    private static View around(MainActivity activity, String text, int id) {
        View view = find(activity, text);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    @Test
    public void monthInDateOrderAndAnEntrysDetail() {
        MainActivity activity = startJCC();
        click(activity, "行事予定");
        assertTrue(waitForText(activity, "行事カレンダー"));
        click(activity, "行事カレンダー");
        assertTrue(waitForText(activity, "市民清掃の日"));

        // The 5th before the 15th, and every date after the one before it.
        List<String> texts = listTexts(activity, "市民清掃の日");
        int fifth = texts.indexOf("資源ごみ回収");
        assertTrue(fifth >= 0 && fifth < texts.indexOf("市民清掃の日"));
        List<String> dates = new ArrayList<>();
        for (String text : texts) {
            if (text.matches("\\d{4}/\\d{2}/\\d{2}")) {
                dates.add(text);
            }
        }
        List<String> sorted = new ArrayList<>(dates);
        sorted.sort(null);
        assertEquals(sorted, dates);

        // An event on a working day (the 15th; the 20th when the 15th is a Sunday) and a plain entry.
        boolean fifteenthIsSunday = LocalDate.now().withDayOfMonth(15).getDayOfWeek() == DayOfWeek.SUNDAY;
        String event = fifteenthIsSunday ? "防災講座" : "市民清掃の日";
        String detail = fifteenthIsSunday ? "市民文化会館で地震への備えを学びます。" : "各地区で海岸と道路の清掃を行います。";
        assertEquals(View.VISIBLE, around(activity, event, R.id.image).getVisibility());
        assertEquals(View.GONE, around(activity, event, R.id.holiday).getVisibility());
        assertEquals(View.GONE, around(activity, "資源ごみ回収", R.id.image).getVisibility());

        click(activity, event);
        assertTrue(waitForText(activity, detail));
        assertEquals(View.VISIBLE, around(activity, detail, R.id.navigation_title).findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, around(activity, detail, R.id.holiday).getVisibility());
        assertEquals("戻る", tapBack(activity, detail));

        // A Sunday's entry: its holiday row, no event mark.
        assertTrue(waitForText(activity, "日曜日"));
        click(activity, "日曜日");
        TextView holiday = (TextView) activity.findViewById(R.id.holiday);
        assertEquals(View.VISIBLE, holiday.getVisibility());
        assertEquals("日曜日", holiday.getText().toString());
        assertEquals(View.GONE, around(activity, "日曜日", R.id.navigation_title).findViewById(R.id.image).getVisibility());
    }
}
