/*
 * Names the solar term (節氣) that falls on a day. cn.6tail:lunar finds the term and gives its name
 * in Simplified Chinese; the six characters that differ in Traditional Chinese are swapped.
 */
package com.soldatia.hkholidays;

import com.nlf.calendar.Solar;

public class TwentyFourManager {
    private static final String SIMPLIFIED = "惊蛰谷满种处";
    private static final String TRADITIONAL = "驚蟄穀滿種處";

    // The terms are computed, so nothing of the app is kept.
    public TwentyFourManager(AppClass app) {
    }

    /**
     * @param yyyyMMdd the day, e.g. 20260320
     * @return the term's name, e.g. 春分 or 驚蟄, or "" on a day without one
     */
    public String getName(String yyyyMMdd) {
        int date = Integer.parseInt(yyyyMMdd);
        String name = Solar.fromYmd(date / 10000, date / 100 % 100, date % 100).getLunar().getJieQi();
        StringBuilder traditional = new StringBuilder(name);
        for (int i = 0; i < traditional.length(); i++) {
            int index = SIMPLIFIED.indexOf(traditional.charAt(i));
            if (index >= 0) {
                traditional.setCharAt(i, TRADITIONAL.charAt(index));
            }
        }
        return traditional.toString();
    }
}
