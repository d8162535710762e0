// Stand-in for the maker's Parameter: a named, typed job or service parameter.
package com.dratetro.dms.utils;

public class Parameter {

	private String _name;
	private String _value;
	private ParameterType _type = ParameterType.kString;
	private ParameterConstraints _constraints;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}

	public ParameterType getType() {
		return _type;
	}

	public void setType(ParameterType type) {
		_type = type;
	}

	public void setConstraints(ParameterConstraints c) {
		_constraints = c;
	}

	public ParameterConstraints getConstraints() {
		return _constraints;
	}
}
