// Stand-in for the maker's ParameterType: the kinds of parameter value.
package com.dratetro.dms.utils;

public enum ParameterType {
	kString, kMobID, kEnumeration
}
