// Stand-in for the maker's JobInfo: what the broker knows of a job besides its parameters.
package com.dratetro.dms.utils;

import java.util.Date;

public class JobInfo {

	public String iName = "";
	private JobID _id;
	private int _state;
	private JobError _jobError;
	private Date _completeTime;

	public String getName() {
		return iName;
	}

	public String getProfileName() {
		return "";
	}

	public void setID(JobID id) {
		_id = id;
	}

	public void setState(int state) {
		_state = state;
	}

	public int getState() {
		return _state;
	}

	public void setJobError(JobError je) {
		_jobError = je;
	}

	public JobError getJobError() {
		return _jobError;
	}

	public void setCompleteTime(Date d) {
		_completeTime = d;
	}
}
