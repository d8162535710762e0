package com.dratetro.dms.providerlib;

/**
 * Receives the connection state and the status codes of Defs.kStatusText.
 */
public interface IProviderStatus {

	void SetConnectState(int state);

	void SetStatus(int status);

	void SetStatus(int status, String auxStatus);

	void setConnectIntiated(boolean connectInitiated);

	void SetConnected(boolean connect);
}
