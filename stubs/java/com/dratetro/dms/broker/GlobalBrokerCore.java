// Stand-in for the maker's GlobalBrokerCore: the broker's RMI port setting.
package com.dratetro.dms.broker;

public class GlobalBrokerCore {

	public static int getInitialRMIPort() {
		return Integer.getInteger("dms.rmi.port", 1099);
	}
}
