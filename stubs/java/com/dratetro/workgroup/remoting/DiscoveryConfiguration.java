// Stand-in for the maker's discovery configuration: the discovery groups are named by the
// system property dms.groups (comma separated; none by default), and discovery finds one lookup
// registrar per broker folder under dms.broker.dir (default "brokers").
package com.dratetro.workgroup.remoting;

import com.dratetro.dms.broker.BrokerProxy;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryManagement;

public class DiscoveryConfiguration {

	/**
	 * Unlike a Jini discovery manager, which keeps discovering, this stub lists the broker folders
	 * once, so a folder added later is never found.
	 */
	public static DiscoveryManagement getDiscoveryManager() {
		File[] folders = BrokerProxy.Root().listFiles(File::isDirectory);
		List<ServiceRegistrar> registrars = new CopyOnWriteArrayList<>();
		for (File folder : folders == null ? new File[0] : folders)
			registrars.add(new FolderRegistrar(folder));
		return new DiscoveryManagement() {
			private final List<DiscoveryListener> listeners = new CopyOnWriteArrayList<>();

			public void addDiscoveryListener(DiscoveryListener l) {
				listeners.add(l);
				if (!registrars.isEmpty())
					l.discovered(new DiscoveryEvent(this, getRegistrars()));
			}

			public void removeDiscoveryListener(DiscoveryListener l) {
				listeners.remove(l);
			}

			public ServiceRegistrar[] getRegistrars() {
				return registrars.toArray(new ServiceRegistrar[0]);
			}

			public void discard(ServiceRegistrar r) {
				registrars.remove(r);
				for (DiscoveryListener l : listeners)
					l.discarded(new DiscoveryEvent(this, new ServiceRegistrar[] {r}));
			}

			public void terminate() {
				listeners.clear();
			}
		};
	}

	public static String[] getGroups() {
		String groups = System.getProperty("dms.groups", "").trim();
		return groups.isEmpty() ? new String[0] : groups.split("\\s*,\\s*");
	}
}
