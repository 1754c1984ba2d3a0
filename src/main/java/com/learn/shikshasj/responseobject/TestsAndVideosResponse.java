/*
 * Exposes a status, a message, a video list and a test list through getters only; either list is
 * null unless filled, so check before iterating.
 */
package com.learn.shikshasj.responseobject;

import com.learn.shikshasj.dto.Video;
import com.learn.shikshasj.models.Test;

import java.util.List;

/**
 * Reply listing mock tests and videos.
 */
public class TestsAndVideosResponse {
	private String status;
	private String message;
	private List<Video> videos;
	private List<Test> tests;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public List<Video> getVideos() {
		return videos;
	}
	public List<Test> getTests() {
		return tests;
	}
}
