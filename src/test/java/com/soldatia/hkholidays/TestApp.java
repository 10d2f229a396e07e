package com.soldatia.hkholidays;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldatia.hkholidays.ui.CalendarView;
import com.soldatia.hkholidays.ui.MonthView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared by the tests: starts the main screen and finds what it shows. */
public final class TestApp {
    private TestApp() {
    }

    static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        layout(activity);
        return activity;
    }

    /** Runs the main looper until done holds (Volley, Drive and the SDK stand-ins answer there). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void layout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The page of the month the calendar shows. */
    static MonthView shownPage(CalendarView calendarView) {
        int[] shown = calendarView.getMonthTitle(0);
        for (int i = 0; i < calendarView.getChildCount(); i++) {
            View child = calendarView.getChildAt(i);
            if (child instanceof MonthView && ((MonthView) child).getMonth().getYear() == shown[0]
                    && ((MonthView) child).getMonth().getMonth() == shown[1]) {
                return (MonthView) child;
            }
        }
        throw new AssertionError("no page for the shown month");
    }

    /** The cell of that day of the month on a page. */
    static View cell(MonthView page, int day) {
        for (View[] row : page.getArrCellDay()) {
            for (View cell : row) {
                if (String.valueOf(day).equals(((TextView) cell.findViewById(R.id.tvDaySolar)).getText().toString())) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    /** The texts of the visible TextViews under a view, joined by "|". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
