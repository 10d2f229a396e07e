/*
 * Handles the daily reminder alarm: each firing schedules the next alarm at the configured time
 * and, if a note is stored for today, posts a notification that opens the main screen. onReceive
 * prepares the analytics instance and the tap intent before it calls notify. notify then sets up
 * the channel, switches the app locale for the title, logs an analytics event and shows the note.
 */
package com.soldatia.hkholidays;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {
  public static final String CHANNEL_ID = "notes";
  private static final String CHANNEL_NAME = "Notes";
  private static final String CHANNEL_DESCRIPTION = "Notes reminder";

  private NotificationManager mNotificationManager;
  private NotificationChannel mNotificationChannel;

  /**
   * Set at the start of each onReceive; notify uses it, so notify must only run after onReceive
   * has assigned it.
   */
  public FirebaseAnalytics mFirebaseAnalytics;

  private void notify(Context context, PendingIntent pendingIntent, int requestCode, String msg) {
    if (mNotificationManager == null) {
      mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    NotificationCompat.Builder mBuilder;

    // From Android O a channel is required; older versions set the priority on the builder
    // instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
      mNotificationChannel.setDescription(CHANNEL_DESCRIPTION);

      mNotificationManager.createNotificationChannel(mNotificationChannel);

      mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
    } else {
      mBuilder = new NotificationCompat.Builder(context);
      mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
    }


    // LANG "en" gives en_US, and any other language code is paired with HK; the default locale and
    // the resource configuration are switched so that ReminderTitle below resolves in that
    // language.
    String lang = Preferences.getConfigString(context, "LANG");
    String country = "en".equals(lang) ? "US" : "HK";
    Locale locale = new Locale(lang, country);
    Locale.setDefault(locale);
    Resources resources = context.getResources();
    Configuration config = resources.getConfiguration();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      context.createConfigurationContext(config);
    }
    config.locale = locale;
    resources.updateConfiguration(config, resources.getDisplayMetrics());

    // Auto-cancel removes the notification once it is tapped.
    mBuilder.setContentTitle(resources.getString(R.string.ReminderTitle)).setContentText(msg).setSmallIcon(
        R.drawable.ic_event_available_black_24dp).setContentIntent(pendingIntent).setAutoCancel(true);

    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "push_notification");
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "push");
    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    // Posting with the date-based request code means a second post on the same day replaces the
    // earlier notification rather than adding another.
    mNotificationManager.notify(requestCode, mBuilder.build());
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    String dump = null;
    if (intent.getExtras() != null) {
      for (String key : intent.getExtras().keySet()) {
        Object value = intent.getExtras().get(key);
        if (dump != null) dump += ", ";
        dump += key + ":" + value;
      }
    }

    Intent notificationIntent = new Intent(context, MainActivity.class);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    notificationIntent.putExtra("tapOnNotification", "tapOnNotification");
    // FLAG_UPDATE_CURRENT makes an existing PendingIntent with this request code take the new
    // extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, NotificationHelper.ALARM_TYPE_RTC, notificationIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Calendar cal = Calendar.getInstance();
    // Today's date as an eight-digit yyyyMMdd number serves both as the note key and as the
    // notification id; it stays far below the int limit.
    int requestCode = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(cal.getTime()));
    String notes = Preferences.getNote(context, String.valueOf(requestCode));

    int reminderTime = Preferences.getConfigInt(context, "REMINDER_TIME");
    if (reminderTime < 0) reminderTime = 8 * 60;
    int hour = (int) Math.floor(reminderTime / 60);
    int minute = (int) Math.floor(reminderTime % 60);

    // Rescheduling happens on every firing, before the note check, so days without a note still
    // keep the chain of reminders going.
    NotificationHelper.scheduleRepeatingRTCNotification(context, hour, minute);
    NotificationHelper.enableBootReceiver(context);

    // A note equal to the empty string posts nothing.
    if (!"".equals(notes)) {
      notify(context, pendingIntent, requestCode, notes);
    }
  }
}
