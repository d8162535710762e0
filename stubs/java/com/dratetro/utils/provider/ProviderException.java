// Stand-in for the maker's ProviderException: a failure of a provider or engine call.
package com.dratetro.utils.provider;

public class ProviderException extends Exception {

	private final String _error;

	public ProviderException(String message) {
		this(message, null);
	}

	public ProviderException(String message, String error) {
		super(message);
		_error = error;
	}

	public String getError() {
		return _error != null ? _error : getMessage();
	}
}
