/*
 * Pages of the month pager: position 0 is January 1900 and each page is one month on, up to
 * December 2099. A page is a MonthView built with the week start in force when it is made; the
 * pages alive in the pager are kept by position so a changed day can be redrawn in place.
 */
package com.soldatia.hkholidays.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.soldatia.hkholidays.Preferences;

import java.util.Calendar;
import java.util.Date;

public final class MonthPagerAdapter extends PagerAdapter {
    static final int BASE_YEAR = 1900;
    private static final int MAX_YEAR = 2099;
    private static final int MONTHS_IN_YEAR = 12;

    private final Context mContext;
    private final CalendarView mCalendarView;
    private final SparseArray<MonthView> mMonthViews = new SparseArray<MonthView>();

    MonthPagerAdapter(Context context, CalendarView calendarView) {
        mContext = context;
        mCalendarView = calendarView;
    }

    static int getPosition(int year, int month) {
        return (year - BASE_YEAR) * MONTHS_IN_YEAR + month;
    }

    static int[] getYearMonth(int position) {
        return new int[]{BASE_YEAR + position / MONTHS_IN_YEAR, position % MONTHS_IN_YEAR};
    }

    // The live page's month when the page exists, else a new one.
    Month getMonth(int position) {
        MonthView monthView = mMonthViews.get(position);
        if (monthView != null) {
            return monthView.getMonth();
        }
        int[] yearMonth = getYearMonth(position);
        // WEEK_START 1 starts the weeks on Monday; 0 or unset starts them on Sunday.
        int startday = Preferences.getConfigInt(mContext, "WEEK_START") == 1 ? 1 : 0;
        return new Month(yearMonth[0], yearMonth[1], 1, startday);
    }

    @Override
    public int getCount() {
        return (MAX_YEAR - BASE_YEAR + 1) * MONTHS_IN_YEAR;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MonthView monthView = new MonthView(mContext, getMonth(position), mCalendarView);
        container.addView(monthView);
        mMonthViews.put(position, monthView);
        return monthView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mMonthViews.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // notifyDataSetChanged rebuilds every page, so the pages pick up changed settings.
        return POSITION_NONE;
    }

    // Rebuilds the day's MonthDay so a saved or cleared note shows, and redraws its cell if the
    // month's page is alive.
    public void updateCellOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        MonthView monthView = mMonthViews.get(getPosition(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)));
        if (monthView == null) {
            return;
        }
        Month month = monthView.getMonth();
        int index = month.getIndexOfDayInCurMonth(calendar.get(Calendar.DAY_OF_MONTH));
        // A new MonthDay is checkable with day flag 0, as a day of the page's own month is.
        month.setMonthDay(new MonthDay(month.getMonthDay(index).getCalendar()), index);
        int row = index / Month.DAYS_IN_WEEK;
        int column = index % Month.DAYS_IN_WEEK;
        monthView.updateCellDayContent(monthView.getArrCellDay()[row][column], row, column);
    }
}
