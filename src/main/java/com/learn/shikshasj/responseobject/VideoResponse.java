/*
 * Exposes a status, a message, a list of videos and a list of their subjects through getters only;
 * either list is null unless filled, so check before use.
 */
package com.learn.shikshasj.responseobject;

import com.learn.shikshasj.dto.Subject;
import com.learn.shikshasj.dto.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply listing the student's videos and their subjects.
 */
public class VideoResponse {
	private String status;
	private String message;
	private ArrayList<Video> videos;
	private List<Subject> subjects;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public ArrayList<Video> getVideos() {
		return videos;
	}
	public List<Subject> getSubjects() {
		return subjects;
	}
}
