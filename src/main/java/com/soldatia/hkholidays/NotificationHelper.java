/*
 * Schedules a single exact alarm at a given hour and minute that broadcasts to AlarmReceiver, and
 * enables or disables AlarmBootReceiver. The AlarmManager and PendingIntent of the last schedule
 * are kept in static fields. This lets cancelAlarmRTC, and every new schedule call, cancel the
 * previous alarm. Until a schedule has been made in the current process, cancelAlarmRTC does
 * nothing.
 */
package com.soldatia.hkholidays;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import java.util.Calendar;

public class NotificationHelper {

    /**
     * Request code of the alarm PendingIntent. Reusing it with FLAG_UPDATE_CURRENT refers to the
     * same pending broadcast each time.
     */
    public static int ALARM_TYPE_RTC = 100;
    private static AlarmManager alarmManagerRTC;
    private static PendingIntent alarmIntentRTC;
    private static Boolean hasPermission = false;

    public static void cancelAlarmRTC() {
        if (alarmManagerRTC != null) {
            alarmManagerRTC.cancel(alarmIntentRTC);
        }
    }

    /**
     * DONT_KILL_APP changes the receiver's enabled state without stopping the running app process.
     */
    public static void disableBootReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, AlarmBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void enableBootReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, AlarmBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sets today's date to hour:min and moves it to tomorrow if that time has already passed. E.g.
     * at 14:30 with hour 9, min 0, timeLeft is negative and the alarm is set for 09:00 the next
     * day. The alarm fires once; nothing here repeats it.
     */
    public static void scheduleRepeatingRTCNotification(Context context, int hour, int min) {
        cancelAlarmRTC();

        //get calendar instance to be able to select what time notification should be scheduled
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        long currentTime = calendar.getTimeInMillis();

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);

        long scheduleTime = calendar.getTimeInMillis();
        calendar.set(Calendar.SECOND, 00);

        long timeLeft = scheduleTime - currentTime;

        if (timeLeft <= 0) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(context, AlarmReceiver.class);

        alarmIntentRTC = PendingIntent.getBroadcast(context, ALARM_TYPE_RTC, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManagerRTC = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From Android 12, exact alarms need the user-granted permission. Without it a toast is
        // shown and no alarm is set, although the previous one has already been cancelled.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            hasPermission = alarmManagerRTC.canScheduleExactAlarms();
        } else {
            hasPermission = true;
        }

        if (hasPermission) {
            alarmManagerRTC.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntentRTC);
        } else {
            Toast.makeText(context,R.string.noPermission,Toast.LENGTH_LONG).show();
        }
    }
}
