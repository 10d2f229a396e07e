/*
 * Checks that the app's ad placements follow the stored ad config: a banner in the day-note
 * dialog, and a splash dialog gated both by the time since the last splash and by the app config's
 * ad_splash flag. LAST_SPLASH is counted in minutes since the epoch.
 */
package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.soldatia.hkholidays.ui.CalendarView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    // Banner waterfall in the note dialog, splash waterfall on resume past the cap, ad_splash "0".
    @Test
    public void waterfallsFollowTheAdConfig() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // Only the ad manager unit ids are filled in and the admob ids are empty, so the banner
        // below comes from the ad manager unit.
        Preferences.setConfigString(app, "AD_CONFIG", "{\"admob_app_id\":\"app\",\"ads\":{"
                + "\"banner\":{\"admob\":\"\",\"gam\":\"banner-unit\"},\"splash\":{\"admob\":\"\",\"gam\":\"splash-unit\"}}}");
        long now = System.currentTimeMillis() / 60000;
        // Set to 239 minutes ago, so the launch below must not show a splash, as the null dialog
        // check confirms.
        Preferences.setConfigLong(app, "LAST_SPLASH", now - 239);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestApp.layout(activity);
        assertNull(ShadowDialog.getLatestDialog());

        openTodaysNote(activity);
        ViewGroup container = ShadowDialog.getLatestDialog().findViewById(R.id.adViewContainer);
        // The first opening of the note shows no ad in its container.
        assertEquals(0, container.getChildCount());
        openTodaysNote(activity);
        container = ShadowDialog.getLatestDialog().findViewById(R.id.adViewContainer);
        // On the second opening, the container holds an ad manager banner with the served text.
        assertTrue(container.getChildAt(0) instanceof AdManagerAdView);
        assertEquals("Ad|", TestApp.texts(container));

        // 241 minutes ago is past the cap, so the next resume shows the splash; together with the
        // earlier case, this puts the cap between 239 and 241 minutes.
        Preferences.setConfigLong(app, "LAST_SPLASH", now - 241);
        controller.pause().resume();
        TestApp.idleUntil(() -> TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Close"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Showing the splash stores the current minute as the new last splash time.
        assertTrue(Preferences.getConfigLong(app, "LAST_SPLASH") >= now);

        Preferences.setConfigString(app, "APP_CONFIG", Preferences.getConfigString(app, "APP_CONFIG")
                .replaceFirst("\"ad_splash\":\\s*\"1\"", "\"ad_splash\": \"0\""));
        AppConfigManager.getInstance().init(app);
        // Zero makes the last splash look as old as possible, so now only the flag can keep the
        // splash away.
        Preferences.setConfigLong(app, "LAST_SPLASH", 0);
        Dialog last = ShadowDialog.getLatestDialog();
        TestApp.startMain();
        // No new dialog appeared on start, so a "0" flag suppresses the splash.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    private static void openTodaysNote(MainActivity activity) {
        CalendarView calendarView = activity.findViewById(R.id.main_lunar_view);
        // Clicks today's cell on the shown calendar page, then lays out again so the dialog exists
        // for the caller.
        TestApp.cell(TestApp.shownPage(calendarView), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).performClick();
        TestApp.layout(activity);
    }
}
