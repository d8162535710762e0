/*
 * Defines a fixed set of error values, each wrapping one message string, and compares them by that
 * string rather than by identity.
 */
package com.dratetro.dms.providerlib;

class SendToMBError {

	// NoError is still null while the constants below are being built
	public String errString = "";

	/**
	 * Copies the text of NoError, so a default instance equals NoError.
	 */
	public SendToMBError() {
		this.errString = NoError.errString;
	}

	public SendToMBError(String value) {
		this.errString = value;
	}

	/**
	 * Combines the prime 31 with the hash of the message, or with 0 for a null message, which
	 * keeps it consistent with equals; a null message gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((errString == null) ? 0 : errString.hashCode());
		return result;
	}

	/**
	 * Equal only when both objects have exactly this class and both messages are null or equal, so
	 * new SendToMBError("UNKNOWN") equals UnknownError.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final SendToMBError other = (SendToMBError) obj;
		if (errString == null) {
			if (other.errString != null)
				return false;
		} else if (!errString.equals(other.errString))
			return false;
		return true;
	}

	/**
	 * Returns the message itself, so printing a constant shows its text.
	 */
	@Override
	public String toString() {
		return errString;
	}

	/**
	 * Shared constants; because equals compares messages, a result can be tested against them with
	 * equals.
	 */
	public static final SendToMBError NoError           = new SendToMBError("");
	public static final SendToMBError UnknownError      = new SendToMBError("UNKNOWN");
	public static final SendToMBError HostNotFound      = new SendToMBError("Couldn't log in Media Manager. Host not found.");
	public static final SendToMBError InvalidUser       = new SendToMBError("Couldn't log in Media Manager. Invalid username and/or password.");
	public static final SendToMBError CheckOutErr       = new SendToMBError("Unable to query from the media from Media Manager. Make sure Media Manager is running.");
	public static final SendToMBError CheckInErr        = new SendToMBError("Unable to Check in the media to Media Manager. Make sure Media Manager is running.");
	public static final SendToMBError MissingParams     = new SendToMBError("Job is missing required parameters. Please resubmit valid job.");
	public static final SendToMBError MissingOMM        = new SendToMBError("Job is missing Media Manager Information or it is incorrect. Please resubmit valid job.");
	public static final SendToMBError MissingMobID      = new SendToMBError("Job is missing Media Clip Information (MobID) or it is incorrect. Make sure media has not been deleted.");
	public static final SendToMBError BadJobType        = new SendToMBError("Not a supported Job type ( It should be Master Clip or Sequence/Sub Clip.)");
	public static final SendToMBError MissingWorkspace  = new SendToMBError("Unable to get workspace name.");
}
