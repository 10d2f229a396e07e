/*
 * Runs the reminder as the system would, by sending the scheduled alarm's PendingIntent and a boot
 * broadcast by hand. After each one it idles the main looper so the receivers finish before the
 * shadow alarm and notification managers are read. The alarm check lives in assertAlarmAt, which
 * the test calls after each step that should leave an alarm pending.
 */
package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    // Default 08:00 alarm; it posts today's note (none without one); boot reschedules only when REMINDER is 1.
    @Test
    public void dailyReminder() throws Exception {
        // Lets the shadow alarm manager report that exact alarms may be scheduled, and does so
        // before the activity starts and schedules its first alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity main = TestApp.startMain();
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        assertEquals(1, Preferences.getConfigInt(main, "REMINDER"));
        assertAlarmAt(alarms, 8 * 60);

        // Fires the alarm's PendingIntent directly, and the idle that follows lets the broadcast
        // reach its receiver before the notifications are counted.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // On a fresh start today's note is the first-run message, so that is the notification
        // text.
        assertEquals(main.getString(R.string.firstRunMsg), posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Still exactly one alarm at 08:00 after firing, so handling the alarm arms the next one
        // rather than leaving none.
        assertAlarmAt(alarms, 8 * 60);

        // Notes are keyed by the day as yyyyMMdd, so this removes today's note. cancelAll then
        // clears the earlier notification so the count below sees only a new one.
        Preferences.removeNote(main, new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
        main.getSystemService(NotificationManager.class).cancelAll();
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().size());

        // The time is stored as minutes after midnight, so 21:15 is 21*60+15 = 1275.
        Preferences.setConfigInt(main, "REMINDER_TIME", 21 * 60 + 15);
        Preferences.setConfigInt(main, "REMINDER", 0);
        // Clears the pending alarm so that only the boot broadcast could schedule one.
        NotificationHelper.cancelAlarmRTC();
        main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());
        Preferences.setConfigInt(main, "REMINDER", 1);
        main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Boot with REMINDER 1 schedules from the stored time, 1275 minutes, and not from the
        // 08:00 default.
        assertAlarmAt(alarms, 21 * 60 + 15);
    }

    /**
     * Turns the single pending alarm's trigger time into local minutes of the day (08:00 gives
     * 8*60 = 480) and requires it to lie after now and at most 24 hours ahead, which rejects an
     * alarm left at a time already past today.
     */
    private static void assertAlarmAt(ShadowAlarmManager alarms, int minutes) {
        assertEquals(1, alarms.getScheduledAlarms().size());
        long at = alarms.peekNextScheduledAlarm().triggerAtTime;
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(at);
        assertEquals(minutes, alarm.get(Calendar.HOUR_OF_DAY) * 60 + alarm.get(Calendar.MINUTE));
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + 24 * 3600 * 1000L);
    }
}
