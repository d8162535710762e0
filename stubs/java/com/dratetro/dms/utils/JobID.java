// Stand-in for the maker's JobID: the broker's identifier of a job.
package com.dratetro.dms.utils;

public class JobID {

	private final String _id;

	public JobID(String id) {
		_id = id;
	}

	@Override
	public String toString() {
		return _id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof JobID && String.valueOf(_id).equals(String.valueOf(((JobID) o)._id));
	}

	@Override
	public int hashCode() {
		return String.valueOf(_id).hashCode();
	}
}
