/*
 * Exposes a status, a message and one list of reminder and activity entries through getters only;
 * the list is null unless filled, so check it before iterating.
 */
package com.learn.shikshasj.responseobject;

import com.learn.shikshasj.dto.RemindersAndActivity;

import java.util.ArrayList;

/**
 * Reply listing reminders or activities.
 */
public class RemindersAndActivitiesResponse {
	private String status;
	private String message;
	private ArrayList<RemindersAndActivity> remindersAndActivitiesList;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public ArrayList<RemindersAndActivity> getRemindersAndActivitiesList() {
		return remindersAndActivitiesList;
	}
}
