/*
 * Checks that a provider started with the framework flag takes its workgroup name from the first
 * entry of dms.groups, and reports "unknown" when it is built before that property is set here. It
 * also checks that the workgroup process set-up installs a daemon with the DAEMON capability and
 * product entries built from the provider's name and service description. A handler on the set-up
 * class's logger collects every message, and the assertions then search that list.
 */
package com.dratetro.dms.providerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * The provider installs its product entries in the workgroup framework.
 */
public class WorkgroupFrameworkTest extends ProviderTestBase {

	@Test
	public void frameworkGetsProductEntriesAndFirstGroupNamesWorkgroup() {
		List<String> installed = new ArrayList<>();
		// Every log record from the set-up class goes into the installed list, so product entries
		// can be checked as text without reaching into the framework.
		Logger.getLogger(WorkgroupProcessSetup.class.getName()).addHandler(new Handler() {
			public void publish(LogRecord r) {
				installed.add(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		Provider unnamed = newProvider(true);
		unnamed.setStartFramework(true);
		unnamed.init();
		assertEquals("unknown", unnamed.getWorkgroupName());

		// The value holds "wg1, wg2" with a space, so the test expects the first group, "wg1", to
		// come out trimmed as the workgroup name.
		System.setProperty("dms.groups", "wg1, wg2");
		Provider p = newProvider(true);
		p.setStartFramework(true);
		p.setServiceDescription("Copies files");
		p.init();
		assertEquals("wg1", p.getWorkgroupName());
		// Each assertion message is the whole captured list, so a failure shows everything that
		// was logged.
		assertTrue(installed.toString(), installed.contains("Installing workgroup process: daemon=true, capabilities=DAEMON"));
		assertTrue(installed.toString(), installed.contains("Product entry: net.jini.lookup.entry.Name(name=Copy Provider)"));
		assertTrue(installed.toString(), installed.stream().anyMatch(e -> e.contains("SimpleProductType") && e.contains("Copies files")));
		assertTrue(installed.toString(), installed.stream().anyMatch(e -> e.contains("ServiceInfo(name=Copy Provider")));
	}
}
