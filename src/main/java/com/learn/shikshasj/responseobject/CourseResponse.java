/*
 * Exposes a status, a message and a list of courses through getters only; the list stays null if
 * never filled.
 */
package com.learn.shikshasj.responseobject;

import com.learn.shikshasj.dto.Course;

import java.util.ArrayList;

/**
 * Reply listing courses.
 */
public class CourseResponse {
	private String status;
	private String message;
	private ArrayList<Course> courses;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public ArrayList<Course> getCourses() {
		return courses;
	}
}
