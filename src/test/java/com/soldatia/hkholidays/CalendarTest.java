/*
 * Robolectric tests of the main calendar: paging months by swipe, the Today action and the month
 * picker, cycling the three view modes, and editing a day's note in its dialog. Each test starts
 * MainActivity through TestApp and reads the shown month page and its cells through TestApp
 * helpers. title() builds the expected toolbar title for a month, and latestDialog() runs the main
 * looper before fetching the newest dialog, since clicks post dialog work.
 */
package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.soldatia.hkholidays.ui.CalendarView;
import com.soldatia.hkholidays.ui.MonthView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private static String title(Calendar month) {
        // Format plus two spaces and the arrow; for March 2027 this gives "2027年03月  ▾".
        return new SimpleDateFormat("yyyy年MM月").format(month.getTime()) + "  ▾";
    }

    private static View cell(CalendarView calendarView, int day) {
        return TestApp.cell(TestApp.shownPage(calendarView), day);
    }

    private static Dialog latestDialog() {
        // Dialogs opened by a click are posted, so pending looper work runs before the latest one
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    // A swipe shows the next month, Today comes back, the month picker's arrows and a tapped month.
    @Test
    public void browseMonths() {
        MainActivity activity = TestApp.startMain();
        CalendarView calendarView = activity.findViewById(R.id.main_lunar_view);
        TextView title = activity.findViewById(R.id.actionbarTitle);
        Calendar next = Calendar.getInstance();
        // The day is set to the 1st before moving a month because the assert below needs the
        // weekday of the 1st.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);

        calendarView.beginFakeDrag();
        // A leftward drag of 600 px pages forward exactly one month.
        calendarView.fakeDragBy(-600);
        calendarView.endFakeDrag();
        TestApp.layout(activity);
        assertEquals(title(next), title.getText().toString());
        MonthView page = TestApp.shownPage(calendarView);
        // Sunday first: the 1st sits in the first row under its weekday.
        assertEquals(TestApp.cell(page, 1), page.getArrCellDay()[0][next.get(Calendar.DAY_OF_WEEK) - 1]);

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.opt_today, 0);
        assertEquals(title(Calendar.getInstance()), title.getText().toString());

        title.performClick();
        Dialog picker = latestDialog();
        TextView year = picker.findViewById(R.id.tvYear);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(String.valueOf(thisYear), year.getText().toString());
        picker.findViewById(R.id.stroke_right).performClick();
        picker.findViewById(R.id.stroke_right).performClick();
        // Right, right, left: a net one year forward.
        picker.findViewById(R.id.stroke_left).performClick();
        assertEquals(String.valueOf(thisYear + 1), year.getText().toString());
        // The pager's pages are indexed from 1900, so next year, for example 2027, is item 127.
        assertEquals(thisYear + 1 - 1900, ((ViewPager) picker.findViewById(R.id.twelve_months_grid_container)).getCurrentItem());
        picker.findViewById(R.id.mar).performClick();
        // Picking a month closes the picker and jumps to that month of the picker's year.
        assertFalse(picker.isShowing());
        Calendar march = Calendar.getInstance();
        // set() also fixes the day to the 1st, which title() ignores but keeps the date valid.
        march.set(thisYear + 1, Calendar.MARCH, 1);
        assertEquals(title(march), title.getText().toString());
    }

    // The toggle cycles light (no lunar line), dots (a dot for a note), normal.
    @Test
    public void toggleViewModes() {
        MainActivity activity = TestApp.startMain();
        CalendarView calendarView = activity.findViewById(R.id.main_lunar_view);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // On first run today's cell carries firstRunMsg, which serves as the note for the dots and
        // normal checks.
        String note = activity.getString(R.string.firstRunMsg);

        menu.performIdentifierAction(R.id.opt_toggleview, 0);
        TestApp.layout(activity);
        // Each toggle advances the TOGGLE_VIEW setting: 0, 1, 2, then back to 0.
        assertEquals(1, Preferences.getConfigInt(activity, "TOGGLE_VIEW"));
        View cell = cell(calendarView, today);
        assertEquals(View.GONE, cell.findViewById(R.id.tvDayLunar).getVisibility());

        menu.performIdentifierAction(R.id.opt_toggleview, 0);
        TestApp.layout(activity);
        assertEquals(2, Preferences.getConfigInt(activity, "TOGGLE_VIEW"));
        cell = cell(calendarView, today);
        TextView custom = cell.findViewById(R.id.tvCustomEvent);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tvDayLunar).getVisibility());
        assertEquals("", custom.getText().toString());
        // In dots mode the note text is emptied and a left compound drawable (the dot) stands in
        // its place.
        assertNotNull(custom.getCompoundDrawables()[0]);

        menu.performIdentifierAction(R.id.opt_toggleview, 0);
        TestApp.layout(activity);
        assertEquals(0, Preferences.getConfigInt(activity, "TOGGLE_VIEW"));
        custom = cell(calendarView, today).findViewById(R.id.tvCustomEvent);
        assertEquals(note, custom.getText().toString());
        // Back in normal mode the text returns and the dot drawable is removed.
        assertNull(custom.getCompoundDrawables()[0]);
    }

    // Tap a day, type, save with the tick (stored encrypted, shown); clear after confirm; unsaved edit asks.
    @Test
    public void dayNote() {
        MainActivity activity = TestApp.startMain();
        CalendarView calendarView = activity.findViewById(R.id.main_lunar_view);
        // December 2026, where the 25th has a holiday name to check in the dialog.
        calendarView.goToMonth(2026, Calendar.DECEMBER);
        TestApp.layout(activity);

        cell(calendarView, 25).performClick();
        Dialog dialog = latestDialog();
        assertEquals("聖誕節", ((TextView) dialog.findViewById(R.id.tvEvent)).getText().toString());
        EditText input = dialog.findViewById(R.id.txtInput);
        input.requestFocus();
        input.setText("Buy gifts");
        // The tick saves the typed text and closes the dialog.
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
        String stored = activity.getSharedPreferences("CUSTOM_EVENT_PREF", Context.MODE_PRIVATE).getString("20261225", "");
        assertNotEquals("", stored);
        // The raw CUSTOM_EVENT_PREF value is non-empty but lacks the plain text, so it is stored
        // encoded and only Preferences.getNote gives back the text.
        assertFalse(stored.contains("Buy gifts"));
        assertEquals("Buy gifts", Preferences.getNote(activity, "20261225"));
        assertTrue(TestApp.texts(cell(calendarView, 25)).contains("Buy gifts"));

        cell(calendarView, 25).performClick();
        latestDialog().findViewById(R.id.btn_clear).performClick();
        // btn_clear asks for confirmation; btn_remove in that second dialog confirms the clear.
        latestDialog().findViewById(R.id.btn_remove).performClick();
        assertEquals("", Preferences.getNote(activity, "20261225"));
        assertFalse(TestApp.texts(cell(calendarView, 25)).contains("Buy gifts"));

        // A real long press: finger down, held past the timeout, lifted; it opens one dialog.
        View day = cell(calendarView, 24);
        // Counted first so the assert can require exactly one new dialog from the long press.
        int shown = ShadowDialog.getShownDialogs().size();
        day.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // One second held between down and up passes the long-press timeout; the up event's time
        // matches at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        day.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        dialog = latestDialog();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        input = dialog.findViewById(R.id.txtInput);
        input.requestFocus();
        input.setText("Draft");
        // Leaving through R.id.clickable with an unsaved draft opens a second dialog above the
        // editor instead of closing it.
        dialog.findViewById(R.id.clickable).performClick();
        Dialog ask = latestDialog();
        assertTrue(ask != dialog && ask.isShowing() && dialog.isShowing());
        // Confirming there discards the draft: the editor closes and no note is saved for the
        // 24th.
        ask.findViewById(R.id.btn_remove).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("", Preferences.getNote(activity, "20261224"));
    }
}
