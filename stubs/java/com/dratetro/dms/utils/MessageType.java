// Stand-in for the maker's MessageType: the kinds of message the broker sends a provider.
package com.dratetro.dms.utils;

public enum MessageType {
	CANCEL_JOB
}
