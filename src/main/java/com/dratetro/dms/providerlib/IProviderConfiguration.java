package com.dratetro.dms.providerlib;

/**
 * The provider's settings, as the poll manager reads them.
 */
public interface IProviderConfiguration {

	IEngineFactory getEngineFactory();

	void DoSettings();

	boolean CheckSettings();

	String getEngineHostname();

	String getProviderName();

	boolean getAutoconnect();

	int getMaxJobs();

	void setMaxJobs(int max);

	int getDebugOutput();
}
