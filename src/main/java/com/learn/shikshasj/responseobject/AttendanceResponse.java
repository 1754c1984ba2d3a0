/*
 * Exposes a status, a message and a list of monthly attendance entries through getters only; the
 * list is null unless filled.
 */
package com.learn.shikshasj.responseobject;

import com.learn.shikshasj.dto.Attendance;

import java.util.ArrayList;

/**
 * Reply listing monthly attendance.
 */
public class AttendanceResponse {
	private String status;
	private String message;
	private ArrayList<Attendance> attendances;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public ArrayList<Attendance> getAttendances() {
		return attendances;
	}
}
