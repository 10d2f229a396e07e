/*
 * Robolectric test of the notes list: notes seeded out of order are listed by date with weekday
 * and weekday colour, long press starts a multi-select delete, and tapping a note returns to the
 * calendar with that day open. openNotes() opens NotesActivity from the intent MainActivity
 * started for result, touch() sends a real down/up pair to the list so long-press timing applies,
 * and backToMain() hands the result back by hand because Robolectric does not deliver it.
 */
package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.soldatia.hkholidays.ui.CalendarView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private static NotesActivity openNotes(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notes, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric only records the start, so the activity is built from the recorded intent
        // and laid out so rows exist.
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, started.intent).setup().get();
        TestApp.layout(notes);
        return notes;
    }

    private static View row(NotesActivity notes, int position) {
        // findViewByPosition returns only rows that are laid out, which is why openNotes and touch
        // callers lay out first.
        return ((RecyclerView) notes.findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(position);
    }

    // A finger on a row, held for holdMs, then lifted.
    private static void touch(NotesActivity notes, int position, long holdMs) {
        View row = row(notes, position);
        RecyclerView list = notes.findViewById(R.id.recycler_view);
        // getLeft and getTop are relative to the RecyclerView, so the row's centre is in the
        // list's own coordinates, which its dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 1000 ms passes the long-press timeout; 0 gives a plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click or long-click work posted after the up event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void backToMain(MainActivity main, NotesActivity notes) {
        // The notes intent is the one MainActivity started, so it matches the pending request.
        shadowOf(main).receiveResult(notes.getIntent(), shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
        TestApp.layout(main);
    }

    private static String cellTexts(CalendarView calendarView, int day) {
        return TestApp.texts(TestApp.cell(TestApp.shownPage(calendarView), day));
    }

    // Notes by date with weekday and holiday colour; multi-select delete refreshes main; a tap opens the day.
    @Test
    public void notesList() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.setConfigInt(context, "FIRST_RUN", 1);
        // Written out of date order; the list must sort them to the 4th, 5th, 6th.
        Preferences.setNotes(context, "20990106", "Tue note");
        Preferences.setNotes(context, "20990104", "Sun note");
        Preferences.setNotes(context, "20990105", "Mon note");
        MainActivity main = TestApp.startMain();
        CalendarView calendarView = main.findViewById(R.id.main_lunar_view);
        calendarView.goToMonth(2099, Calendar.JANUARY);
        TestApp.layout(main);
        assertTrue(cellTexts(calendarView, 4).contains("Sun note"));

        NotesActivity notes = openNotes(main);
        String[] weekdays = {notes.getString(R.string.Sun), notes.getString(R.string.Mon), notes.getString(R.string.Tue)};
        String[] texts = {"Sun note", "Mon note", "Tue note"};
        for (int i = 0; i < 3; i++) {
            // Days 4 to 6 shown zero-padded: "04", "05", "06".
            assertEquals("0" + (4 + i), ((TextView) row(notes, i).findViewById(R.id.notesMonthDay)).getText().toString());
            assertEquals("(" + weekdays[i] + ")", ((TextView) row(notes, i).findViewById(R.id.notesWeekDay)).getText().toString());
            assertEquals(texts[i], ((TextView) row(notes, i).findViewById(R.id.notes_note)).getText().toString());
        }
        // Sunday's weekday uses the red colour, Monday the plain one.
        assertEquals(notes.getColor(R.color.note_item_redweekdate_text),
                ((TextView) row(notes, 0).findViewById(R.id.notesWeekDay)).getCurrentTextColor());
        assertEquals(notes.getColor(R.color.note_item_weekdate_text),
                ((TextView) row(notes, 1).findViewById(R.id.notesWeekDay)).getCurrentTextColor());

        // The long press on row 0 starts selection and the tap on row 2 adds it, so deleting
        // removes the Sunday and Tuesday notes and leaves one row.
        touch(notes, 0, 1000);
        touch(notes, 2, 0);
        notes.context_menu.performIdentifierAction(R.id.action_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remove).performClick();
        TestApp.layout(notes);
        assertEquals(1, ((RecyclerView) notes.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        notes.onBackPressed();
        // MainActivity must reload notes from the result: the 4th and 6th lose their notes, the
        // 5th keeps its note.
        backToMain(main, notes);
        assertEquals("", Preferences.getNote(main, "20990104"));
        assertFalse(cellTexts(calendarView, 4).contains("Sun note"));
        assertFalse(cellTexts(calendarView, 6).contains("Tue note"));
        assertTrue(cellTexts(calendarView, 5).contains("Mon note"));

        // Moves away from January 2099 so the title check shows the tap brought the calendar back.
        calendarView.backToToday();
        notes = openNotes(main);
        // Row 0 is now the Monday note, the only one left.
        touch(notes, 0, 0);
        backToMain(main, notes);
        assertEquals("2099年01月  ▾", ((TextView) main.findViewById(R.id.actionbarTitle)).getText().toString());
        // The day dialog is opened through posted work, so the looper runs before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Mon note", ((TextView) dialog.findViewById(R.id.txtInput)).getText().toString());
    }
}
