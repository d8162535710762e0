// Stand-in for the maker's JobError: the error text a job ends with.
package com.dratetro.dms.utils;

public class JobError {

	private final String _text;
	private int _severity;

	public JobError(String text) {
		_text = text;
	}

	@Override
	public String toString() {
		return _text;
	}

	public int getSeverity() {
		return _severity;
	}

	public void setSeverity(int severity) {
		_severity = severity;
	}
}
