/*
 * The Chinese lunar date of one instant, named in Traditional Chinese. setTimeInMillis takes the
 * local calendar day of the instant and lets cn.6tail:lunar work out the lunar date; the getters
 * name its month (正 to 臘, 閏 before a leap month) and day (初一 to 三十).
 */
package com.soldatia.hkholidays.ui;

import java.util.Calendar;

public final class Lunar {
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "臘"};
    private static final String[] DAY_TENS = {"初", "十", "廿"};
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private com.nlf.calendar.Lunar mLunar;

    public static Lunar newInstance() {
        return new Lunar();
    }

    public void setTimeInMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        mLunar = com.nlf.calendar.Solar.fromYmd(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)).getLunar();
    }

    /**
     * Day of the lunar month, 1 to 30.
     */
    public int getLunarDayNum() {
        return mLunar.getDay();
    }

    /**
     * Month name without 月, e.g. 正, 冬, 閏四.
     */
    public String getLunarMonth() {
        // The library gives a leap month as the negative of the month it follows.
        int month = mLunar.getMonth();
        return (month < 0 ? "閏" : "") + MONTH_NAMES[Math.abs(month) - 1];
    }

    /**
     * Day name, e.g. 初二, 十五, 二十, 廿三, 三十.
     */
    public String getLunarDay() {
        int day = mLunar.getDay();
        if (day == 20) {
            return "二十";
        } else if (day == 30) {
            return "三十";
        }
        // 10 is 初十 and 11 to 19 are 十一 to 十九: the tens prefix goes by (day - 1) / 10.
        return DAY_TENS[(day - 1) / 10] + DAY_UNITS[(day - 1) % 10];
    }
}
