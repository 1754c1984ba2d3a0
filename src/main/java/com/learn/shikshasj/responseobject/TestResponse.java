/*
 * Exposes a status, a message, a list of tests and a list of their subjects through getters only;
 * tests is an ArrayList while subjects is typed as the List interface.
 */
package com.learn.shikshasj.responseobject;

import com.learn.shikshasj.dto.Subject;
import com.learn.shikshasj.models.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply listing the student's tests and their subjects.
 */
public class TestResponse {
	private String status;
	private String message;
	private ArrayList<Test> tests;
	private List<Subject> subjects;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public ArrayList<Test> getTests() {
		return tests;
	}
	public List<Subject> getSubjects() {
		return subjects;
	}
}
