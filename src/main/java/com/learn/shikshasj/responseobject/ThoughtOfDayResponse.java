/*
 * Exposes a status, a message and a list of thought-of-the-day entries through getters only; the
 * list is null unless filled.
 */
package com.learn.shikshasj.responseobject;

import com.learn.shikshasj.dto.ThoughtOfDay;

import java.util.List;

/**
 * Reply carrying the thought of the day.
 */
public class ThoughtOfDayResponse {
	private String status;
	private String message;
	private List<ThoughtOfDay> thoughtOfDayList;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public List<ThoughtOfDay> getThoughtOfDayList() {
		return thoughtOfDayList;
	}
}
