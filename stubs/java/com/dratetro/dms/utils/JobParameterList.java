// Stand-in for the maker's JobParameterList: the parameters or results of one job.
package com.dratetro.dms.utils;

import java.util.Vector;

public class JobParameterList extends Vector<Parameter> {

	public JobParameterList() {
	}

	public JobParameterList(JobID id) {
	}

	public Parameter GetParameter(String name) {
		for (Parameter p : this) {
			if (p.getName() != null && p.getName().equals(name))
				return p;
		}
		return null;
	}
}
