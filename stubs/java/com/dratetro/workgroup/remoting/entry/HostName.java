// Stand-in for the maker's host-name entry: a Jini entry holding the local host name.
package com.dratetro.workgroup.remoting.entry;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.jini.entry.AbstractEntry;

public class HostName extends AbstractEntry {

	public String name;

	public HostName() {
	}

	public HostName(String name) {
		this.name = name;
	}

	public static HostName getLocalHostName() throws UnknownHostException {
		return new HostName(InetAddress.getLocalHost().getHostName());
	}
}
