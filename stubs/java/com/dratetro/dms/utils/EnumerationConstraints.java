// Stand-in for the maker's EnumerationConstraints: fills a ParameterConstraints with a list of values.
package com.dratetro.dms.utils;

import java.util.Vector;

public class EnumerationConstraints {

	private final ParameterConstraints _constraints;

	public EnumerationConstraints(ParameterConstraints pc) {
		_constraints = pc;
	}

	public void assignFromVector(Vector v) {
		_constraints._allowedValues.clear();
		_constraints._allowedValues.addAll(v);
	}

	public ParameterConstraints getConstraints() {
		return _constraints;
	}
}
