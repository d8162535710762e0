// Stand-in for the maker's ServiceInfo: a service as a provider registers it with the broker.
// toString gives the "name=value" lines that the folder broker records.
package com.dratetro.dms.utils;

import java.util.Vector;

public class ServiceInfo {

	private String _manufacturer, _name, _uiName, _version;
	private Vector _requiredParameterTypes = new Vector();

	public void setManufacturer(String s) {
		_manufacturer = s;
	}

	public void setName(String s) {
		_name = s;
	}

	public void setUIName(String s) {
		_uiName = s;
	}

	public void setRequiredParameterTypes(Vector types) {
		_requiredParameterTypes = types;
	}

	public void setVersion(String s) {
		_version = s;
	}

	@Override
	public String toString() {
		return "name=" + _name + "\nuiName=" + _uiName + "\nmanufacturer=" + _manufacturer + "\nversion=" + _version
				+ "\nrequiredParameterTypes=" + _requiredParameterTypes + "\n";
	}
}
