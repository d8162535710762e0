package com.dratetro.dms.providerlib;

import com.dratetro.utils.provider.JOB;
import com.dratetro.utils.provider.ProviderException;
import com.dratetro.utils.provider.ProviderJOBresults;

/**
 * One engine slot of the provider: runs a single job at a time and reports its status.
 */
public interface IEngine {

	void AbortJob();

	void setJobRunning(boolean b);

	ProviderJOBresults GetStatus() throws ProviderException;

	void StartJob(JOB job) throws ProviderException;

	boolean isRunning();

	void SetGlobalIndexCount(int c);

	void kill();

	String GetResult();

	boolean IsThisYourJob(String id);

	boolean isReadyToConnect() throws ProviderException;

	void setName(String n);
}
