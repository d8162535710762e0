/*
 * Points user.dir at a temporary folder so the configuration reads and rewrites its ini file
 * there, and restores the property after each test. Ini lines are written in the provider's own
 * stored form, joined by CRLF.
 */
package com.dratetro.dms.providerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Provider settings from an ini file under the working directory.
 */
public class IniFileProviderConfigurationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final String workingDirectory = System.getProperty("user.dir");

	@After
	public void restoreWorkingDirectory() {
		System.setProperty("user.dir", workingDirectory);
	}

	private IniFileProviderConfiguration config(String name, String text) throws Exception {
		// Set before initialize, which is where the file is read or created.
		System.setProperty("user.dir", tmp.getRoot().getPath());
		if (text != null)
			Files.writeString(new File(tmp.getRoot(), name).toPath(), text);
		IniFileProviderConfiguration c = new IniFileProviderConfiguration();
		c.setIniFilename(name);
		// This count becomes MaxJobs when the file gives none, as the new.ini case checks.
		c.setMaxJobsSupported(4);
		c.initialize();
		return c;
	}

	@Test
	public void readsSettingsAndMovesOldBrokerKey() throws Exception {
		// The old DMS_Broker_Computer_Name key is read as the broker host and saved back under
		// Production_Services_Engine_Hostname with the same index, so the old key disappears from
		// the file.
		IniFileProviderConfiguration c = config("p.ini", "@1%tProvider_Name=P1\r\n@2%tDMS_Broker_Computer_Name=host1\r\n"
				+ "@3%yAutomatically_Connect=true\r\n@4%?Debug_Messages=2\r\n@5%?MaxJobs=3\r\n");
		assertEquals("host1", c.getEngineHostname());
		String saved = Files.readString(new File(tmp.getRoot(), "p.ini").toPath());
		assertTrue(saved, saved.contains("@2%tProduction_Services_Engine_Hostname=host1\r\n") && !saved.contains("DMS_Broker"));
		assertEquals("P1", c.getProviderName());
		assertTrue(c.getAutoconnect());
		assertEquals(3, c.getMaxJobs());
		assertEquals(2, c.getDebugOutput());
		assertTrue(c.validate());
	}

	@Test
	public void validateNeedsBrokerHostAndProviderName() throws Exception {
		// With no file, initialize starts from defaults: no autoconnect, MaxJobs equal to the
		// supported 4, and no host or name, so validation fails.
		IniFileProviderConfiguration created = config("new.ini", null);
		assertFalse(created.getAutoconnect());
		assertEquals(4, created.getMaxJobs());
		assertFalse(created.validate());
		// An empty provider name fails validation, while Media_Services_Engine_Hostname is
		// accepted as the broker host key.
		assertFalse(config("noname.ini", "@2%tProduction_Services_Engine_Hostname=h\r\n@1%tProvider_Name=\r\n").validate());
		assertTrue(config("old.ini", "@2%tMedia_Services_Engine_Hostname=h\r\n@1%tProvider_Name=P\r\n").validate());
	}
}
