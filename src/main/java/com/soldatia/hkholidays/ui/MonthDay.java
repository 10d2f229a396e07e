/*
 * Describes one grid cell. The constructor copies the given instant into its own Calendar and
 * Lunar, then derives weekday flags, a today flag, a lunar label and holiday data from
 * HolidayManager and the app's term lookup, all fixed at construction. Month sets the checkable
 * state and day flag afterwards; parcelling keeps only the instant, so after a round trip those
 * two values and the context are back at their defaults.
 */
package com.soldatia.hkholidays.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.soldatia.hkholidays.AppClass;
import com.soldatia.hkholidays.HolidayManager;

import java.util.Calendar;

/**
 * Data model class for each day.
 */
public final class MonthDay implements Parcelable {
	public static final int NEXT_MONTH_DAY = 2;
	public static final int PREV_MONTH_DAY = 1;
	
	private Calendar mCalendar;
	/**
	 * Lunar version of this date.
	 */
	private Lunar mLunar;
	/**
	 * Solar term or festival or 初一.
	 */
	private String mLunarDay;
	/**
	 * Event String, e.g. Christmas.
	 */
	private String mEventStr;
	/**
	 * Custom msg String.
	 */
	private String mCustomText;
	/**
	 * Indicate current day belongs to prev/NEXT_MONTH_DAY/current month.
	 */
	private int mDayFlag;
	/**
	 * Defaults to true; Month overrides it for padding cells.
	 */
	private boolean mIsCheckable = true;
	private boolean mIsWeekend;
	private boolean mIsWorkday;
	private boolean mIsSaturdayExceptWorkday;
	private boolean mIsSunday;
	private boolean mIsHoliday;
	private boolean mIsToday;
	
	private int mDay;
	
	public int getDayFlag() {
		return mDayFlag;
	}

	public void setDayFlag(int dayFlag) {
		this.mDayFlag = dayFlag;
	}

	private Context ctx;
	

	public MonthDay(Calendar c) {
		// Must run first, because it creates mCalendar and mLunar, which every following line
		// reads.
		this.copy(c);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int year = mCalendar.get(Calendar.YEAR);
		
		// Computed before the weekend flags because mIsSaturdayExceptWorkday depends on it.
		mIsWorkday = HolidayManager.getInstance().isWorkDay(mCalendar);
		int day_of_week = mCalendar.get(Calendar.DAY_OF_WEEK);
		mIsWeekend = day_of_week == Calendar.SATURDAY
				|| day_of_week == Calendar.SUNDAY;
		// True only for a Saturday that HolidayManager does not mark as a work day.
		mIsSaturdayExceptWorkday = day_of_week == Calendar.SATURDAY
				&& !mIsWorkday;
		mIsSunday = day_of_week == Calendar.SUNDAY;
		mIsToday = isToday(mCalendar);
		
		// On the first lunar day the label is the lunar month followed by 月; on any other day it
		// is the lunar day text.
		String lunarDay = (mLunar.getLunarDayNum() == 1 ? mLunar.getLunarMonth() + "月" : mLunar.getLunarDay());
		// Builds a zero-padded yyyyMMdd key, so month 3 and day 5 become 03 and 05, and uses it to
		// look up a term or festival name.
		String dateKey = year + "" + (month < 10 ? "0" + month : month) + "" + (mDay < 10 ? "0" + mDay : mDay);
		String solarTerm = AppClass.getMInstance().getM24Instance().getName(dateKey);
		
		if (TextUtils.isEmpty("")) {
			// A non-empty name from that lookup replaces the lunar label.
			mLunarDay = (!TextUtils.isEmpty(solarTerm)) ? solarTerm : lunarDay;
		} else {
			mLunarDay = "";
		}
		
		mIsHoliday = HolidayManager.getInstance().isPublicHoliday(mCalendar);
		mEventStr = HolidayManager.getInstance().getHolidayTitle(mCalendar);
		mCustomText = HolidayManager.getInstance().getCustomText(mCalendar);
	}
	
	private void copy(Calendar c) {
		// A fresh Calendar separates this cell from the caller's instance, which Month keeps
		// advancing.
		this.mCalendar = Calendar.getInstance();
		this.mLunar = Lunar.newInstance();
		this.mCalendar.setTimeInMillis(c.getTimeInMillis());
		this.mLunar.setTimeInMillis(c.getTimeInMillis());
	}
	
	public Lunar getLunar() {
		return mLunar;
	}
	
	public String getLunarDay() {
		return mLunarDay;
	}
	
	public String getSolarDay() {
		return Integer.toString(mDay);
	}
	
	public Calendar getCalendar() {
		return mCalendar;
	}
	
	public boolean isCheckable() {
		return mIsCheckable;
	}
	
	public boolean isFirstDay() {
		// A padding cell that shows the next month's 1st is non-checkable, so it returns false.
		return mCalendar.get(Calendar.DAY_OF_MONTH) == 1 && mIsCheckable;
	}
	
	public boolean isHoliday() {
		return mIsHoliday;
	}
	
	public String getEventStr() {
		return mEventStr;
	}
	
	public String getCustomStr() {
		return mCustomText;
	}
	
	public boolean isToday() {
		return mIsToday;
	}
	
	/**
	 * 判断给定日期是否是今天
	 * @param cal: 要判断的日期
	 * @return true: 是今天; false: 否
	 */
	private boolean isToday(Calendar cal) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Compares against the clock at call time; only the constructor calls it, so mIsToday does
		// not change if the day rolls over later.
		return cal.get(Calendar.YEAR) == c.get(Calendar.YEAR)
				&& cal.get(Calendar.MONTH) == c.get(Calendar.MONTH)
				&& cal.get(Calendar.DAY_OF_MONTH)
						== c.get(Calendar.DAY_OF_MONTH);
	}
	
	public boolean isWeekend() {
		return mIsWeekend;
	}
	
	public boolean isSaturdayExceptWorkday() {
		return mIsSaturdayExceptWorkday;
	}
	
	public boolean isSunday() {
		return mIsSunday;
	}
	
	public void setCheckable(boolean isCheckable) {
		mIsCheckable = isCheckable;
	}
	
	public void setContext(Context ctx) {
		this.ctx = ctx;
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
		dest.writeLong(mCalendar.getTimeInMillis());
	}
	
	public static final Parcelable.Creator<MonthDay> CREATOR
			= new Creator<MonthDay>() {
		
		@Override
		public MonthDay createFromParcel(Parcel source) {
			// mirror how to write data from Parcel
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(source.readLong());
			// Rebuilding through the constructor recomputes every derived field from the stored
			// instant.
			return new MonthDay(calendar);
		}
		
		@Override
		public MonthDay[] newArray(int size) {
			return new MonthDay[size];
		}
	};
}
