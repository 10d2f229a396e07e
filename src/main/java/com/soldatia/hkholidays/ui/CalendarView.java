/*
 * The month pager of the main screen, from January 1900 to December 2099, opening on today's
 * month. MonthView pages hand day taps and long presses back through dispatchDate(Long)ClickListener,
 * and a change of the shown month reaches the OnMonthChangeListener.
 */
package com.soldatia.hkholidays.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

public final class CalendarView extends ViewPager {

    public interface OnDatePickListener {
        void onDatePick(CalendarView view, MonthDay monthDay);
    }

    public interface OnDateLongPickListener {
        void onDateLongPick(CalendarView view, MonthDay monthDay);
    }

    public interface OnMonthChangeListener {
        /**
         * @param usingVibrate true when the user swiped to the month, false when the code moved there
         */
        void onMonthChange(Month month, Boolean usingVibrate);
    }

    private OnDatePickListener mOnDatePickListener;
    private OnDateLongPickListener mOnDateLongPickListener;
    private OnMonthChangeListener mOnMonthChangeListener;
    // True while the code moves the pager, so a page change can tell a jump from a swipe.
    private boolean mMovingByCode;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new MonthPagerAdapter(context, this));
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mOnMonthChangeListener != null) {
                    mOnMonthChangeListener.onMonthChange(getAdapter().getMonth(position), !mMovingByCode);
                }
            }
        });
        backToToday();
    }

    public void backToToday() {
        Calendar today = Calendar.getInstance();
        goToMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
    }

    public void dispatchDateClickListener(MonthDay monthDay) {
        if (mOnDatePickListener != null) {
            mOnDatePickListener.onDatePick(this, monthDay);
        }
    }

    public void dispatchDateLongClickListener(MonthDay monthDay) {
        if (mOnDateLongPickListener != null) {
            mOnDateLongPickListener.onDateLongPick(this, monthDay);
        }
    }

    @Override
    public MonthPagerAdapter getAdapter() {
        return (MonthPagerAdapter) super.getAdapter();
    }

    /**
     * The shown month; the argument is not used.
     */
    public Month getMonth(int unused) {
        return getAdapter().getMonth(getCurrentItem());
    }

    /**
     * The shown month as {year, month from 0}; the argument is not used.
     */
    public int[] getMonthTitle(int unused) {
        return MonthPagerAdapter.getYearMonth(getCurrentItem());
    }

    /**
     * @param month 0 to 11
     */
    public void goToMonth(int year, int month) {
        mMovingByCode = true;
        setCurrentItem(MonthPagerAdapter.getPosition(year, month), false);
        mMovingByCode = false;
    }

    /**
     * The pages mark no chosen day, so this shows the day's month.
     */
    public void goToMonthDay(int year, int month, int day) {
        goToMonth(year, month);
    }

    // Rebuilds every page, so the font size, week start and view mode in force show.
    public void reload() {
        getAdapter().notifyDataSetChanged();
    }

    public void setOnDateLongPickListener(OnDateLongPickListener listener) {
        mOnDateLongPickListener = listener;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        mOnDatePickListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mOnMonthChangeListener = listener;
    }
}
