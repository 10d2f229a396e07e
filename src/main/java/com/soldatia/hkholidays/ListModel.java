/*
 * One row of the notes list: display strings for the date parts, weekday and note, plus a holiday
 * flag. The full date must be a yyyyMMdd digit string, because the adapter parses it as an integer
 * to place rows before or after today.
 */
package com.soldatia.hkholidays;

public class ListModel {
    private String fulldate;
    private String monthdate;
    private String year;
    private String weekday;
    private String note;
    private int viewType;
    private Boolean isHoliday;

    /**
     * The holiday flag has no setter, so it is fixed here; it must be non-null because the adapter
     * unboxes it.
     */
    public ListModel(String fullDate, String monthDate, String year, String weekday, String note, Boolean isHoliday) {
        this.fulldate = fullDate;
        this.monthdate = monthDate;
        this.year = year;
        this.weekday = weekday;
        this.note = note;
        this.isHoliday = isHoliday;
    }

    public String getFullDate() {
        return fulldate;
    }

    public void setFullDate(String fulldate) {
        this.fulldate = fulldate;
    }

    public String getMonthDate() {
        return monthdate;
    }

    public void setMonthDate(String monthdate) {
        this.monthdate = monthdate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public Boolean isHoliday() {
        return isHoliday;
    }
}
