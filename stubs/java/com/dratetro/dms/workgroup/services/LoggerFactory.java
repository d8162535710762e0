// Stand-in for the maker's logger factory: hands out the one shared logger.
package com.dratetro.dms.workgroup.services;

public class LoggerFactory {

	public static LoggerInterface GetLogger() {
		return WG_Logger.GetLogger();
	}
}
