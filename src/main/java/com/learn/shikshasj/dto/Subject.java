package com.learn.shikshasj.dto;

import java.io.Serializable;

/**
 * A subject of tests, videos and results; toString gives the name, which spinners display.
 */
public class Subject implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer subjectID;
	private String subject;

	public Subject() {
	}

	public Subject(String subject, Integer subjectID) {
		this.subject = subject;
		this.subjectID = subjectID;
	}

	public Integer getSubjectID() {
		return subjectID;
	}
	public void setSubjectID(Integer subjectID) {
		this.subjectID = subjectID;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String toString() {
		return subject;
	}
}
