/*
 * Checks the lunar calendar and month grid logic. lunar converts a Gregorian date at noon through
 * Lunar into a month-and-day string. label reads the lunar line that Month gives a day, found
 * through that day's grid index. Solar terms come from TwentyFourManager keyed by yyyyMMdd.
 */
package com.soldatia.hkholidays.ui;

import static org.junit.Assert.assertEquals;

import com.soldatia.hkholidays.HolidayManager;
import com.soldatia.hkholidays.TwentyFourManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LunarTest {
    private static String lunar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // The month argument is 1-based while Calendar's is 0-based, and noon keeps the instant
        // well inside the day.
        calendar.set(year, month - 1, day, 12, 0);
        Lunar lunar = Lunar.newInstance();
        lunar.setTimeInMillis(calendar.getTimeInMillis());
        // The month name comes without 月, which is inserted here: 正 and 初一 give 正月初一.
        return lunar.getLunarMonth() + "月" + lunar.getLunarDay();
    }

    private static String label(Month month, int day) {
        return month.getMonthDay(month.getIndexOfDayInCurMonth(day)).getLunarDay();
    }

    // Rules of the grid's lunar line: month and day names, a leap month, solar terms in Traditional Chinese.
    @Test
    public void lunarNamesAndSolarTerms() {
        assertEquals("正月初一", lunar(2026, 2, 17));
        assertEquals("正月初二", lunar(2026, 2, 18));
        // Day names change prefix at the tens: 初十 then 十一, 二十 then 廿 for 21 to 29 (廿三 is the
        // 23rd), and 三十 for the 30th.
        assertEquals("正月初十", lunar(2026, 2, 26));
        assertEquals("正月十一", lunar(2026, 2, 27));
        assertEquals("正月二十", lunar(2026, 3, 8));
        assertEquals("正月廿三", lunar(2026, 3, 11));
        assertEquals("正月三十", lunar(2026, 3, 18));
        // 閏 marks the leap sixth month of 2025.
        assertEquals("閏六月初一", lunar(2025, 7, 25));
        assertEquals("冬月十四", lunar(2026, 12, 22));
        assertEquals("臘月初一", lunar(2027, 1, 8));

        // Built with null, it still answers by yyyyMMdd key, and a day with no solar term gives an
        // empty string.
        TwentyFourManager terms = new TwentyFourManager(null);
        assertEquals("雨水", terms.getName("20260218"));
        assertEquals("驚蟄", terms.getName("20260305"));
        assertEquals("冬至", terms.getName("20261222"));
        assertEquals("", terms.getName("20260219"));
    }

    // Rules of the month grid: Sunday- and Monday-first layouts, and the label a cell shows.
    @Test
    public void monthGridsAndCellLabels() {
        HolidayManager.getInstance().init(RuntimeEnvironment.getApplication());
        // 1 February 2026 is a Sunday, as is 1 March 2026.
        Month sundayFirst = new Month(2026, Calendar.FEBRUARY, 1, 0);
        assertEquals(0, sundayFirst.getIndexOfDayInCurMonth(1));
        assertEquals(4, sundayFirst.getWeeksInMonth());
        // The last argument is the week start, 0 for Sunday and 1 for Monday. Monday-first puts
        // Sunday 1 February in column 6 and starts the grid on Monday 26 January, so 6 + 28 = 34
        // cells take 5 rows, against 4 when Sunday comes first.
        Month mondayFirst = new Month(2026, Calendar.FEBRUARY, 1, 1);
        assertEquals(6, mondayFirst.getIndexOfDayInCurMonth(1));
        assertEquals(5, mondayFirst.getWeeksInMonth());
        assertEquals(26, mondayFirst.getMonthDay(0).getCalendar().get(Calendar.DAY_OF_MONTH));
        // March 2026 also starts on a Sunday but has 31 days: 6 + 31 = 37 cells need 6 rows.
        assertEquals(6, new Month(2026, Calendar.MARCH, 1, 1).getWeeksInMonth());

        // A cell shows the month name on a lunar first day (17 February, 正月初一), the solar term
        // when one falls (18 February, 雨水), and otherwise the day name (19 February, 初三).
        assertEquals("正月", label(mondayFirst, 17));
        assertEquals("雨水", label(mondayFirst, 18));
        assertEquals("初三", label(mondayFirst, 19));
        Month december = new Month(2026, Calendar.DECEMBER, 1, 1);
        // 9 December 2026 is the first day of 冬月, and 22 December shows the term 冬至 instead of its
        // day name.
        assertEquals("冬月", label(december, 9));
        assertEquals("冬至", label(december, 22));
    }
}
