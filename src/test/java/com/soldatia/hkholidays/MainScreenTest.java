/*
 * Robolectric test of the first screen: the toolbar title for the current month, a cell for every
 * day, today's highlighted cell with the first-run note, and a named holiday in December 2026.
 */
package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.soldatia.hkholidays.ui.CalendarView;
import com.soldatia.hkholidays.ui.MonthView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    // The current month as a grid, today marked with the first-run note, holidays named.
    @Test
    public void startShowsTheCurrentMonth() {
        MainActivity activity = TestApp.startMain();
        Calendar today = Calendar.getInstance();
        TextView title = activity.findViewById(R.id.actionbarTitle);
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(today.getTime()) + "  ▾", title.getText().toString());

        CalendarView calendarView = activity.findViewById(R.id.main_lunar_view);
        MonthView page = TestApp.shownPage(calendarView);
        // Every day from 1 up to the month's length, 28 to 31, is looked up so a missing cell
        // fails through TestApp.cell; the results are not kept.
        for (int day = 1; day <= today.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            TestApp.cell(page, day);
        }
        int todayColor = activity.getColor(R.color.bg_cell_today);
        View todayCell = TestApp.cell(page, today.get(Calendar.DAY_OF_MONTH));
        // Today's cell background must be a ColorDrawable in bg_cell_today.
        assertEquals(todayColor, ((ColorDrawable) todayCell.getBackground()).getColor());
        assertTrue(TestApp.texts(todayCell).contains(activity.getString(R.string.firstRunMsg)));
        calendarView.goToMonth(2026, Calendar.DECEMBER);
        TestApp.layout(activity);
        assertTrue(TestApp.texts(TestApp.cell(TestApp.shownPage(calendarView), 25)).contains("聖誕節"));
    }
}
