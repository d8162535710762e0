package com.dratetro.dms.providerlib;

/**
 * The application's engine, driven by GenericEngine. GetState gives 2 when complete, -2 on a
 * warning, -1 on failure and anything else while in progress.
 */
public interface IDMSProviderEngine {

	void InitAPI();

	int Start();

	void Stop();

	void Delete();

	void Destroy();

	void SetParam(String name, String value);

	String GetParam(String name);

	int GetPercentCompleted();

	int GetState();

	int GetLastError();

	String GetErrorString(int err);
}
