// Stand-in for the maker's MMCredentials: reads "mmHost=...;mmUser=...;mmPassword=..." values.
package com.dratetro.dms.utils;

public class MMCredentials {

	private final String _value;

	public MMCredentials(String value) {
		_value = value;
	}

	private String get(String name) {
		if (_value == null)
			return null;
		for (String part : _value.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equals(name))
				return part.substring(eq + 1);
		}
		return null;
	}

	public String getMMHost() {
		return get("mmHost");
	}

	public String getMMUser() {
		return get("mmUser");
	}

	public String getMMPassword() {
		return get("mmPassword");
	}
}
