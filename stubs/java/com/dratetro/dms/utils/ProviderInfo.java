// Stand-in for the maker's ProviderInfo: a provider as it registers with the broker. toString
// gives the "name=value" lines that the folder broker records.
package com.dratetro.dms.utils;

public class ProviderInfo {

	private String _applicationName, _machineName, _machineIP, _providerName, _uiServiceName;

	public void setApplicationName(String s) {
		_applicationName = s;
	}

	public void setMachineName(String s) {
		_machineName = s;
	}

	public void setMachineIP(String s) {
		_machineIP = s;
	}

	public void setProviderName(String s) {
		_providerName = s;
	}

	public void setUIServiceName(String s) {
		_uiServiceName = s;
	}

	@Override
	public String toString() {
		return "providerName=" + _providerName + "\napplicationName=" + _applicationName + "\nuiServiceName=" + _uiServiceName
				+ "\nmachineName=" + _machineName + "\nmachineIP=" + _machineIP + "\n";
	}
}
