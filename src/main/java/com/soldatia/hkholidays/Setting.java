/*
 * Runs the settings screen: it hosts a preference fragment and keeps each preference key in step
 * with the values stored through the Preferences config helpers. A single static change listener
 * handles every key: it normalises the incoming value, writes it back, updates the widget and logs
 * an analytics event when the value differs from the stored one. When the fragment is created it
 * binds each preference, and binding calls the listener once with the stored value so the widgets
 * match storage. Reminder changes schedule or cancel a daily alarm through NotificationHelper.
 * Several handlers set a REFRESH flag, which backToHome turns into the activity result. The static
 * mContext and mActivity are assigned in onCreate, so the fragment, listener and static helpers
 * all depend on onCreate having run first.
 */
package com.soldatia.hkholidays;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Objects;

public class Setting extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    public ActionBar ab;
    /**
     * Shared analytics instance, assigned in onCreate and used by the static listener and by the
     * fragment's click handlers.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Application context, assigned in onCreate; the static listener and helpers read and write
     * config through it.
     */
    private static Context mContext;
    /**
     * The current Setting instance, replaced on every onCreate, including the restart that the
     * language branch triggers; dialogs, resources and the restart itself go through it.
     */
    private static Activity mActivity;

    /**
     * Read only in the REMINDER branch, to decide whether a request to switch on while
     * notifications are blocked should open the system notification settings. The fragment clears
     * it before its bind pass and in onResume, so those programmatic calls never open that screen.
     */
    private static Boolean isUserAction = true;
    /**
     * Turns the redirect to the system notification settings back on or off. It is called with
     * true at the end of the permitted reminder branch and at the end of onResume.
     */
    public static void setUserAction(boolean userAction){
        isUserAction = userAction;
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // Reached from bindPreferenceSummaryToValue with the stored int (or the LANG string), and
        // from the widgets on user changes. List preferences pass a String and switches pass a
        // Boolean, so toString yields either "1"/"0"/"-1" or "true"/"false", and the branches test
        // both forms.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Stored values are read before any branch writes. The later comparisons therefore see
            // the previous value; for example, setLocale overwrites LANG before the LANG check
            // runs.
            String currentLang = Preferences.getConfigString(mContext,"LANG");
            int currentFontSize = Preferences.getConfigInt(mContext,"FONT_SIZES_SLIDER");
            int currentDesc = Preferences.getConfigInt(mContext,"SHOW_DESC");
            int currentWeekStart = Preferences.getConfigInt(mContext,"WEEK_START");
            int currentEnterSave = Preferences.getConfigInt(mContext,"ENTERSAVE");
            int currentReminder = Preferences.getConfigInt(mContext,"REMINDER");
            String stringValue = value.toString();
            String key = preference.getKey();

            if (key.equals("LANG")) {
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 for a value that is not among the entries, and the
                // summary is then cleared.
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

                // The first entry selects Chinese (Hong Kong). Every other index, including -1,
                // selects English (US).
                if (index==0) {
                    setLocale("zh", "HK");
                } else {
                    setLocale("en", "US");
                }

                listPreference.setValueIndex(index);

                // reload
                if (!stringValue.equals(currentLang)) {
                    // The activity restarts with both transitions suppressed, so views are
                    // inflated again under the new locale. During the bind pass the incoming value
                    // equals the stored LANG, so opening the screen does not loop into a restart.
                    final Intent intent = new Intent(mContext, Setting.class);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(0, 0);
                    mActivity.finish();
                    mActivity.overridePendingTransition(0, 0);

                    Bundle eventParams = new Bundle();
                    eventParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interactive");
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "setting");
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME,"setting_" + stringValue);
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                }
            }
            else if (key.equals("FONT_SIZES_SLIDER")) {
                // The slider value is written to config only below Android P; on P and later this
                // branch stores nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    SeekBarPreference seekBarPreference = (SeekBarPreference) preference;
                    seekBarPreference.setMax(25);
                    // The value arrives boxed as an Integer, both from the bind pass and from the
                    // slider, so the cast unboxes it.
                    int seekBarValue = (int)value;

                    pfLog("seekBarValue:" + seekBarValue + " / currentFontSize: " + currentFontSize);

                    Preferences.setConfigInt(mContext,"FONT_SIZES_SLIDER",seekBarValue);
                    // REFRESH = 1 makes backToHome return RESULT_OK with the refreshLayout extra.
                    Preferences.setConfigInt(mContext,"REFRESH",1);
                }
            }
            else if (key.equals("SHOW_DESC")) {
                SwitchPreference switchPreference = (SwitchPreference) preference;

                // A stored -1 counts as on: on first run the switch is shown checked and 1 is
                // written back.
                if (stringValue.equals("-1") || stringValue.equals("1") || stringValue.equals("true")) {
                    switchPreference.setChecked(true);
                    Preferences.setConfigInt(mContext,"SHOW_DESC", 1);
                } else {
                    switchPreference.setChecked(false);
                    Preferences.setConfigInt(mContext,"SHOW_DESC", 0);
                }

                // The incoming value is compared with the old int as text. A Boolean from a user
                // toggle ("true"/"false") never matches "0" or "1", so each toggle logs. The bind
                // pass passes the stored int itself, so it never logs.
                if (!stringValue.equals(String.valueOf(currentDesc))) {

                    Bundle eventParams = new Bundle();
                    eventParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interactive");
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "setting");
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME,
                            "setting_desc_" + ((stringValue.equals("1") || stringValue.equals("true") ) ? "show" : "hide"));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                }
            }
            else if (key.equals("WEEK_START")) {
                ListPreference listPreference = (ListPreference) preference;

                // An unset start day (-1) is treated as "0", so the list falls back to the entry
                // whose value is "0".
                if("-1".equals(stringValue)) {
                    stringValue = "0";
                }

                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
                // Only index 1 stores 1 (logged as monday). Any other index, including -1 for an
                // unknown value, stores 0.
                if (index==1) {
                    Preferences.setConfigInt(mContext,"WEEK_START", 1);
                } else {
                    Preferences.setConfigInt(mContext,"WEEK_START", 0);
                }

                listPreference.setValueIndex(index);
                // This runs on every call, including the bind pass when the screen opens.
                Preferences.setConfigInt(mContext,"REFRESH",1);

                if (!stringValue.equals(String.valueOf(currentWeekStart))) {
                    Bundle eventParams = new Bundle();
                    eventParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interactive");
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "setting");
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME,
                            "setting_" + ((stringValue.equals("1") || stringValue.equals("true") ) ? "monday" : "sunday"));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                }
            }
            else if (key.equals("ENTERSAVE")) {
                SwitchPreference switchPreference = (SwitchPreference) preference;

                // Same mapping as SHOW_DESC: "-1", "1" and "true" mean on, and anything else means
                // off.
                if (stringValue.equals("-1") || stringValue.equals("1") || stringValue.equals("true")) {
                    switchPreference.setChecked(true);
                    Preferences.setConfigInt(mContext,"ENTERSAVE", 1);
                } else {
                    switchPreference.setChecked(false);
                    Preferences.setConfigInt(mContext,"ENTERSAVE", 0);
                }

                // As with SHOW_DESC, a Boolean from a toggle always differs from the stored int
                // text, so each user toggle logs.
                if (!stringValue.equals(String.valueOf(currentEnterSave))) {

                    Bundle eventParams = new Bundle();
                    eventParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interactive");
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "setting");
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME,
                            "setting_entersave_" + ((stringValue.equals("1") || stringValue.equals("true") ) ? "true" : "false"));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                }
            }
            else if (key.equals("REMINDER")) {
                SwitchPreference switchPreference = (SwitchPreference) preference;

                // From Android 12 (S) on, exact alarms need the user's grant. Older versions
                // always allow them.
                AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
                boolean hasPermission;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    hasPermission = alarmManager.canScheduleExactAlarms();
                } else {
                    hasPermission = true;
                }
                // Without the grant the switch is forced off and 0 is stored, whatever was
                // requested. The alarm is cancelled only when the incoming value differs from the
                // stored one.
                if (!hasPermission) {
                    Toast.makeText(mContext, R.string.noPermission, Toast.LENGTH_SHORT).show();
                    switchPreference.setChecked(false);
                    Preferences.setConfigInt(mContext, "REMINDER", 0);
                    if (!stringValue.equals(String.valueOf(currentReminder))) {
                        disableNotification();
                    }
                } else {
                    // The "notes" channel and the app-wide notification setting decide whether
                    // turning the reminder on is possible.
                    NotificationManager notificationManager = NotificationHelper.getNotificationManager(mContext);
                    NotificationChannel channel = notificationManager.getNotificationChannel("notes");

                    // The reminder counts as on only when the "notes" channel exists, app
                    // notifications are enabled and the channel is not set to IMPORTANCE_NONE.
                    // Switching it off works either way.
                    if ((channel != null && notificationManager.areNotificationsEnabled() && channel.getImportance() != NotificationManager.IMPORTANCE_NONE)
                            || stringValue.equals("0") || stringValue.equals("false")) {
                        if (stringValue.equals("0") || stringValue.equals("false")) {
                            switchPreference.setChecked(false);
                            Preferences.setConfigInt(mContext, "REMINDER", 0);
                            // For example, a toggle to "false" while stored 1 differs, so the
                            // alarm and the boot receiver are both disabled.
                            if (!stringValue.equals(String.valueOf(currentReminder))) {
                                disableNotification();
                            }
                        } else {
                            switchPreference.setChecked(true);
                            Preferences.setConfigInt(mContext, "REMINDER", 1);
                            // An unset reminder (-1) is turned on here, so it is scheduled too.
                            if (!stringValue.equals(String.valueOf(currentReminder)) || currentReminder < 0) {
                                enableNotification();
                            }
                        }
                    } else if ((stringValue.equals("1") || stringValue.equals("true")) && isUserAction) {
                        // Notifications are blocked: send the user to the app's notification settings
                        if (channel != null) {
                            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                        } else {
                            // With no "notes" channel yet, one is created at default importance so
                            // that the settings screen opened next has a channel to show.
                            NotificationChannel newChannel = new NotificationChannel("notes", "Notes", NotificationManager.IMPORTANCE_DEFAULT);
                            notificationManager.createNotificationChannel(newChannel);
                        }
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
                        // NEW_TASK is needed because the activity is started from the application
                        // context, not from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The settings screen is opened only if some activity can handle the
                        // intent. Otherwise the request is silently dropped.
                        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                            mContext.startActivity(intent);
                        }
                    }
                    // Reminder changes are logged only in the branch that has the exact-alarm
                    // grant.
                    if (!stringValue.equals(String.valueOf(currentReminder))) {
                        Bundle eventParams = new Bundle();
                        eventParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interactive");
                        eventParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "setting");
                        eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME,
                                "setting_reminder_" + ((stringValue.equals("0") || stringValue.equals("false") ) ? "off" : "on"));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    }
                    // This re-enables the redirect after the bind pass, which cleared it.
                    setUserAction(true);

                }


            }

            // Returning true accepts the change, so the preference widget keeps the new value.
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        // Back goes through backToHome so that a result is always set before finishing.
        backToHome();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept, not the activity, because it outlives this screen.
        mContext = getApplicationContext();
        mActivity = Setting.this;

        // The locale must be applied before the fragment is added, so its resources load in the
        // saved language.
        initLocale();

        // 設置顯示的布局
        this.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPreferenceFragment()).commit();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The screen name is reported to analytics without a class override.
        mFirebaseAnalytics.setCurrentScreen(this,"Setting", null /* class override */);

       // The action bar is styled before its title is set.
       decoActionBar();

        ab = getSupportActionBar();
        ab.setTitle(R.string.setting);
    }

    /**
     * Only a stored "en" selects English (US). Any other value, including an unset one, selects
     * Chinese (Hong Kong).
     */
    private static void initLocale() {
        String lang = Preferences.getConfigString(mContext,"LANG");
        if(lang.equals("en")){
            setLocale("en", "US");
        } else {
            setLocale("zh", "HK");
        }
    }

    private void decoActionBar() {
        ab = getSupportActionBar();

        // An ARGB colour with full alpha (ff) for the bar background.
        ColorDrawable barColor = new ColorDrawable(0xffa32529);
        ab.setBackgroundDrawable(barColor);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        // This shows the up arrow, which onOptionsItemSelected routes to backToHome.
        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The flag is read and then cleared, so the next visit to the screen starts from 0. A value of
     * 1 returns RESULT_OK with a refreshLayout extra; any other value returns RESULT_CANCELED.
     */
    private void backToHome() {

        // 更新UI
        int refresh = Preferences.getConfigInt(mContext,"REFRESH");
        Preferences.setConfigInt(mContext,"REFRESH",0);
        Intent intent = new Intent();
        if(refresh==1) {
            intent.putExtra("refreshLayout", "refreshLayout");
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        this.finish();
        // Called after finish, this suppresses the exit animation.
        this.overridePendingTransition(0, 0);
    }

    /**
     * The up arrow behaves like Back, so both paths report REFRESH to the caller the same way.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
           case android.R.id.home:
               // Home menu item is pressed
               backToHome();
               return true;
           default:
               return super.onOptionsItemSelected(item);
       }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }


    /**
     * Masks the size bits of screenLayout and returns true when the size class is XLARGE or
     * larger.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Preferences are inflated in onCreatePreferences, which super.onCreate calls, so
     * findPreference works after that call.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);

            // Cleared so that binding REMINDER below cannot open the system notification settings.
            isUserAction = false;

            Preference langPicker = findPreference("LANG");
            // Fails fast with a NullPointerException if the inflated screen lacks this key.
            Objects.requireNonNull(langPicker);
            bindPreferenceSummaryToValue(langPicker);

            Preference fontSizesSlider = findPreference("FONT_SIZES_SLIDER");
            Objects.requireNonNull(fontSizesSlider);
            bindPreferenceSummaryToValue(fontSizesSlider);

            Preference showDescSwitch = findPreference("SHOW_DESC");
            Objects.requireNonNull(showDescSwitch);
            bindPreferenceSummaryToValue(showDescSwitch);

            Preference weekStartSwitch = findPreference("WEEK_START");
            Objects.requireNonNull(weekStartSwitch);
            bindPreferenceSummaryToValue(weekStartSwitch);

            Preference enterSaveSwitch = findPreference("ENTERSAVE");
            Objects.requireNonNull(enterSaveSwitch);
            bindPreferenceSummaryToValue(enterSaveSwitch);

            Preference reminderSwitch = findPreference("REMINDER");
            Objects.requireNonNull(reminderSwitch);
            bindPreferenceSummaryToValue(reminderSwitch);

            // REMINDER_TIME holds minutes after midnight. A negative (unset) value defaults to
            // 480, and 480/60 = 8 with 480%60 = 0 gives "08:00".
            int pTime = Preferences.getConfigInt(mContext,"REMINDER_TIME");
            if(pTime<0)  pTime = 480;
            int hour = (int)Math.floor(pTime/60);
            int minute = (int)Math.floor(pTime%60);
            Preference reminderTime = findPreference("REMINDER_TIME");
            // Both fields are zero-padded; for example 545 minutes shows as "09:05".
            reminderTime.setSummary((hour < 10 ? "0":"")+hour+":"+(minute < 10 ? "0":"")+ minute);

            // Asks for confirmation first. Only the positive button deletes the notes and sets
            // REFRESH, so the caller redraws when this screen closes.
            findPreference("DELETE_ALL_NOTES").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.delete_all_note_title);
                    builder.setMessage(R.string.delete_all_note_desc);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // delete all notes
                            Bundle eventParams = new Bundle();
                            eventParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interactive");
                            eventParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "setting");
                            eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "setting_clearall_confirm");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                            Preferences.removeAllNotes(mContext);
                            Preferences.setConfigInt(mContext,"REFRESH",1);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                    // Returning false leaves the click unhandled, so the preference's default
                    // click handling still runs.
                    return false;
                }
            });

            // Opens the help page in a browser, passing the current UI language code as a query
            // parameter.
            findPreference("FEEDBACK").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Bundle eventParams = new Bundle();
                    eventParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interactive");
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "setting");
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "setting_help");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    // The language comes from the current resource configuration, which setLocale
                    // updated.
                    String currentLang = getResources().getConfiguration().locale.getLanguage();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.help-site.example/hkholidays/help.php?lang="+currentLang)));
                    return false;
                }
            });

            // If the package lookup fails, versionName stays null and the summary is cleared.
            String versionName = null;
            try {
                versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            findPreference("CURRENT_VERSION").setSummary(versionName);
            findPreference("CURRENT_VERSION").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Bundle eventParams = new Bundle();
                    eventParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interactive");
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "setting");
                    eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "setting_version");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    return false;
                }
            });


            // Opens a time picker preset to the stored time, with the same 08:00 default as above.
            Preference time=findPreference("REMINDER_TIME");
            time.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int pTime = Preferences.getConfigInt(mContext,"REMINDER_TIME");
                    if(pTime<0)  pTime = 480;
                    int hour = (int)Math.floor(pTime/60);
                    int minute = (int)Math.floor(pTime%60);
                    // The picker follows the system's 12- or 24-hour setting.
                    new TimePickerDialog(mActivity,timeSetListener,hour,minute, DateFormat.is24HourFormat(mActivity)).show();
                    return false;
                }
                // The picked time is stored as minutes; for example 21:05 becomes 21*60+5 = 1265.
                // REMINDER is set to 1 and the alarm is scheduled at that time.
                private TimePickerDialog.OnTimeSetListener timeSetListener =new TimePickerDialog.OnTimeSetListener(){

                    @Override
                    public void onTimeSet(TimePicker picker, int hour, int minute) {
                        Preferences.setConfigInt(mContext,"REMINDER_TIME",hour*60+minute);
                        Preferences.setConfigInt(mContext,"REMINDER",1);
                        int pickerHour;
                        int pickerMinute;
                        // getHour and getMinute exist from Android M (API 23). Older versions use
                        // getCurrentHour and getCurrentMinute.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            pickerHour = picker.getHour();
                            pickerMinute = picker.getMinute();
                        } else {
                            pickerHour = picker.getCurrentHour();
                            pickerMinute = picker.getCurrentMinute();
                        }
                        time.setSummary((pickerHour < 10 ? "0":"")+pickerHour+":"+(pickerMinute < 10 ? "0":"")+ pickerMinute);
                        // Schedules the daily alarm at the picked time and enables the boot
                        // receiver.
                        setNotification(pickerHour, pickerMinute);
                        Bundle eventParams = new Bundle();
                        eventParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interactive");
                        eventParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "setting");
                        eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME,"setting_reminder_time");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, eventParams);
                    }
                };
            });
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Inflates the general settings screen, starting from rootKey.
            setPreferencesFromResource(R.xml.pref_general, rootKey);
        }

        @Override
        public void onResume() {
            super.onResume();

            NotificationManager notificationManager = NotificationHelper.getNotificationManager(mContext);
            NotificationChannel channel = notificationManager.getNotificationChannel("notes");

            boolean reminderIsOn = channel != null && notificationManager.areNotificationsEnabled() && channel.getImportance() != NotificationManager.IMPORTANCE_NONE && Preferences.getConfigInt(mContext, "REMINDER") == 1;
            isUserAction = false;
            TwoStatePreference reminderSwitch = findPreference("REMINDER");
            if (reminderSwitch != null) {
                // setChecked changes only the displayed state and does not go through the change
                // listener.
                reminderSwitch.setChecked(reminderIsOn);
            }
            setUserAction(true);


        }
    }

    /**
     * Set the given Locale
     * @param langCode for example  "zh","en"
     * @param countryCode for example "HK","US"
     */
    public static void setLocale(String langCode, String countryCode) {
        //Save language to preferences
        Preferences.setConfigString(mContext, "LANG", langCode);

        //Set it to the resources of the app
        Locale myLocale = new Locale(langCode, countryCode);
        // This changes the default locale for the whole process, which also affects default
        // formatting.
        Locale.setDefault(myLocale);
        Resources res = mActivity.getResources();
        Configuration config = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mActivity.createConfigurationContext(config);
        }
        // The new locale is written into the activity's resource configuration. Views that are
        // already inflated keep their text, which is why the LANG branch restarts the activity.
        config.locale = myLocale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Registers the shared listener and then calls it once with the stored value: a String for
     * LANG and an int for every other key. The listener has no branch for SHOW_HOLIDAY_NAME,
     * SHOW_FESTIVAL or SATURDAY_IS_HOLIDAY, so for those keys the call only returns true.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's current value.
        String key = preference.getKey();

        if (key.equals("LANG")) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigString(mContext, "LANG"));
        }
        else if (key.equals("FONT_SIZES_SLIDER")) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigInt(mContext,"FONT_SIZES_SLIDER"));
        }
        else if (key.equals("SHOW_DESC")) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigInt(mContext,"SHOW_DESC"));
        }
        else if (key.equals("SHOW_HOLIDAY_NAME")) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigInt(mContext,"SHOW_HOLIDAY_NAME"));
        }
        else if (key.equals("SHOW_FESTIVAL")) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigInt(mContext,"SHOW_FESTIVAL"));
        }
        else if (key.equals("WEEK_START")) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigInt(mContext,"WEEK_START"));
        }
        else if (key.equals("SATURDAY_IS_HOLIDAY")) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigInt(mContext,"SATURDAY_IS_HOLIDAY"));
        }
        else if (key.equals("ENTERSAVE")) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigInt(mContext,"ENTERSAVE"));
        }
        else if (key.equals("REMINDER")) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigInt(mContext,"REMINDER"));
        }
    }

    /**
     * Schedules the repeating daily notification at the given time and enables the boot receiver.
     */
    public static void setNotification(int hour,int minute) {
        NotificationHelper.scheduleRepeatingRTCNotification(mContext, hour, minute);
        NotificationHelper.enableBootReceiver(mContext);
    }

    /**
     * Decodes the stored minutes (defaulting to 480, 08:00) into an hour and minute, then
     * schedules the alarm the same way as setNotification.
     */
    public static void enableNotification() {
        int pTime = Preferences.getConfigInt(mContext,"REMINDER_TIME");
        if(pTime<0) {
            pTime = 480;
        }
        int hour = (int)Math.floor(pTime/60);
        int minute = (int)Math.floor(pTime%60);
        NotificationHelper.scheduleRepeatingRTCNotification(mContext, hour, minute);
        NotificationHelper.enableBootReceiver(mContext);
    }

    /**
     * Cancels the alarm and disables the boot receiver that the enable paths turn on.
     */
    public static void disableNotification() {
        NotificationHelper.cancelAlarmRTC();
        NotificationHelper.disableBootReceiver(mContext);
    }

    /**
     * Writes a debug message under the PFDEBUG tag.
     */
    private static void pfLog(String msg) {
        Log.d("PFDEBUG", msg);
    }
}
