/*
 * Groups a registering student's name, contact details and registration channel in plain fields
 * with getters and setters, without validation.
 */
package com.learn.shikshasj.dto;

/**
 * Registration form data sent to the register service.
 */
public class Student {
	private String firstName;
	private String lastName;
	/**
	 * Stored as a Long here but as a String in User, so copying a number between the two needs a
	 * conversion.
	 */
	private Long mobileNumber;
	private String emailId;
	private String registeredVia;

	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public Long getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(Long mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getEmailId() {
		return emailId;
	}
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}
	public String getRegisteredVia() {
		return registeredVia;
	}
	public void setRegisteredVia(String registeredVia) {
		this.registeredVia = registeredVia;
	}
}
