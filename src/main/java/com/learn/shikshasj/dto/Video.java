/*
 * Describes one lecture video: its name, banner and video file locations each split into a root
 * path and a separate part, the folder it belongs to with its position, its subject and the time
 * it becomes available. It is Serializable so instances can be passed whole between components,
 * with every field read and written through plain getters and setters.
 */
package com.learn.shikshasj.dto;

import java.io.Serializable;

/**
 * A lecture video; availableFrom is "dd-MM-yyyy HH:mm:ss". Videos are grouped into folders by
 * folderID, ordered by serialNo.
 */
public class Video implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long videoID;
	private String videoName;
	/**
	 * Each location is held as a root path plus a separate part; nothing here joins
	 * rootPathForBanner with bannerUrl or rootPathForVideo with videoFileUrl.
	 */
	private String rootPathForBanner;
	private String bannerUrl;
	private String rootPathForVideo;
	private String videoFileUrl;
	private Integer folderID;
	private String folderName;
	private Integer serialNo;
	private Integer subjectID;
	/**
	 * A plain String; comparing it with a time needs parsing first.
	 */
	private String availableFrom;

	public Long getVideoID() {
		return videoID;
	}
	public void setVideoID(Long videoID) {
		this.videoID = videoID;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public String getRootPathForBanner() {
		return rootPathForBanner;
	}
	public void setRootPathForBanner(String rootPathForBanner) {
		this.rootPathForBanner = rootPathForBanner;
	}
	public String getBannerUrl() {
		return bannerUrl;
	}
	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}
	public String getRootPathForVideo() {
		return rootPathForVideo;
	}
	public void setRootPathForVideo(String rootPathForVideo) {
		this.rootPathForVideo = rootPathForVideo;
	}
	public String getVideoFileUrl() {
		return videoFileUrl;
	}
	public void setVideoFileUrl(String videoFileUrl) {
		this.videoFileUrl = videoFileUrl;
	}
	public Integer getFolderID() {
		return folderID;
	}
	public void setFolderID(Integer folderID) {
		this.folderID = folderID;
	}
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public Integer getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(Integer serialNo) {
		this.serialNo = serialNo;
	}
	public Integer getSubjectID() {
		return subjectID;
	}
	public void setSubjectID(Integer subjectID) {
		this.subjectID = subjectID;
	}
	public String getAvailableFrom() {
		return availableFrom;
	}
	public void setAvailableFrom(String availableFrom) {
		this.availableFrom = availableFrom;
	}
}
