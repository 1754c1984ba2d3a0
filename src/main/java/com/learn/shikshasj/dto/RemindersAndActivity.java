/*
 * Holds one reminder or activity as a plain bean: its text, event date and the recipient it was
 * sent to, with a flag marking activities and another marking deletion.
 */
package com.learn.shikshasj.dto;

public class RemindersAndActivity {
	private Long id;
	private String title;
	private String message;
	private String eventDate;
	/**
	 * Both flags are primitives, so an unset one reads as false, unlike the boxed deleted flag in
	 * Enquiry.
	 */
	private boolean isActivity;
	private boolean deleted;

	/**
	 * Paired with sentToID, which carries the numeric id of the same recipient.
	 */
	private String sentTo;
	private Long sentToID;
	private String entryDate;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isActivity() {
		return isActivity;
	}
	/**
	 * The accessors drop the "is" prefix of the field, giving setActivity and isActivity.
	 */
	public void setActivity(boolean activity) {
		isActivity = activity;
	}

	public String getSentTo() {
		return sentTo;
	}

	public void setSentTo(String sentTo) {
		this.sentTo = sentTo;
	}

	public Long getSentToID() {
		return sentToID;
	}

	public void setSentToID(Long sentToID) {
		this.sentToID = sentToID;
	}

	public String getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(String entryDate) {
		this.entryDate = entryDate;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	public String getEventDate() {
		return eventDate;
	}
	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}
}
