/*
 * Plain holder for app configuration values, all kept as Strings in public fields that callers
 * read and write directly, with no logic.
 */
package com.soldatia.hkholidays.dto;

public class TAppConfig {
	public String last_update_time;
	public String freq_cap;
	public String max_holiday_year;
	
	public String holiday_mode;

	public String latest_app_version;
	public String latest_app_version_code;
	public String min_app_version;

	public String ad_splash;
	public String ad_quit;
	public String ad_dialog;
	
	public String interstitialThreshold;
}
