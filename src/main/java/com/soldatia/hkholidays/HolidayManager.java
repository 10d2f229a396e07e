/*
 * Keeps holiday data in memory as a map from yyyyMMdd date keys to THoliday records and answers
 * per-date questions from it. init loads the JSON cached in preferences, or the bundled asset on
 * first run, parses it into the map and records the earliest and latest years present, then may
 * start a background refresh. The refresh downloads the JSON through Volley, caches it and
 * rebuilds the map, so lookups see new data only once the response arrives. All state is static or
 * lives in the single instance, and init or forceFetchApiHoliday must run first because they set
 * the context the other members use.
 */
package com.soldatia.hkholidays;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.soldatia.hkholidays.dto.THoliday;
import com.soldatia.hkholidays.util.Constants;
import com.soldatia.hkholidays.util.Util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HolidayManager {

    /**
     * Eagerly created single instance; the private constructor keeps it the only one.
     */
    private static HolidayManager ourInstance = new HolidayManager();
    /**
     * Parsed data keyed by date strings such as "20241225"; null until the first successful parse,
     * and while null every lookup returns its empty default.
     */
    private HashMap<String, THoliday> hmHoliday;
    private HashMap<String, THoliday> hmWorkDay;
    /**
     * Application context taken in init or forceFetchApiHoliday, so holding it statically does not
     * keep an activity alive.
     */
    private static Context mContext;
    /**
     * Starts at the extremes so the first parsed year replaces both; before any data is parsed,
     * getYearStart returns Integer.MAX_VALUE and getYearEnd returns 0.
     */
    private static int yearStart = Integer.MAX_VALUE;
    private static int yearEnd = 0;
    /**
     * Created on the first fetch and reused for later ones.
     */
    private static RequestQueue queue;

    private HolidayManager() {
    }

    public static HolidayManager getInstance() {
        return ourInstance;
    }

    /**
     * True while fewer than Constants.HOLIDAY_FETCH_INTERVAL milliseconds have passed since the
     * time stored under "HOLIDAY_LAST_FETCH".
     */
    private boolean isTooFrequent(){
        long lastExecution = Preferences.getConfigLong(mContext, "HOLIDAY_LAST_FETCH");
        long now = System.currentTimeMillis();
        return (now - lastExecution) < Constants.HOLIDAY_FETCH_INTERVAL;
    }

    /**
     * Downloads the holiday JSON unless throttled; forceFetch bypasses both the interval check and
     * the timestamp comparison.
     */
    private void apiHoliday(boolean forceFetch){

        if(isTooFrequent() && !forceFetch){
            return;
        }

        final String REST_URL = "https://api.holidays.example/hkholidays/hkholidays.json";
        final String checkholidayServerTimestamp = Preferences.getConfigString(mContext, "HOLIDAY_SERVER_TIMESTAMP");
        final String checkholidayClientTimestamp = Preferences.getConfigString(mContext, "HOLIDAY_CLIENT_TIMESTAMP");

        // Skips the download when the stored server timestamp matches the one recorded after the
        // last successful download.
        if(checkholidayServerTimestamp.equals(checkholidayClientTimestamp) && !forceFetch){
            return;
        }

        if(queue == null) {
            queue = Volley.newRequestQueue(mContext);
        }

        // The listener runs asynchronously, so the cached JSON and the map are replaced only after
        // the request completes.
        StringRequest request = new StringRequest(Request.Method.GET, REST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null){
                            return;
                        }
                        try {
                            // Reinterpret the ISO-8859-1 decoded response as UTF-8
                            String holidayJson = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                            Preferences.setConfigString(mContext, "HOLIDAY", holidayJson);
                            // The client timestamp changes only on success, so after a failed
                            // download the timestamps still differ and a later call tries again.
                            Preferences.setConfigString(mContext, "HOLIDAY_CLIENT_TIMESTAMP", checkholidayServerTimestamp);
                            Preferences.setConfigLong(mContext, "HOLIDAY_LAST_FETCH", System.currentTimeMillis());
                            updateHolidayObj(holidayJson);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        queue.add(request);
    }

    /**
     * Parses every key as yyyyMMdd and widens yearStart and yearEnd to cover its year; keys
     * "20240101" and "20251225" give a range of 2024 to 2025. Keys that fail to parse are logged
     * and skipped.
     */
    private void calYearStartEnd(){
        for (Map.Entry<String, THoliday> entry : hmHoliday.entrySet()) {
            String key = entry.getKey();
            SimpleDateFormat dateInDateFormat = new SimpleDateFormat("yyyyMMdd");
            Date parsedDate = null;
            try {
                parsedDate = dateInDateFormat.parse(key);
                Calendar cal = Calendar.getInstance();
                cal.setTime(parsedDate);

                int yyyy = cal.get(Calendar.YEAR);
                yearStart = Math.min(yyyy, yearStart);
                yearEnd = Math.max(yyyy, yearEnd);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses JSON text into hmHoliday, then recomputes the year range. Empty text, or text that
     * parses to null, keeps the previous map and year range.
     */
    private void updateHolidayObj(String hkholidaysJSON){
        int len = hkholidaysJSON.length();
        if (len == 0) return;
        char first = hkholidaysJSON.charAt(0);
        // Strip surrounding quotes when the JSON was stored as a quoted string
        if(first == '\"'){
            char lastChar = hkholidaysJSON.charAt(len-1);
            if(lastChar == '\"'){
                // For "\"{}\"" of length 4, this substring gives "{}" of length 2, and the next
                // one, taking the first len-2 characters, leaves "{}" as it is.
                hkholidaysJSON = hkholidaysJSON.substring(1, len-1);
                hkholidaysJSON = hkholidaysJSON.substring(0, len-2);
            }
        }

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, THoliday>>(){}.getType();
        try {
            // If parsing throws, the assignment never happens, so the previous map and year range
            // are kept.
            HashMap<String, THoliday> parsed = gson.fromJson(hkholidaysJSON, type);
            if (parsed != null) {
                hmHoliday = parsed;
                calYearStartEnd();
            }
        } catch (IllegalStateException | JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the context and downloads regardless of throttling or timestamps; the map changes only
     * when the response arrives.
     */
    public void forceFetchApiHoliday(Context context){
        mContext = context.getApplicationContext();
        apiHoliday(true);
    }

    /**
     * Returns the note stored under the date's yyyyMMdd key; needs the context set by init.
     */
    public String getCustomText(Calendar cal) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String day = dateFormat.format(cal.getTime());
        return Preferences.getNote(mContext, day);
    }

    /**
     * Formats the calendar date into the map key, so 25 December 2024 becomes "20241225".
     */
    public String getDayDescription(Calendar cal) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String day = dateFormat.format(cal.getTime());
        return getDayDescription(day);
    }

    /**
     * Returns the record's description, or an empty string when the key is null, no data is loaded
     * or the date has no record.
     */
    public String getDayDescription(String strDate) {
        if(strDate != null ) {
            if (hmHoliday != null) {
                THoliday hd = hmHoliday.get(strDate);
                if (hd != null) {
                    return hd.getDesc();
                }
            }
        }
        return "";
    }

    public String getHolidayTitle(Calendar cal) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String day = dateFormat.format(cal.getTime());
        return getHolidayTitle(day);
    }
    /**
     * Same lookup as getDayDescription but returns the title, with an empty string in the same
     * cases.
     */
    public String getHolidayTitle(String strDate) {
        if(strDate != null ) {
            if (hmHoliday != null) {
                THoliday hd = hmHoliday.get(strDate);
                if (hd != null) {
                    return hd.getTitle();
                }
            }
        }
        return "";
    }

    public int getYearEnd() {
        return yearEnd;
    }

    public int getYearStart() {
        return yearStart;
    }

    /**
     * Must run before the lookups. Loads the cached JSON, falling back to the bundled asset and
     * caching it, builds the map synchronously, then asks for a refresh that throttling or
     * matching timestamps may skip.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        String holidayJson = Preferences.getConfigString(mContext, "HOLIDAY");
        if(holidayJson.isEmpty()){
            holidayJson = Util.getStringFromAssets(mContext, "hkholidays.json");
            Preferences.setConfigString(mContext, "HOLIDAY", holidayJson);
        }
        updateHolidayObj(holidayJson);
        apiHoliday(false);
    }

    public boolean isPublicHoliday(Calendar cal) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String day = dateFormat.format(cal.getTime());
        return isPublicHoliday(day);
    }

    /**
     * Parses a yyyyMMdd string with the default time zone and compares the weekday; unparsable
     * input is logged and returns false.
     */
    public boolean isSaturday(String strDate){
        SimpleDateFormat dateInDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date parsedDate = null;
        try {
            parsedDate = dateInDateFormat.parse(strDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(parsedDate);
            int day = cal.get(Calendar.DAY_OF_WEEK);
            return day == Calendar.SATURDAY;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same parsing as isSaturday, checking for Sunday instead.
     */
    public boolean isSunday(String strDate){
        SimpleDateFormat dateInDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date parsedDate = null;
        try {
            parsedDate = dateInDateFormat.parse(strDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(parsedDate);
            int day = cal.get(Calendar.DAY_OF_WEEK);
            return day == Calendar.SUNDAY;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only dates with a record can be public holidays; anything else, including a missing map,
     * returns false.
     */
    public boolean isPublicHoliday(String strDate) {
        if(strDate != null ) {
            if (hmHoliday != null) {
                THoliday hd = hmHoliday.get(strDate);
                if (hd != null) {
                    return hd.isPublicHoliday();
                }
            }
        }
        return false;
    }

    public boolean isWorkDay(Calendar cal) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String day = dateFormat.format(cal.getTime());
        return isWorkDay(day);
    }

    /**
     * Reads the work-day flag from the record; a date without a record returns false, so ordinary
     * weekdays absent from the data also return false.
     */
    public boolean isWorkDay(String strDate) {
        if(strDate != null ) {
            if (hmHoliday != null) {
                THoliday hd = hmHoliday.get(strDate);
                if (hd != null) {
                    return hd.isWorkDay();
                }
            }
        }
        return false;
    }

}
