package com.learn.shikshasj.responseobject;

/**
 * Reply of services that only report an outcome.
 */
public class ResultResponse {
	private String status;
	private String message;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
}
