/*
 * Robolectric tests of how app config and holiday data fetched from StubServer replace or keep the
 * bundled versions. AppConfigManager and HolidayManager are singletons whose results go into
 * Preferences under APP_CONFIG, HOLIDAY and HOLIDAY_CLIENT_TIMESTAMP, and newYearCell() reloads
 * the calendar and reads the 1 January 2026 cell to see which holiday data is in use. Fetches are
 * asynchronous, so each step waits on TestApp.idleUntil, and fixed waits are used where the
 * expected outcome is that nothing changes.
 */
package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.soldatia.hkholidays.ui.CalendarView;
import com.soldatia.hkholidays.util.Util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataRefreshTest {
    // Served app config replaces the bundled one; a new last_update_time refetches holidays, an equal one not.
    @Test
    public void servedConfigAndHolidaysReplaceTheBundledOnes() throws InterruptedException {
        StubServer.start();
        MainActivity activity = TestApp.startMain();
        Context app = activity.getApplicationContext();
        AppConfigManager.apiAppConfig(); // as onRestart does; AppClass asked before the server ran
        // The served config's last_update_time is 20260301000000, differing from the bundled
        // 202601010000.
        TestApp.idleUntil(() -> "20260301000000".equals(AppConfigManager.getInstance().getAppConfig().last_update_time));
        assertEquals("107", AppConfigManager.getInstance().getAppConfig().latest_app_version);
        assertTrue(Preferences.getConfigString(app, "APP_CONFIG").contains("20260301000000"));
        String bundled = Util.getStringFromAssets(app, "hkholidays.json");
        // The config fetch alone leaves the holiday data as the bundled asset.
        assertEquals(bundled, Preferences.getConfigString(app, "HOLIDAY"));

        // Matching the served last_update_time, so init must not refetch; the fixed 1.5 s wait
        // covers a fetch that must not happen.
        Preferences.setConfigString(app, "HOLIDAY_CLIENT_TIMESTAMP", "20260301000000");
        HolidayManager.getInstance().init(app);
        long end = System.currentTimeMillis() + 1500;
        TestApp.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(bundled, Preferences.getConfigString(app, "HOLIDAY"));
        assertTrue(newYearCell(activity).contains("元旦"));

        // A timestamp different from the served one, so init fetches the holidays and then stores
        // the served timestamp.
        Preferences.setConfigString(app, "HOLIDAY_CLIENT_TIMESTAMP", "202601010000");
        HolidayManager.getInstance().init(app);
        TestApp.idleUntil(() -> "20260301000000".equals(Preferences.getConfigString(app, "HOLIDAY_CLIENT_TIMESTAMP")));
        // The served holiday file names 1 January differently from the bundled one, which shows
        // the swap in both the stored data and the calendar.
        assertTrue(Preferences.getConfigString(app, "HOLIDAY").contains("一月一日"));
        assertTrue(newYearCell(activity).contains("一月一日"));
    }

    // Empty bodies from both servers, and a cached "null", keep the config and holidays already loaded.
    @Test
    public void emptyOrNullDataKeepsTheLoadedOnes() throws Exception {
        StubServer.start();
        Path root = Files.createTempDirectory("standin");
        // Empty files at the config and holiday paths in a temporary root, which standin.root is
        // then switched to.
        for (String file : new String[]{"www/holidays/config.json", "www/hkholidays/hkholidays.json"}) {
            Files.createDirectories(root.resolve(file).getParent());
            Files.createFile(root.resolve(file));
        }
        String served = System.getProperty("standin.root");
        System.setProperty("standin.root", root.toString());
        MainActivity activity = TestApp.startMain();
        Context app = activity.getApplicationContext();
        try {
            AppConfigManager.apiAppConfig();
            HolidayManager.getInstance().forceFetchApiHoliday(app);
            // The empty holiday body is stored as an empty HOLIDAY string, yet the calendar below
            // still shows the bundled name.
            TestApp.idleUntil(() -> Preferences.getConfigString(app, "HOLIDAY").isEmpty());
            // The config fetch leaves nothing to wait for, so a fixed second passes before
            // checking it kept the bundled last_update_time.
            long end = System.currentTimeMillis() + 1000;
            TestApp.idleUntil(() -> System.currentTimeMillis() > end);
            assertEquals("202601010000", AppConfigManager.getInstance().getAppConfig().last_update_time);
            assertTrue(newYearCell(activity).contains("元旦"));

            // The string "null" stands for holiday data that parses to nothing; init must keep the
            // loaded holidays.
            Preferences.setConfigString(app, "HOLIDAY", "null");
            HolidayManager.getInstance().init(app);
            assertTrue(newYearCell(activity).contains("元旦"));
        } finally {
            // Fetched again from the served files, so Volley's cache, which outlives this test, holds them.
            System.setProperty("standin.root", served);
            AppConfigManager.apiAppConfig();
            HolidayManager.getInstance().forceFetchApiHoliday(app);
            // Longer than 4 rules out both "" and the 4-character "null", so real served data is
            // back.
            TestApp.idleUntil(() -> Preferences.getConfigString(app, "HOLIDAY").length() > 4);
        }
    }

    private static String newYearCell(MainActivity activity) {
        CalendarView calendarView = activity.findViewById(R.id.main_lunar_view);
        // reload() rebuilds the pages from the current holiday data before January 2026 is shown.
        calendarView.reload();
        calendarView.goToMonth(2026, Calendar.JANUARY);
        TestApp.layout(activity);
        return TestApp.texts(TestApp.cell(TestApp.shownPage(calendarView), 1));
    }
}
