/*
 * Holds a user's ID and feedback text through plain getters and setters, with no checks on either
 * value.
 */
package com.learn.shikshasj.dto;

/**
 * Feedback text sent by a user.
 */
public class Feedback {
	private Long userID;
	private String feedback;

	public Long getUserID() {
		return userID;
	}
	public void setUserID(Long userID) {
		this.userID = userID;
	}
	public String getFeedback() {
		return feedback;
	}
	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
}
