// Stand-in for the maker's broker entry: the Jini attribute that gives a broker's URL.
package com.dratetro.dms.broker.aifprovider;

import net.jini.entry.AbstractEntry;

public class BrokerServiceEntry extends AbstractEntry {

	public String m_brokerURL;

	public BrokerServiceEntry() {
	}

	public BrokerServiceEntry(String url) {
		m_brokerURL = url;
	}
}
