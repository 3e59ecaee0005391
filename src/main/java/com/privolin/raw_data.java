/*
 * Holds one record as nine String fields: a week ID, the date parts day, month and day number, a
 * time, and a code and name for each of a home and an away side. Each field has a plain getter and
 * setter with no parsing or checks, and the class is Serializable so records can travel as
 * objects.
 */
package com.privolin;

import java.io.Serializable;

public class raw_data implements Serializable {

	/**
	 * All nine fields start null and stay null until their setter is called.
	 */
	private String	weekID, day, month, dayNum, time, home_tcode, hometeam, away_tcode, awayteam;

	public String getweekID() {
		return weekID;
	}

	public void setweekID(String weekID) {
		this.weekID = weekID;
	}

	public String getday() {
		return day;
	}

	public void setday(String day) {
		this.day = day;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDayNum() {
		return dayNum;
	}

	public void setDayNum(String dayNum) {
		this.dayNum = dayNum;
	}
	
	public String gettime() {
		return time;
	}

	public void settime(String time) {
		this.time = time;
	}
	
	public String gethome_tcode() {
		return home_tcode;
	}

	public void sethome_tcode(String home_tcode) {
		this.home_tcode = home_tcode;
	}
	
	public String gethometeam() {
		return hometeam;
	}

	public void sethometeam(String hometeam) {
		this.hometeam = hometeam;
	}

	public String getaway_tcode() {
		return away_tcode;
	}

	public void setaway_tcode(String away_tcode) {
		this.away_tcode = away_tcode;
	}
	
	public String getawayteam() {
		return awayteam;
	}

	public void setawayteam(String awayteam) {
		this.awayteam = awayteam;
	}
	

}
