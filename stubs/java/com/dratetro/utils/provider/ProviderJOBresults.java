// Stand-in for the maker's ProviderJOBresults: the status of a job as an engine reports it.
package com.dratetro.utils.provider;

public class ProviderJOBresults {

	private String _status = "";
	private String _error = "";
	private String _result = "";
	private String _jobID = "";
	private int _percentDone;
	private int _state;
	private int _jobIndex;
	private long _remainingTime;
	private boolean _percentDoneUpdated;

	public ProviderJOBresults() {
	}

	public ProviderJOBresults(String status) {
		_status = status;
	}

	public String GetStatus() {
		return _status;
	}

	public void SetStatus(String status) {
		_status = status;
	}

	public String GetError() {
		return _error;
	}

	public void SetError(String error) {
		_error = error;
	}

	public String GetResult() {
		return _result;
	}

	public void SetResult(String result) {
		_result = result;
	}

	public int GetPerCentDone() {
		return _percentDone;
	}

	public void SetPerCentDone(int percent) {
		_percentDone = percent;
	}

	public int GetState() {
		return _state;
	}

	public void SetState(int state) {
		_state = state;
	}

	public String GetJobID() {
		return _jobID;
	}

	public void SetJobID(String id) {
		_jobID = id;
	}

	public void SetJobIndex(int index) {
		_jobIndex = index;
	}

	public void SetRemainingTime(long time) {
		_remainingTime = time;
	}

	public boolean isPercentDoneUpdated() {
		return _percentDoneUpdated;
	}

	public void setIsPercentDoneUpdated(boolean updated) {
		_percentDoneUpdated = updated;
	}
}
