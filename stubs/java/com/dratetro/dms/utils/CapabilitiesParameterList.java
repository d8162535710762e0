// Stand-in for the maker's CapabilitiesParameterList: what a provider tells the broker of itself.
package com.dratetro.dms.utils;

public class CapabilitiesParameterList extends JobParameterList {

	private String _serviceName;
	private String _providerName;

	public void SetServiceName(String name) {
		_serviceName = name;
	}

	public void SetProviderName(String name) {
		_providerName = name;
	}

	public String GetProviderName() {
		return _providerName;
	}
}
