// Stand-in for a Jini lookup service (a server, not rebuilt here): one per broker folder. Its
// lookup answers templates with that broker's BrokerService and a BrokerServiceEntry giving the
// broker's URL, http://HOST:8080/Broker. It sends no events, so its event leases never expire.
package com.dratetro.workgroup.remoting;

import com.dratetro.dms.broker.aifprovider.BrokerServiceEntry;
import com.dratetro.dms.broker.aifprovider.FolderBrokerService;
import com.sun.jini.lookup.entry.LookupAttributes;

import java.io.File;
import java.rmi.MarshalledObject;
import java.util.UUID;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.core.lookup.ServiceTemplate;

public class FolderRegistrar implements ServiceRegistrar {

	private final ServiceItem _broker;

	public FolderRegistrar(File folder) {
		UUID id = UUID.nameUUIDFromBytes(folder.getAbsolutePath().getBytes());
		_broker = new ServiceItem(new ServiceID(id.getMostSignificantBits(), id.getLeastSignificantBits()),
				new FolderBrokerService(folder), new Entry[] {new BrokerServiceEntry("http://" + folder.getName() + ":8080/Broker")});
	}

	private boolean Matches(ServiceTemplate t) {
		boolean match = t.serviceID == null || t.serviceID.equals(_broker.serviceID);
		for (int i = 0; t.serviceTypes != null && i < t.serviceTypes.length; i++)
			match &= t.serviceTypes[i].isInstance(_broker.service);
		for (int i = 0; t.attributeSetTemplates != null && i < t.attributeSetTemplates.length; i++)
			match &= LookupAttributes.matches(t.attributeSetTemplates[i], _broker.attributeSets[0]);
		return match;
	}

	public Object lookup(ServiceTemplate t) {
		return Matches(t) ? _broker.service : null;
	}

	public ServiceMatches lookup(ServiceTemplate t, int maxMatches) {
		boolean found = Matches(t);
		return new ServiceMatches(found && maxMatches > 0 ? new ServiceItem[] {_broker} : new ServiceItem[0], found ? 1 : 0);
	}

	public EventRegistration notify(ServiceTemplate t, int transitions, RemoteEventListener listener, MarshalledObject handback, long duration) {
		return new EventRegistration(0, this, new Lease() {
			public long getExpiration() {
				return Lease.FOREVER;
			}

			public void cancel() {
			}

			public void renew(long d) {
			}

			public void setSerialFormat(int format) {
			}

			public int getSerialFormat() {
				return Lease.DURATION;
			}

			public LeaseMap createLeaseMap(long d) {
				throw new UnsupportedOperationException("leases of the folder registrar are not batched");
			}

			public boolean canBatch(Lease lease) {
				return false;
			}
		}, 0);
	}

	public ServiceID getServiceID() {
		return _broker.serviceID;
	}

	public String[] getGroups() {
		return DiscoveryConfiguration.getGroups();
	}

	/**
	 * A Jini lookup service stores the item and returns a registration for it; this stub throws
	 * instead.
	 */
	public ServiceRegistration register(ServiceItem item, long duration) {
		throw new UnsupportedOperationException("the folder registrar holds only its broker");
	}

	/**
	 * Jini lookup services answer the queries from here on (entry classes, field values, service
	 * types and the locator); this stub throws on each of them.
	 */
	public Class[] getEntryClasses(ServiceTemplate t) {
		throw new UnsupportedOperationException();
	}

	public Object[] getFieldValues(ServiceTemplate t, int setIndex, String field) {
		throw new UnsupportedOperationException();
	}

	public Class[] getServiceTypes(ServiceTemplate t, String prefix) {
		throw new UnsupportedOperationException();
	}

	public LookupLocator getLocator() {
		throw new UnsupportedOperationException();
	}
}
