package com.learn.shikshasj.dto;

import java.io.Serializable;

/**
 * A folder of videos, built on the device from the videos' folder fields.
 */
public class Folder implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer folderID;
	private String title;
	private Integer serialNo;

	public Folder(Integer folderID, String title, Integer serialNo) {
		this.folderID = folderID;
		this.title = title;
		this.serialNo = serialNo;
	}

	public Integer getFolderID() {
		return folderID;
	}
	public String getTitle() {
		return title;
	}
	public Integer getSerialNo() {
		return serialNo;
	}
}
