/*
 * Holds one thought with its author and entry date as a plain bean, keyed by an integer id.
 */
package com.learn.shikshasj.dto;

public class ThoughtOfDay {
	private Integer id;
	private String thought;
	private String thoughtBy;
	private String entryDate;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getThought() {
		return thought;
	}
	public void setThought(String thought) {
		this.thought = thought;
	}
	public String getThoughtBy() {
		return thoughtBy;
	}
	public void setThoughtBy(String thoughtBy) {
		this.thoughtBy = thoughtBy;
	}
	public String getEntryDate() {
		return entryDate;
	}
	public void setEntryDate(String entryDate) {
		this.entryDate = entryDate;
	}

}
