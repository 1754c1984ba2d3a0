/*
 * Exposes a status, a message and a list of test types through getters only; the list is null
 * unless filled.
 */
package com.learn.shikshasj.responseobject;

import com.learn.shikshasj.dto.TestType;

import java.util.ArrayList;

/**
 * Reply listing test types.
 */
public class TestTypeResponse {
	private String status;
	private String message;
	private ArrayList<TestType> testTypes;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public ArrayList<TestType> getTestTypes() {
		return testTypes;
	}
}
