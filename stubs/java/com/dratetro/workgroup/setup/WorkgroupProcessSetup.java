// Stand-in for the maker's workgroup framework set-up (a host framework, not rebuilt here):
// collects the process's capabilities and product entries, and install() logs them.
package com.dratetro.workgroup.setup;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;

public class WorkgroupProcessSetup {

	private static final Logger s_logger = Logger.getLogger(WorkgroupProcessSetup.class.getName());
	private static WorkgroupProcessSetup s_instance;

	private boolean _daemon;
	private WorkgroupCapability _capabilities;
	private final List<Entry> _entries = new ArrayList<>();

	public static synchronized WorkgroupProcessSetup getInstance() {
		if (s_instance == null)
			s_instance = new WorkgroupProcessSetup();
		return s_instance;
	}

	public void setDaemon() {
		_daemon = true;
	}

	public void setCapabilities(WorkgroupCapability capabilities) {
		_capabilities = capabilities;
	}

	public void addProductEntry(Entry entry) {
		_entries.add(entry);
	}

	public void install() {
		s_logger.info("Installing workgroup process: daemon=" + _daemon + ", capabilities=" + _capabilities);
		for (Entry e : _entries)
			s_logger.info("Product entry: " + e);
	}
}
