// Stand-in for the maker's ServiceParameterList: the input (direction 0) or output (direction 1)
// parameters of a service. toString names them for the folder broker's record.
package com.dratetro.dms.utils;

import java.util.Vector;

public class ServiceParameterList {

	private final int _version, _direction;
	private final Vector _parameters;
	private String _serviceName;

	public ServiceParameterList(int version, Vector parameters, int direction) {
		_version = version;
		_parameters = parameters;
		_direction = direction;
	}

	public void setServiceName(String name) {
		_serviceName = name;
	}

	@Override
	public String toString() {
		StringBuilder names = new StringBuilder();
		for (Object p : _parameters)
			names.append(names.length() == 0 ? "" : ",").append(p instanceof Parameter ? ((Parameter) p).getName() : p);
		return (_direction == 0 ? "in" : "out") + "=" + names;
	}
}
