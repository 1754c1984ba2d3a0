/*
 * Holds one offline test's marks, date, type, topic and subject ID in plain fields with getters
 * and setters.
 */
package com.learn.shikshasj.dto;

/**
 * Marks of one offline test; examDate is "dd MMM yyyy" and negative obtainedMarks mean absent.
 */
public class TestResult {
	private Long totalMarks;
	/**
	 * Fractional marks fit here while totalMarks is whole; test for a negative value before
	 * computing a percentage, e.g. -1 of 50 is absence, not -2%.
	 */
	private Double obtainedMarks;
	private String examDate;
	private String testType;
	private String topic;
	private Integer subjectID;

	public Long getTotalMarks() {
		return totalMarks;
	}
	public void setTotalMarks(Long totalMarks) {
		this.totalMarks = totalMarks;
	}
	public Double getObtainedMarks() {
		return obtainedMarks;
	}
	public void setObtainedMarks(Double obtainedMarks) {
		this.obtainedMarks = obtainedMarks;
	}
	public String getExamDate() {
		return examDate;
	}
	public void setExamDate(String examDate) {
		this.examDate = examDate;
	}
	public String getTestType() {
		return testType;
	}
	public void setTestType(String testType) {
		this.testType = testType;
	}
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public Integer getSubjectID() {
		return subjectID;
	}
	public void setSubjectID(Integer subjectID) {
		this.subjectID = subjectID;
	}
}
