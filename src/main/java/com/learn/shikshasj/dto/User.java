/*
 * Holds a student's login credentials, device identifiers, tokens, access flag, batch and course
 * sets, and contact and profile details, all read and written through plain getters and setters
 * with no validation.
 */
package com.learn.shikshasj.dto;

import java.util.Set;

/**
 * Login and device record of a student; sent on login, token and login-attempt updates and
 * returned inside UserResponse. All fields are boxed, so unset ones stay out of request bodies.
 */
public class User {
	private Long userID;
	private Long studentID;
	private String userName;
	private String password;
	/**
	 * deviceID and imeiNumber are kept as separate free-form strings; nothing here checks their
	 * format or ties one to the other.
	 */
	private String deviceID;
	private String imeiNumber;
	private String gcmToken;
	private String accessToken;
	private String registeredVia;
	/**
	 * A Boolean that stays null when a reply leaves it out, so read it with Boolean.TRUE.equals
	 * rather than by unboxing.
	 */
	private Boolean hasAppAccess;
	/**
	 * Both sets hold IDs as Strings, so membership checks need the String form, e.g.
	 * contains("12") finds an entry while contains(12) returns false.
	 */
	private Set<String> batchIDSet;
	private Set<String> courseIDSet;
	private String parentContactNumber;
	/**
	 * Both numbers are Strings here, unlike Student's Long, so leading zeros and formatting are
	 * kept as given.
	 */
	private String mobileNumber;
	private String emailID;
	private String studentName;
	private String profileImage;

	public Long getUserID() {
		return userID;
	}
	public void setUserID(Long userID) {
		this.userID = userID;
	}
	public Long getStudentID() {
		return studentID;
	}
	public void setStudentID(Long studentID) {
		this.studentID = studentID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public String getImeiNumber() {
		return imeiNumber;
	}
	public void setImeiNumber(String imeiNumber) {
		this.imeiNumber = imeiNumber;
	}
	public String getGcmToken() {
		return gcmToken;
	}
	public void setGcmToken(String gcmToken) {
		this.gcmToken = gcmToken;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getRegisteredVia() {
		return registeredVia;
	}
	public void setRegisteredVia(String registeredVia) {
		this.registeredVia = registeredVia;
	}
	public Boolean getHasAppAccess() {
		return hasAppAccess;
	}
	public void setHasAppAccess(Boolean hasAppAccess) {
		this.hasAppAccess = hasAppAccess;
	}
	public Set<String> getBatchIDSet() {
		return batchIDSet;
	}
	/**
	 * The setter keeps the given set reference itself, so later changes to that set show through
	 * this object, and the same holds for setCourseIDSet.
	 */
	public void setBatchIDSet(Set<String> batchIDSet) {
		this.batchIDSet = batchIDSet;
	}
	public Set<String> getCourseIDSet() {
		return courseIDSet;
	}
	public void setCourseIDSet(Set<String> courseIDSet) {
		this.courseIDSet = courseIDSet;
	}
	public String getParentContactNumber() {
		return parentContactNumber;
	}
	public void setParentContactNumber(String parentContactNumber) {
		this.parentContactNumber = parentContactNumber;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getEmailID() {
		return emailID;
	}
	public void setEmailID(String emailID) {
		this.emailID = emailID;
	}
	public String getStudentName() {
		return studentName;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
	public String getProfileImage() {
		return profileImage;
	}
	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}
}
