package com.learn.shikshasj.dto;

import java.io.Serializable;

/**
 * A course offered by the institute; passed between screens as an Intent extra.
 * selected holds the checkbox state while courses are being chosen.
 */
public class Course implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer courseID;
	private String course;
	private boolean selected;

	public Integer getCourseID() {
		return courseID;
	}
	public void setCourseID(Integer courseID) {
		this.courseID = courseID;
	}
	public String getCourse() {
		return course;
	}
	public void setCourse(String course) {
		this.course = course;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
