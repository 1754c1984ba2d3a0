/*
 * Carries one month's attendance counts through plain getters and setters; it is Serializable, and
 * serialVersionUID 1L must stay unchanged for instances saved or passed earlier to read back.
 */
package com.learn.shikshasj.dto;

import java.io.Serializable;

/**
 * Classes held and attended in one month (1-12) of a year.
 */
public class Attendance implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All four fields are boxed Integers, so a value absent from the data stays null rather than
	 * 0; null-check before comparing or dividing.
	 */
	private Integer totalClasses;
	private Integer attendedClasses;
	private Integer attendanceMonth;
	private Integer attendanceYear;

	public Integer getTotalClasses() {
		return totalClasses;
	}
	public void setTotalClasses(Integer totalClasses) {
		this.totalClasses = totalClasses;
	}
	public Integer getAttendedClasses() {
		return attendedClasses;
	}
	public void setAttendedClasses(Integer attendedClasses) {
		this.attendedClasses = attendedClasses;
	}
	public Integer getAttendanceMonth() {
		return attendanceMonth;
	}
	public void setAttendanceMonth(Integer attendanceMonth) {
		this.attendanceMonth = attendanceMonth;
	}
	public Integer getAttendanceYear() {
		return attendanceYear;
	}
	public void setAttendanceYear(Integer attendanceYear) {
		this.attendanceYear = attendanceYear;
	}
}
