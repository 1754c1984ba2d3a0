/*
 * Holds one named test type as a serializable bean, with its id, its entry date and a boxed flag
 * tied to videos.
 */
package com.learn.shikshasj.dto;

import java.io.Serializable;

public class TestType implements Serializable{
	private static final long serialVersionUID = 1L;
	private Integer testTypeID;
	private String testType;
	private String entryDate;
	/**
	 * Boxed, so it can be null as well as true or false.
	 */
	private Boolean forVideos;

	public Integer getTestTypeID() {
		return testTypeID;
	}
	public void setTestTypeID(Integer testTypeID) {
		this.testTypeID = testTypeID;
	}
	public String getTestType() {
		return testType;
	}
	public void setTestType(String testType) {
		this.testType = testType;
	}
	public String getEntryDate() {
		return entryDate;
	}
	public void setEntryDate(String entryDate) {
		this.entryDate = entryDate;
	}
	public Boolean getForVideos() {
		return forVideos;
	}
	public void setForVideos(Boolean forVideos) {
		this.forVideos = forVideos;
	}
	/**
	 * Static, so it is reached through the class and never through an instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
