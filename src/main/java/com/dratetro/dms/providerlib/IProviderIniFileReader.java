package com.dratetro.dms.providerlib;

/**
 * Reloads the stored settings; the poll manager calls it while disconnected.
 */
public interface IProviderIniFileReader {

	void GetSettings();
}
