// Stand-in for the maker's DMSResult: the broker's answer codes.
package com.dratetro.dms.utils;

public enum DMSResult {
	errNone("No error"),
	errNoJobs("No jobs waiting"),
	errJobNotProcessing("Job is not processing"),
	// the folder broker's own error: its folder does not exist, or the manager disconnected
	errBrokerUnreachable("The broker cannot be reached");

	private final String _text;

	DMSResult(String text) {
		_text = text;
	}

	@Override
	public String toString() {
		return _text;
	}
}
