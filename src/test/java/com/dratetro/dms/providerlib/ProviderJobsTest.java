/*
 * Each test starts a window-service Provider through start, which records it so that the @After
 * method stops it even when an assertion fails. Jobs go in as properties files in the broker's
 * queue folder, and their results are read from done. Progress lines appear in status/<id>.log.
 */
package com.dratetro.dms.providerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * The provider as a window service with the example's engines, on a folder broker.
 */
public class ProviderJobsTest extends ProviderTestBase {

	private Provider provider;

	private Provider start(Provider p) {
		// The provider is recorded before start, so a start that throws is still stopped
		// afterwards.
		provider = p;
		p.start();
		return p;
	}

	@After
	public void stop() {
		if (provider != null)
			provider.stop();
	}

	@Test
	public void windowServiceMakesIniAndRunsJob() throws Exception {
		Provider p = newProvider(true);
		// With no ini file, the window service writes one with the default name and localhost as
		// the broker. It shows no frame and publishes a capabilities file for P1.
		p.setDefaultProviderName("P1");
		start(p);
		String ini = Files.readString(new File(home, "Copy Provider/DMSProvider.ini").toPath());
		assertTrue(ini, ini.contains("@1%tProvider_Name=P1\r\n@2%tProduction_Services_Engine_Hostname=localhost\r\n"));
		assertEquals(0, Frame.getFrames().length);
		assertEquals("setting=[None]\n", Files.readString(new File(broker, "capabilities/P1.properties").toPath()));
		File in = tmp.newFile("in.txt");
		Files.writeString(in.toPath(), "hello");
		queue(broker, "job1", "Source=" + in, "Destination=" + tmp.getRoot() + "/out.txt");
		// "hello" is 5 bytes, and Result is the text CopyEngine sets when its copy ends.
		assertEquals("Copied 5 bytes to " + tmp.getRoot() + "/out.txt", awaitDone(broker, "job1", 20).get("Result"));
		assertTrue(p.isConnected());
		assertEquals(List.of(), List.of(new File(broker, "running/P1").list()));
	}

	@Test
	public void runsJobWithCredentialsAndEngineParams() throws Exception {
		File in = tmp.newFile("in.txt");
		Files.writeString(in.toPath(), "hello");
		File out = new File(tmp.getRoot(), "out.txt");
		File engineParams = new File("EngineParams.properties");
		// The Factory picks this file up from the working directory. mmHost, passed on as
		// SourceHost, is translated to Source, and Param1 adds Destination. The finally block
		// deletes the file so later tests run without it.
		Files.write(engineParams.toPath(), List.of("Translate_SourceHost=Source", "Param1=Destination", "Value1=" + out));
		try {
			start(newProvider(true));
			queue(broker, "job1", "mmCredentials=mmHost=" + in + ";mmUser=editor");
			Map<String, String> done = awaitDone(broker, "job1", 20);
			assertEquals("Copied 5 bytes to " + out, done.get("Result"));
			assertEquals("", done.get("error"));
			assertEquals("hello", Files.readString(out.toPath()));
			assertTrue(Files.readString(new File(broker, "status/job1.log").toPath()).contains("100%"));
		} finally {
			engineParams.delete();
		}
	}

	@Test
	public void rejectedAndFailedJobsReportEngineError() throws Exception {
		start(newProvider(true));
		// The first job lacks Destination, so CopyEngine rejects it at Start. The second passes
		// Start and fails when its source cannot be opened.
		queue(broker, "rejected", "Source=" + tmp.getRoot() + "/in.txt");
		queue(broker, "failed", "Source=" + tmp.getRoot() + "/missing.txt", "Destination=" + tmp.getRoot() + "/out.txt");
		String rejected = awaitDone(broker, "rejected", 20).get("error");
		assertTrue(rejected, rejected.contains("Source and Destination must both be set"));
		String failed = awaitDone(broker, "failed", 20).get("error");
		assertTrue(failed, failed.contains("missing.txt (No such file or directory)"));
	}

	@Test
	public void serviceTimeoutEndsJobWithErrorOrWarning() throws Exception {
		Provider p = newProvider(true);
		// Two slots let both FIFO jobs block at once with no progress. A 2 s timeout is 0.0333
		// minutes, shown as 0.03. The Error action reports the message as the error, while Warning
		// puts it in Result and leaves the error empty.
		p.setMaxJobsSupported(2);
		start(p);
		String out = "Destination=" + tmp.getRoot() + "/out";
		queue(broker, "error", "Source=" + fifo("a"), out + "a", "ServiceTimeout=2s", "ServiceTimeoutAction=Error");
		queue(broker, "warning", "Source=" + fifo("b"), out + "b", "ServiceTimeout=2s", "ServiceTimeoutAction=Warning");
		String expired = "ServiceTimeout expired, no progress for 0.03 minutes";
		Map<String, String> error = awaitDone(broker, "error", 30);
		assertEquals(expired, error.get("error"));
		Map<String, String> warning = awaitDone(broker, "warning", 30);
		assertEquals(expired, warning.get("Result"));
		assertEquals("", warning.get("error"));
	}

	@Test
	public void cancelAbortsRunningJobAndEndsOthers() throws Exception {
		start(newProvider(true));
		queue(broker, "long", "Source=" + fifo("pipe"), "Destination=" + tmp.getRoot() + "/out.txt");
		// The status log appears once the blocked job is running. The job "other" was never
		// queued, yet its cancel file still yields a result with the same state.
		await("progress of the running job", 20, () -> new File(broker, "status/long.log").exists());
		new File(broker, "cancel").mkdirs();
		new File(broker, "cancel/long").createNewFile();
		new File(broker, "cancel/other").createNewFile();
		assertEquals("6", awaitDone(broker, "long", 10).get("state"));
		assertEquals("6", awaitDone(broker, "other", 10).get("state"));
		// the aborted job no longer holds the only engine slot
		File in = tmp.newFile("in.txt");
		queue(broker, "next", "Source=" + in, "Destination=" + tmp.getRoot() + "/next.txt");
		// The new job completes on the single slot, and the aborted job's result stays as it was.
		assertEquals("0", awaitDone(broker, "next", 20).get("state"));
		assertEquals("6", awaitDone(broker, "long", 1).get("state"));
	}

	@Test
	public void unsentResultIsSentAgainAtNextTick() throws Exception {
		start(newProvider(true));
		File done = new File(broker, "done");
		done.createNewFile(); // a file where the folder should be: the result cannot be written
		File in = tmp.newFile("in.txt");
		queue(broker, "job1", "Source=" + in, "Destination=" + tmp.getRoot() + "/out.txt");
		File status = new File(broker, "status/job1.log");
		// The final status is written even though the result cannot be; deleting the blocking file
		// lets the next tick resend it, and that resend adds a second identical status line.
		await("final status", 20, () -> status.exists() && statusLines(status).contains("Idle 100% "));
		Thread.sleep(200);
		done.delete();
		assertEquals("", awaitDone(broker, "job1", 5).get("error"));
		assertEquals(List.of("Idle 100% ", "Idle 100% "), statusLines(status));
	}

	/**
	 * Returns an empty list while the file is missing or unreadable, so await can poll it from the
	 * start.
	 */
	private static List<String> statusLines(File f) {
		try {
			return Files.readAllLines(f.toPath());
		} catch (Exception e) {
			return List.of();
		}
	}
}
