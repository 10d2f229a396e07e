/*
 * Serializable record of one holiday entry, filled by Gson from the short JSON keys title, desc,
 * wd and ph and read back through plain getters and setters.
 */
package com.soldatia.hkholidays.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class THoliday implements Serializable{
	@SerializedName("title")
	private String title;
	@SerializedName("desc")
	private String desc;
	/**
	 * The two flags are independent, so an entry may set both, either or neither; a key absent
	 * from the JSON leaves its flag false.
	 */
	@SerializedName("wd")
	private boolean isWorkDay;
	@SerializedName("ph")
	private boolean isPublicHoliday;
	
	public String getDesc() {
		return desc;
	}
	public String getTitle() {
		return title;
	}
	public boolean isPublicHoliday(){
		return isPublicHoliday;
	}
	public boolean isWorkDay(){
		return isWorkDay;
	}
	
	
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public void setPublicHoliday(boolean isPublicHoliday) {
		this.isPublicHoliday = isPublicHoliday;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setWorkDay(boolean isWorkDay) {
		this.isWorkDay = isWorkDay;
	}
}
