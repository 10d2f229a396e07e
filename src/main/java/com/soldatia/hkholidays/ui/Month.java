/*
 * Builds the calendar grid for one month. The constructor stores its arguments,
 * generateWorkingCalendar works out the month length, the offset of the 1st and the row count, and
 * addMonthDay fills a row-major list of whole weeks with MonthDay cells, marking days from
 * neighbouring months non-checkable. Lookups by index or by row and column read that list, and
 * parcelling carries only the four constructor arguments, so the grid is rebuilt on the receiving
 * side.
 */
package com.soldatia.hkholidays.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Month implements Parcelable{
	public static final int DAYS_IN_WEEK = 7;

	private List<MonthDay> mMonthDayList = new ArrayList<MonthDay>(); // 存储当月的所有日期Holder
	private final int mYear;
	/**
	 * Month of a year from 0 to 11
	 */
	private final int mMonth;
	/**
	 * Day of a month from 1 to {28,29,30,31}
	 */
	private final int mDay;
	/**
	 * START DAY.
	 * 1 - startday is Monday.  0 - startday is Sunday.
	 */
	private final int mStartday;
	
	/**
	 * Number of a month’s days.
	 */
	private int mTotalDays;
	/**
	 * Number of a month’s weeks.
	 */
	private int mTotalWeeks;
	/**
	 * delta of the weekday of 1st day and the 1st day, 
	 * indicating the index of first day in {@link #mMonthDayList}.
	 */
	private int mDelta; // 1号是周末X的话，1号与所在列表中的位置的差
	
	/**
	 * Set once in generateWorkingCalendar from the clock at construction; getIndexOfToday relies
	 * on it.
	 */
	private boolean mIsMonthOfToday;
	
	private void addMonthDay(int year, int month, int day, int startday) {
		// The returned calendar already sits on the top-left cell and moves one day per cell; each
		// MonthDay copies its time, so later moves do not change earlier cells.
		Calendar calendar = generateWorkingCalendar(year, month, day, startday);
		for (int i = 0; i < mTotalWeeks; i++) {
			for (int j = 0; j < DAYS_IN_WEEK; j++) {
				MonthDay monthDay = new MonthDay(calendar);
				final int listIndex = i * DAYS_IN_WEEK + j;
				// Cells in [mDelta, mDelta + mTotalDays) belong to this month; with mDelta 2 and
				// 30 days, indices 2 to 31 are checkable, and those cells keep day flag 0.
				if (listIndex >= mDelta && listIndex < mTotalDays + mDelta) { // 当月的日期
					monthDay.setCheckable(true);
				} else {
					monthDay.setCheckable(false);
				}
				if (listIndex < mDelta) { // 上一个月的日期
					monthDay.setDayFlag(MonthDay.PREV_MONTH_DAY);
				} else if (listIndex >= mTotalDays + mDelta) { // 下一个月的日期
					monthDay.setDayFlag(MonthDay.NEXT_MONTH_DAY);
				}
				mMonthDayList.add(monthDay);
				calendar.add(Calendar.DATE, 1);
			}
		}
	}
	
	private Calendar generateWorkingCalendar(int year, int month, int day,
			int startday) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		// The today check and month length use the given day, before the calendar is reset to the
		// 1st.
		mIsMonthOfToday = isMonthOfToday(calendar);
		mTotalDays = calendar.getActualMaximum(Calendar.DATE);
		calendar.set(year, month, 1); // month is 0~11, 1 is day index
		int temp = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); with Monday first, a Wednesday 1st
		// gives 4 - 2 = 2, and a Sunday 1st gives -1, wrapped to 6.
		if (startday == 1) { // MONDAY is start day
			temp -= 2;
			mDelta = temp;
			if (temp < 0) {
				mDelta += DAYS_IN_WEEK;
			}
		} else { // SUNDAY is start day
			// With Sunday first, DAY_OF_WEEK - 1 already lies in 0 to 6.
			temp -= 1;
			mDelta = temp;
		}
		// Step back mDelta days so the calendar points at the first grid cell, which may be in the
		// previous month.
		calendar.add(Calendar.DATE, -mDelta);
		// Ceiling division: 31 days with offset 6 gives 37 cells, which is 5 full weeks plus 1
		// partial week, so 6 rows.
		mTotalWeeks = (mTotalDays + mDelta) / DAYS_IN_WEEK + (
				(mTotalDays + mDelta) % DAYS_IN_WEEK == 0 ? 0 : 1);
		return calendar;
	}
	
	private boolean isMonthOfToday(Calendar calendar) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		return calendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
			calendar.get(Calendar.MONTH) == cal.get(Calendar.MONTH);
	}
	
	public int getIndexOfDayInCurMonth(int day) {
		// Only checkable cells are compared, so a padding day with the same day number never
		// matches; -1 means the day is not in this month.
		for (int i = 0; i < mMonthDayList.size(); i++) {
			MonthDay monthDay = mMonthDayList.get(i);
			if (monthDay.isCheckable()) {
				int curDay = monthDay.getCalendar().get(Calendar.DATE);
				if (curDay == day) {
					return i;
				}
			}
		}
		
		return -1;
	}

	/**
	 * This is {@link #getIndexOfDayInCurMonth(int day)} using
	 * {@link System#currentTimeMillis()}
	 * @return index of today in the day list, or -1 if today is not in this month
	 */
	public int getIndexOfToday() {
		if (!mIsMonthOfToday) {
			return -1;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		return getIndexOfDayInCurMonth(cal.get(Calendar.DAY_OF_MONTH));
	}
	
	public int getMonth() {
		return mMonth;
	}
	
	public MonthDay getMonthDay(int position) {
		if (mMonthDayList.size() <= position) {
			return null;
		}
		return mMonthDayList.get(position);
	}
	
	public MonthDay getMonthDay(int row, int col) {
		// Row-major layout: row 1, column 3 maps to position 10.
		return getMonthDay(row * DAYS_IN_WEEK + col);
	}
	
	public int getWeeksInMonth() {
		return mTotalWeeks;
	}
	
	public int getYear() {
		return mYear;
	}
	
	public boolean isMonthOfToday() {
		return mIsMonthOfToday;
	}
	
	public void setMonthDay(MonthDay md, int pos) {
		mMonthDayList.set(pos, md);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mYear);
		dest.writeInt(mMonth);
		dest.writeInt(mDay);
		dest.writeInt(mStartday);
	}
	
	public static final Parcelable.Creator<Month> CREATOR
			= new Creator<Month>() {
		
		@Override
		public Month createFromParcel(Parcel source) {
			return new Month(source);
		}
		
		@Override
		public Month[] newArray(int size) {
			return new Month[size];
		}
	};
	
	private Month(Parcel source) {
		// Java evaluates arguments left to right, so the four reads match the order used in
		// writeToParcel.
		this(source.readInt(), source.readInt(), source.readInt(), source.readInt());
	}

	public Month(int year, int month, int day, int startday) {
		mYear = year;
		mMonth = month;
		mDay = day;
		mStartday = startday;
		addMonthDay(year, month, day, startday);
	}
	
}
