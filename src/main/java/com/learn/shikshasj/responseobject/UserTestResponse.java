package com.learn.shikshasj.responseobject;

import com.learn.shikshasj.models.UserTest;

/**
 * Reply carrying the student's attempt of a test.
 */
public class UserTestResponse {
	private String status;
	private String message;
	private UserTest userTest;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public UserTest getUserTest() {
		return userTest;
	}
}
