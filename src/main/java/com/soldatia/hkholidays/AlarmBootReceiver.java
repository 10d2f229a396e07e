/*
 * Re-arms the daily note reminder after a reboot or a clock change, but only when the REMINDER
 * setting is 1, at the time stored in REMINDER_TIME.
 */
package com.soldatia.hkholidays;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    int reminder = Preferences.getConfigInt(context, "REMINDER");
    int reminderTime = Preferences.getConfigInt(context, "REMINDER_TIME");
    // REMINDER_TIME counts minutes after midnight, and a negative value means 8:00; for example,
    // 570 gives hour 9 and minute 30.
    if (reminderTime < 0) reminderTime = 8 * 60;
    int hour = (int) Math.floor(reminderTime / 60);
    int minute = (int) Math.floor(reminderTime % 60);
    if ((intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals(
        "android.intent.action.TIME_SET")) && reminder == 1) {
      NotificationHelper.scheduleRepeatingRTCNotification(context, hour, minute);
      NotificationHelper.enableBootReceiver(context);
    }
  }
}
