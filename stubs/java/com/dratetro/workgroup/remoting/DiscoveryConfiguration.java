// Stand-in for the maker's discovery configuration: the discovery groups are named by the
// system property dms.groups (comma separated; none by default).
package com.dratetro.workgroup.remoting;

public class DiscoveryConfiguration {

	public static String[] getGroups() {
		String groups = System.getProperty("dms.groups", "").trim();
		return groups.isEmpty() ? new String[0] : groups.split("\\s*,\\s*");
	}
}
