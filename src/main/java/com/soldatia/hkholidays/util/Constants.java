/*
 * Gathers the app's shared constant values in one place: string keys for stored settings and user
 * state, names of preference stores, a country code, a file name, web addresses and a holiday
 * fetch interval. Every field is public, static and final, so other classes read them directly and
 * nothing here changes at run time.
 */
package com.soldatia.hkholidays.util;

import java.util.concurrent.TimeUnit;

public class Constants {
    public static final String COUNTRY_CODE = "HK";
    public static final int BACKUP_MAX = 10;
    public static final String FILENAME = "hkholidays";
    public static final int DEFAULT_HOLIDAY_MODE = 0;
    public static final String TAG = "PFDEBUG";
    public static final String USER_FIRST_RUN = "FIRST_RUN";
    /**
     * Where these strings serve as keys, stored data is found by the string itself and not by the
     * constant's name, so SETTING_FONT_SIZE reads "FONT_SIZES_SLIDER"; editing a string would
     * leave data saved under the old text unreachable.
     */
    public static final String SETTING_SHOW_HOLIDAY_NAME = "SHOW_HOLIDAY_NAME";
    public static final String SETTING_SATURDAY_IS_HOLIDAY = "SATURDAY_IS_HOLIDAY";
    public static final String SETTING_WEEK_START = "WEEK_START";
    public static final String SETTING_TOGGLE_VIEW = "TOGGLE_VIEW";
    public static final String SETTING_FONT_SIZE = "FONT_SIZES_SLIDER";
    public static final String SETTING_SHOW_DESC = "SHOW_DESC";
    public static final String SETTING_ENTERSAVE = "ENTERSAVE";
    public static final String SETTING_SHOW_FESTIVAL = "SHOW_FESTIVAL";
    public static final String USER_UID = "UID";
    public static final String APP_CONFIG = "APP_CONFIG";
    public static final String CAL_CONFIG = "CAL_CONFIG";
    public static final String AD_CONFIG = "AD_CONFIG";
    public static final String HOLIDAY = "HOLIDAY";
    public static final String CONFIG_PREF = "CONFIG_PREF";
    public static final String HOLIDAY_LAST_FETCH = "HOLIDAY_LAST_FETCH";
    public static final String USER_LAST_OPEN_APP_DATE = "USER_LAST_OPEN_APP_DATE";
    public static final String USER_APP_COUNTER = "USER_APP_COUNTER";
    public static final String USER_LAST_SPLASH = "LAST_SPLASH";
    public static final String USER_LAST_STATS = "LAST_STATS";
    public static final String USER_BACKUP_ALERT = "USER_BACKUP_ALERT";
    public static final String SETTING_LANG = "LANG";
    public static final String SETTING_REMINDER = "REMINDER";
    public static final String SETTING_REMINDER_TIME = "REMINDER_TIME";
    public static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    public static final String CUSTOM_EVENT_PREF = "CUSTOM_EVENT_PREF";
    /**
     * The base address ends with a slash, so a file name can be appended straight onto it to form
     * a full address.
     */
    public static final String HOLIDAY_FILEPATH = "https://www.app.example/hkholidays/";
    public static final String HOLIDAY_CLIENT_TIMESTAMP = "HOLIDAY_CLIENT_TIMESTAMP";
    public static final String HOLIDAY_SERVER_TIMESTAMP = "HOLIDAY_SERVER_TIMESTAMP";
    /**
     * One day in milliseconds: TimeUnit.DAYS.toMillis(1) gives 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public static final long HOLIDAY_FETCH_INTERVAL = TimeUnit.DAYS.toMillis(1);
    public static final String HELP_URL = "https://www.app.example/hkholidays/help.php";
    public static final String USER_HIGH_CONTRAST = "HIGH_CONTRAST";
}
