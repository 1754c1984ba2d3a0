package com.learn.shikshasj.responseobject;

import com.learn.shikshasj.dto.User;

/**
 * Reply of the login service: the user record on success.
 */
public class UserResponse {
	private String status;
	private String message;
	private User user;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public User getUser() {
		return user;
	}
}
