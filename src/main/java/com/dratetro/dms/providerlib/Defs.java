package com.dratetro.dms.providerlib;

/**
 * Status texts shown by the provider window, indexed by the status codes of IProviderStatus.
 */
public class Defs {

	public static String[] kStatusText = {
		"Not connected",						// 0
		"Connecting",							// 1, aux: the broker URL
		"Connected, waiting for jobs",			// 2
		"Processing job",						// 3, aux: its ID
		"Job finished",							// 4
		"Job finished",							// 5
		"Disconnecting",						// 6
		"Broker error",							// 7, aux: the error
		"",										// 8
		"",										// 9
		"Could not get a job",					// 10
		"Could not submit results",				// 11
		"",										// 12
		"",										// 13
		"Unknown status",						// 14
		"",										// 15
		"",										// 16
		"Initializing engine",					// 17
		"Processing jobs",						// 18, aux: their IDs
		"Stopping jobs and sending results",	// 19
		"Cancelling job",						// 20, aux: its ID
		"",										// 21
		"Engine initialization failed",			// 22
		"",										// 23
		""										// 24
	};
}
