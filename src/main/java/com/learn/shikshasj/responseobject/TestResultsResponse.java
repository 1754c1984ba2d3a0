/*
 * Exposes a status, a message and a list of offline test results through getters only; the list is
 * null unless filled.
 */
package com.learn.shikshasj.responseobject;

import com.learn.shikshasj.dto.TestResult;

import java.util.ArrayList;

/**
 * Reply listing offline test results.
 */
public class TestResultsResponse {
	private String status;
	private String message;
	private ArrayList<TestResult> results;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public ArrayList<TestResult> getResults() {
		return results;
	}
}
