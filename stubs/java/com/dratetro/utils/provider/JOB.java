// Stand-in for the maker's JOB: a job with its info, parameters and results.
package com.dratetro.utils.provider;

import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;

public class JOB {

	private final JobID _id;
	private JobInfo _info;
	private final JobParameterList _params;
	private JobParameterList _results;

	public JOB(JobID id, JobInfo info, JobParameterList params) {
		_id = id;
		_info = info;
		_params = params;
	}

	public JOB(JobID id) {
		this(id, new JobInfo(), new JobParameterList(id));
	}

	public JobID GetJobID() {
		return _id;
	}

	public JobInfo GetJobInfo() {
		return _info;
	}

	public void SetJobInfo(JobInfo info) {
		_info = info;
	}

	public JobParameterList GetJobParams() {
		return _params;
	}

	public JobParameterList GetJobResults() {
		return _results;
	}

	public void SetJobResults(JobParameterList results) {
		_results = results;
	}
}
