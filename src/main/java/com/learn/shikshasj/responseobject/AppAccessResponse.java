package com.learn.shikshasj.responseobject;

import java.util.Set;

/**
 * Reply of the app-access check: the device the account is bound to, the block flag, the
 * latest app version code and the current access, batches and courses.
 */
public class AppAccessResponse {
	private String status;
	private String message;
	private String deviceID;
	private Boolean userBlocked;
	private Integer appVersion;
	private Boolean hasAppAccess;
	private Set<String> batchIDSet;
	private Set<String> courseIDSet;

	public String getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public Boolean getUserBlocked() {
		return userBlocked;
	}
	public Integer getAppVersion() {
		return appVersion;
	}
	public Boolean getHasAppAccess() {
		return hasAppAccess;
	}
	public Set<String> getBatchIDSet() {
		return batchIDSet;
	}
	public Set<String> getCourseIDSet() {
		return courseIDSet;
	}
}
