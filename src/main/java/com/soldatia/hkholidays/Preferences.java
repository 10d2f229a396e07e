/*
 * Reads and writes two SharedPreferences files: CONFIG_PREF for settings, and CUSTOM_EVENT_PREF
 * for notes keyed by yyyyMMdd date. Note text is stored encrypted through EncryptionUtil: setNotes
 * encrypts it, and getNote, getAllNotesCSV and callers of getAllNotesArray decrypt it. All writes
 * use apply, so they update memory at once and save to disk later.
 */
package com.soldatia.hkholidays;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Preferences {

    private static void pfLog(String stringToLog) {
        Log.d("PFDEBUG", stringToLog);
    }

    /**
     * Keeps only digits and dots, then the last eight characters. E.g. "abc120240315" becomes
     * "120240315" and then "20240315".
     */
    public static String checkKey(String stringToExtract) {
        String output = stringToExtract.replaceAll("[^\\d.]", "");
        if (output.length() > 8) output = output.substring(output.length() - 8);
        return output;
    }

    /**
     * Joins entries as "key:value" lines with the stored, still encrypted, values. Returns an
     * empty string when there are no notes.
     */
    public static String getAllNotes(Context context) {
        Map<String, ?> allEntries = getNotesPref(context).getAll();
        String full = "";
        if (allEntries == null || allEntries.isEmpty())
            return full;

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            full = full + checkKey(entry.getKey()) + ":" + entry.getValue().toString() + "\n";
        }
        return full;
    }

    private static SharedPreferences getConfigPref(Context applicationContext) {
        return applicationContext.getSharedPreferences("CONFIG_PREF", Context.MODE_PRIVATE);
    }

    private static SharedPreferences getNotesPref(Context applicationContext) {
        return applicationContext.getSharedPreferences("CUSTOM_EVENT_PREF", Context.MODE_PRIVATE);
    }

    public static int getConfigInt(Context applicationContext, String key) {
        SharedPreferences configFile = getConfigPref(applicationContext);
        // Returns -1 when the key is absent, so a stored 0 can be told apart from a missing value.
        return configFile.contains(key) ? configFile.getInt(key, 0) : -1;
    }

    public static long getConfigLong(Context applicationContext, String key) {
        SharedPreferences configFile = getConfigPref(applicationContext);
        // Returns 0 when the key is absent, the same as a stored 0.
        return configFile.contains(key) ? configFile.getLong(key, 0) : 0;
    }

    public static String getConfigString(Context applicationContext, String key) {
        SharedPreferences configFile = getConfigPref(applicationContext);
        return configFile.getString(key, "");
    }

    /**
     * Returns an empty string for a missing note or one that fails to decrypt.
     */
    public static String getNote(Context context, String date) {
        SharedPreferences notesFile = getNotesPref(context);
        String value;
        value = notesFile.getString(date, "");
        try {
            value = TextUtils.isEmpty(value) ? "" : EncryptionUtil.decrypt(value);
        } catch (Exception e) {
            value = "";
        }
        return value;
    }

    public static int getNoteCount(Context context) {
        return getNotesPref(context).getAll().size();
    }

    /**
     * The cast assumes every stored value is a String. The TreeMap gives ascending key order,
     * which is chronological for eight-digit dates.
     */
    public static TreeMap<String, String> getAllNotesArray(Context context) {
        SharedPreferences sharedPref = getNotesPref(context);
        Map<String, String> map = (Map<String, String>) sharedPref.getAll();

        return new TreeMap<>(map);
    }

    /**
     * Builds a calendar-import CSV with one all-day row per note. The end date is the day after
     * the start, e.g. 20240315 gives "03/15/2024" to "03/16/2024". Returns null, dropping the
     * header, when there are no notes.
     */
    public static StringBuilder getAllNotesCSV(Context context) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("Subject,Start date,End date,All Day Event,Description");
        stringBuilder.append("\n");

        Map<String, ?> allEntries = getNotesPref(context).getAll();
        if (allEntries == null || allEntries.isEmpty())
            return null;

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String dateStr = entry.getKey();
            SimpleDateFormat formatterIn = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            SimpleDateFormat formatterOut = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            try {
                Date date = formatterIn.parse(dateStr);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.DATE, 1);
                // Parsing and decryption both finish before anything is appended, so a failing
                // entry is skipped whole rather than leaving a partial row.
                String decryptedMsg = EncryptionUtil.decrypt(entry.getValue().toString());

                String utf8String = new String(decryptedMsg.getBytes("UTF-8"), "UTF-8");
                stringBuilder.append('"').append(utf8String.replace("\"", "\"\"")).append('"').append(",");

                stringBuilder.append('"').append(formatterOut.format(date)).append('"').append(",");
                stringBuilder.append('"').append(formatterOut.format(cal.getTime())).append('"').append(",");
                stringBuilder.append('"').append("True").append('"').append(",");
                stringBuilder.append('"').append(context.getString(R.string.imported_from_hkholidays)).append('"');
                stringBuilder.append("\n");
            } catch (ParseException | IOException | GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder;
    }

    public static void removeAllNotes(Context applicationContext) {
        getNotesPref(applicationContext).edit().clear().apply();
    }

    public static void removeNote(Context context, String date) {
        SharedPreferences.Editor editor = getNotesPref(context).edit();
        editor.remove(date);
        editor.apply();
    }

    public static void setConfigInt(Context applicationContext, String key, int value) {
        getConfigPref(applicationContext).edit().putInt(key, value).apply();
    }

    public static void setConfigLong(Context applicationContext, String key, long value) {
        getConfigPref(applicationContext).edit().putLong(key, value).apply();
    }

    public static void setConfigString(Context applicationContext, String key, String value) {
        getConfigPref(applicationContext).edit().putString(key, value).apply();
    }

    /**
     * If encryption throws, the error is logged and nothing is stored; any earlier value for the
     * key stays.
     */
    public static void setNotes(Context context, String key, String value) {
        try {
            String encrypted = EncryptionUtil.encrypt(value);
            getNotesPref(context).edit().putString(key, encrypted).apply();
        } catch (Exception e) {
            Log.e("PFDEBUG", "setNotes error " + e.getMessage());
        }
    }
}
