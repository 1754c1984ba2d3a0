package com.learn.shikshasj.responseobject;

import com.learn.shikshasj.dto.Subject;

import java.util.ArrayList;

/**
 * Reply listing the student's subjects; also cached as JSON in the "subjects" preference.
 */
public class SubjectResponse {
	private String status;
	private String message;
	private ArrayList<Subject> subjects;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public ArrayList<Subject> getSubjects() {
		return subjects;
	}
}
