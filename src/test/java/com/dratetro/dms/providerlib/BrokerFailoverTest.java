/*
 * Runs the example's Provider as a window service on the temporary broker root. It takes away the
 * broker folder "localhost" to make the broker vanish and puts it back to make it reappear. The
 * case that must end the JVM runs in a separate process through ChildProvider.
 */
package com.dratetro.dms.providerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Failover to the secondary broker, reconnection after a loss, and the end of the
 * process when reconnecting is not allowed.
 */
public class BrokerFailoverTest extends ProviderTestBase {

	@Test
	public void connectsToSecondaryWhenPrimaryIsMissing() throws Exception {
		// No folder named primary exists under the broker root, so the job can only complete
		// through the secondary, localhost.
		writeIni("@1%tProvider_Name=P1", "@2%tProduction_Services_Engine_Hostname=primary",
				"@6%tSecondary_Production_Services_Engine_Hostname=localhost", "@5%?MaxJobs=1");
		Provider p = newProvider(true);
		p.start();
		try {
			queue(broker, "job1", "Source=" + tmp.newFile("in"), "Destination=" + tmp.getRoot() + "/out");
			assertEquals("", awaitDone(broker, "job1", 90).get("error"));
		} finally {
			p.stop();
		}
	}

	@Test
	public void reconnectsWhenBrokerFolderIsBack() throws Exception {
		Provider p = newProvider(true);
		p.start();
		try {
			await("connection", 10, p::isConnected);
			File away = new File(brokers, "away");
			// Renaming the folder away drops the connection, and renaming it back lets the
			// provider reconnect and take the job queued afterwards.
			assertTrue(broker.renameTo(away));
			await("loss of the connection", 10, () -> !p.isConnected());
			assertTrue(away.renameTo(broker));
			queue(broker, "job1", "Source=" + tmp.newFile("in"), "Destination=" + tmp.getRoot() + "/out");
			assertEquals("", awaitDone(broker, "job1", 50).get("error"));
			assertTrue(p.isConnected());
		} finally {
			p.stop();
		}
	}

	@Test
	public void processEndsWhenReconnectIsNotAllowed() throws Exception {
		// This leaves no broker folder at all. With reconnecting disallowed, the child must exit
		// with 0 by itself, and its log becomes the assertion message.
		new File(broker, "queue").delete();
		broker.delete();
		File output = tmp.newFile("child.log");
		assertEquals(Files.readString(output.toPath()), 0, ChildProvider.Run("noreconnect", home, brokers, output));
	}
}
