/*
 * Robolectric tests of MainActivity's menus and global behaviour: the forced-update dialog driven
 * by min_app_version, sharing the store link, back-twice-to-exit, high-contrast text handling, and
 * the snackbar past max_holiday_year. minAppVersion() rewrites the stored APP_CONFIG and reloads
 * AppConfigManager, so the next TestApp.startMain sees the new minimum.
 */
package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.soldatia.hkholidays.dto.TAppConfig;
import com.soldatia.hkholidays.ui.CalendarView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The store link the invite text must end with.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.soldatia.hkholidays";

    // Min_app_version above this build (107) blocks with the update dialog; update opens the store and exits.
    @Test
    public void forcedUpdateDialog() {
        minAppVersion("107");
        TestApp.startMain();
        // A minimum equal to this build's version shows no dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        minAppVersion("108");
        MainActivity main = TestApp.startMain();
        String text = main.getString(R.string.updateToLatestVersion);
        // Found by its text among all shown dialogs, since other dialogs can be showing at start.
        Dialog update = ShadowDialog.getShownDialogs().stream()
                .filter(d -> TestApp.texts(d.getWindow().getDecorView()).contains(text)).findFirst().get();
        assertTrue(update.isShowing());
        // Not cancelable, so back cannot dismiss it and skip the update.
        assertFalse(shadowOf(update).isCancelable());
        update.findViewById(R.id.btn_remove).performClick();
        // btn_remove is the update button here; it opens the market URI and finishes the activity.
        assertEquals("market://details?id=com.soldatia.hkholidays", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    // Drawer → invite friends shares the store link as text.
    @Test
    public void inviteFriends() {
        MainActivity main = TestApp.startMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_invitefriends, 0);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.sharemsg) + "\n" + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Back shows the exit toast; a second back within 2 s exits, after 2 s it only warns again.
    @Test
    public void backTwiceToExit() {
        MainActivity main = TestApp.startMain();
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_alert), ShadowToast.getTextOfLatestToast());
        // 2001 ms is just past the 2 s window, so the next back only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // This back follows the previous one at once, within the window, so it exits.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // High-contrast text shows the help icon; a change while away relaunches the screen.
    @Test
    public void highContrastMode() {
        AccessibilityManager am = RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class);
        // Turns high-contrast text on by writing the manager's field directly before MainActivity
        // starts.
        ReflectionHelpers.setField(am, "mIsHighTextContrastEnabled", true);
        MainActivity main = TestApp.startMain();
        View icon = main.findViewById(R.id.highcontrasticon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(main.getString(R.string.highContrastTextMode), icon.getTooltipText().toString());
        icon.performClick();
        // The help icon opens a page whose link ends with these query parameters.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("lang=zh&q=hc"));

        ReflectionHelpers.setField(am, "mIsHighTextContrastEnabled", false);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Pause and resume make MainActivity notice the change: it stores "false" under
        // HIGH_CONTRAST and starts an ACTION_MAIN intent to relaunch.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("false", Preferences.getConfigString(main, "HIGH_CONTRAST"));
        assertEquals(Intent.ACTION_MAIN, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(View.GONE, TestApp.startMain().findViewById(R.id.highcontrasticon).getVisibility());
    }

    // Browsing past the config's max_holiday_year (2027) shows the snackbar.
    @Test
    public void maxHolidayYearSnackbar() {
        MainActivity main = TestApp.startMain();
        CalendarView calendarView = main.findViewById(R.id.main_lunar_view);
        String msg = main.getString(R.string.maxHolidayYearMsg);
        // December 2027 is still within max_holiday_year 2027, so no message; January 2028 is the
        // first month past it.
        calendarView.goToMonth(2027, Calendar.DECEMBER);
        TestApp.layout(main);
        assertFalse(TestApp.texts(main.getWindow().getDecorView()).contains(msg));
        calendarView.goToMonth(2028, Calendar.JANUARY);
        TestApp.layout(main);
        assertTrue(TestApp.texts(main.getWindow().getDecorView()).contains(msg));
    }

    /** Stores the app config as the app does (APP_CONFIG JSON) and loads it again. */
    private static void minAppVersion(String version) {
        Application app = RuntimeEnvironment.getApplication();
        // The live config object is changed and serialised as the app stores it; init then reads
        // it back from APP_CONFIG.
        TAppConfig config = AppConfigManager.getInstance().getAppConfig();
        config.min_app_version = version;
        Preferences.setConfigString(app, "APP_CONFIG", new Gson().toJson(config));
        AppConfigManager.getInstance().init(app);
    }
}
