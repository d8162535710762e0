// Stand-in for the maker's ParameterConstraints: the values a parameter may take.
package com.dratetro.dms.utils;

import java.util.Vector;

public class ParameterConstraints {

	Vector<Object> _allowedValues = new Vector<>();

	public String toString() {
		return _allowedValues.toString();
	}
}
