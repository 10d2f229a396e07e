/*
 * Walks the settings through the app's own navigation. openSettings taps the drawer item and
 * builds Setting from the intent the main activity started. change copies a list preference pick,
 * with the change listener first and the stored value after. returnTo passes Setting's result back
 * to the main activity, then resumes it and lays it out. The test changes each setting in turn,
 * then checks the stored configuration, the rescheduled alarm, and what the month view and drawer
 * show.
 */
package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;
import com.soldatia.hkholidays.ui.CalendarView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    // Settings opened from the drawer: week start Monday, reminder time, delete all notes, language.
    @Test
    public void settingsChangeTheApp() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity main = TestApp.startMain();
        Setting setting = openSettings(main);
        // The preference fragment is attached as the activity's content view, so it is looked up
        // by android.R.id.content.
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) setting.getSupportFragmentManager().findFragmentById(android.R.id.content);

        // List preferences hold strings, so Monday is picked as "1" and reads back from the
        // configuration as the int 1.
        change(prefs.findPreference("WEEK_START"), "1");
        assertEquals(1, Preferences.getConfigInt(main, "WEEK_START"));

        Preference time = prefs.findPreference("REMINDER_TIME");
        time.getOnPreferenceClickListener().onPreferenceClick(time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(20, 34);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked time is stored as minutes after midnight, 20*60+34 = 1234, while the summary
        // shows it as 20:34.
        assertEquals(1234, Preferences.getConfigInt(main, "REMINDER_TIME"));
        assertEquals("20:34", time.getSummary().toString());
        Calendar alarm = Calendar.getInstance();
        // Confirming the picker also moves the pending alarm to the new time.
        alarm.setTimeInMillis(shadowOf(main.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(20 * 60 + 34, alarm.get(Calendar.HOUR_OF_DAY) * 60 + alarm.get(Calendar.MINUTE));

        // There has to be a note to delete; on a fresh start this is today's first-run note, which
        // is checked again further down.
        assertTrue(Preferences.getNoteCount(main) > 0);
        Preference delete = prefs.findPreference("DELETE_ALL_NOTES");
        // Deletion only happens on the confirmation dialog's positive button, and the idle lets
        // work posted to the main looper finish before the notes are counted.
        delete.getOnPreferenceClickListener().onPreferenceClick(delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Preferences.getNoteCount(main));

        // Back to the month: header and grid start on Monday, today's note is gone.
        setting.onBackPressed();
        returnTo(main, setting);
        // The first header cell, whose id is titleSun, now shows Monday.
        assertEquals(main.getString(R.string.Mon), ((TextView) main.findViewById(R.id.titleSun)).getText().toString());
        Calendar monday = Calendar.getInstance();
        monday.set(Calendar.DAY_OF_MONTH, 8);
        // Steps back to the Monday on or before the 8th. DAY_OF_WEEK runs from Sunday=1 to
        // Saturday=7, so (dow+5)%7 counts days since Monday; a Thursday (5) goes back 3. Days 1 to
        // 7 always share the first Monday-first row, so the 8th's week is the second row.
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        CalendarView calendarView = main.findViewById(R.id.main_lunar_view);
        // Row 1, column 0 is the first cell of the second week.
        TextView secondRowFirst = TestApp.shownPage(calendarView).getArrCellDay()[1][0].findViewById(R.id.tvDaySolar);
        assertEquals(String.valueOf(monday.get(Calendar.DAY_OF_MONTH)), secondRowFirst.getText().toString());
        // Today's cell no longer lists the deleted first-run note.
        assertFalse(TestApp.texts(TestApp.cell(TestApp.shownPage(calendarView), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)))
                .contains(main.getString(R.string.firstRunMsg)));

        // Language: English reloads the settings screen in English and the drawer after return.
        setting = openSettings(main);
        prefs = (PreferenceFragmentCompat) setting.getSupportFragmentManager().findFragmentById(android.R.id.content);
        change(prefs.findPreference("LANG"), "en");
        assertEquals("en", Preferences.getConfigString(main, "LANG"));
        // Picking a language finishes this Setting and starts a new one, which is built from that
        // started intent to check that its title is now English.
        assertTrue(setting.isFinishing());
        Setting reloaded = Robolectric.buildActivity(Setting.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        assertEquals("Settings", reloaded.getSupportActionBar().getTitle().toString());
        // The result is taken from the finished first Setting, not from the reloaded copy.
        returnTo(main, setting);
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Settings", nav.getMenu().findItem(R.id.nav_setting).getTitle().toString());
        // After a restart the language is read back from the file as a new string (an equal one would not replace it).
        Preferences.setConfigString(main, "LANG", "");
        Preferences.setConfigString(main, "LANG", new String("en"));
        // Going to another month rebuilds the action bar title, which must now use the English
        // month name.
        calendarView.goToMonth(2000, Calendar.JANUARY);
        TestApp.layout(main);
        assertEquals("January 2000  ▾", ((TextView) main.findViewById(R.id.actionbarTitle)).getText().toString());
    }

    /**
     * Pausing the main activity copies its leaving the foreground. The Setting intent it started
     * is then built and taken through its lifecycle by setup.
     */
    private static Setting openSettings(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Setting.class, intent).setup().get();
    }

    /** What the list preference's dialog does when the user picks a value. */
    private static void change(Preference preference, String value) {
        // callChangeListener returns false when the listener rejects the value, and then nothing
        // is stored. The cast means only ListPreference keys may be passed.
        if (preference.callChangeListener(value)) ((androidx.preference.ListPreference) preference).setValue(value);
    }

    private static void returnTo(MainActivity main, Activity setting) {
        // Delivers Setting's result code and data to the main activity as the result of the
        // Setting it started. The resume and layout then let it apply them before its views are
        // read.
        shadowOf(main).receiveResult(new Intent(main, Setting.class), shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        TestApp.layout(main);
    }
}
