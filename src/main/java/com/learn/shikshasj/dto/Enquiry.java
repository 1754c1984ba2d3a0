/*
 * Holds one enquiry as a plain bean: who is asked about, their school and class, how to reach
 * them, when it was entered and a deleted flag.
 */
package com.learn.shikshasj.dto;

public class Enquiry {
	private Long enquiryID;
	private String enquiryFor;
	private String studentName;
	/**
	 * School and class share one text field, so they are never validated or split here.
	 */
	private String schoolAndClass;
	private String contactNumber;
	private String address;
	/**
	 * Kept as text exactly as supplied, with no parsing.
	 */
	private String entryDate;
	/**
	 * Boxed, so it can be true, false or null.
	 */
	private Boolean deleted;

	public Long getEnquiryID() {
		return enquiryID;
	}

	public void setEnquiryID(Long enquiryID) {
		this.enquiryID = enquiryID;
	}

	public String getEnquiryFor() {
		return enquiryFor;
	}

	public void setEnquiryFor(String enquiryFor) {
		this.enquiryFor = enquiryFor;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getSchoolAndClass() {
		return schoolAndClass;
	}

	public void setSchoolAndClass(String schoolAndClass) {
		this.schoolAndClass = schoolAndClass;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(String entryDate) {
		this.entryDate = entryDate;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}
}
