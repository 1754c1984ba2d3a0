/*
 * Holds one education record for a student as a plain serializable bean: the institution, the
 * marks obtained out of a total, a percentage, a class, a passing year and the time the record was
 * entered.
 */
package com.learn.shikshasj.dto;

import java.io.Serializable;
import java.sql.Timestamp;

public class EducationDetails implements Serializable{
	/**
	 * The serialized form stays readable across builds only while this value stays at 1L.
	 */
	private static final long serialVersionUID = 1L;
	private Long educationID;
	private Long studentID;
	private String institution;
	private Double obtainedMarks;
	private Double outOfMarks;
	/**
	 * Stored on its own: nothing here derives it from obtainedMarks and outOfMarks, so it can
	 * differ from their ratio unless the caller sets it to match.
	 */
	private Double percentage;
	private Integer classID;
	/**
	 * Kept as text, so no year format is checked here.
	 */
	private String yearOfPassing;
	/**
	 * A java.sql.Timestamp, unlike the text dates in the other beans.
	 */
	private Timestamp entryDate;

	public Long getEducationID() {
		return educationID;
	}
	public void setEducationID(Long educationID) {
		this.educationID = educationID;
	}
	public Long getStudentID() {
		return studentID;
	}
	public void setStudentID(Long studentID) {
		this.studentID = studentID;
	}
	public String getInstitution() {
		return institution;
	}
	public void setInstitution(String institution) {
		this.institution = institution;
	}
	public Double getObtainedMarks() {
		return obtainedMarks;
	}
	public void setObtainedMarks(Double obtainedMarks) {
		this.obtainedMarks = obtainedMarks;
	}
	public Double getOutOfMarks() {
		return outOfMarks;
	}
	public void setOutOfMarks(Double outOfMarks) {
		this.outOfMarks = outOfMarks;
	}
	public Double getPercentage() {
		return percentage;
	}
	public void setPercentage(Double percentage) {
		this.percentage = percentage;
	}
	public Integer getClassID() {
		return classID;
	}
	public void setClassID(Integer classID) {
		this.classID = classID;
	}
	public String getYearOfPassing() {
		return yearOfPassing;
	}
	public void setYearOfPassing(String yearOfPassing) {
		this.yearOfPassing = yearOfPassing;
	}
	public Timestamp getEntryDate() {
		return entryDate;
	}
	public void setEntryDate(Timestamp entryDate) {
		this.entryDate = entryDate;
	}
}
