/*
 * Drives jobProcessor directly with an engine factory that counts the engines it makes and reports
 * whether engines may be reused. One test runs two copies in turn through one processor. It checks
 * that a freed slot gets a fresh engine only when reuse is off. The other test starts a copy from
 * a named pipe that is never written to, so the job stays in Processing. It checks that the
 * percent-done flag is set on the first status poll and cleared on the next. It also checks that
 * an ID with no job reports "Orphaned Job!".
 */
package com.dratetro.dms.providerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.dms.workgroup.services.WG_Logger;
import com.dratetro.utils.provider.ProviderJOBresults;

import example.CopyProvider;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine slots of jobProcessor: engine reuse, and the percent-done flag of GetJobStatus.
 */
public class jobProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Counts CreateEngine calls for the current processor. The first test resets it before
	 * building the second processor.
	 */
	private int created;

	private jobProcessor processor(boolean reuse) throws Exception {
		// Creation is handed to the example copy factory, so real file copies run while the count
		// is kept here.
		return new jobProcessor(WG_Logger.GetLogger(), new IEngineFactory() {
			public IEngine CreateEngine(LoggerInterface logger) {
				created++;
				return new CopyProvider.Factory().CreateEngine(logger);
			}

			public boolean isReuseEngineSupported() {
				return reuse;
			}
		});
	}

	/** Runs a copy to its end and frees its slot, as pollManager does; gives the engines created. */
	private int runToEnd(jobProcessor jp, String id) throws Exception {
		File in = tmp.newFile(id);
		assertEquals("Processing", jp.RunJob(GenericEngineTest.job("Source=" + in, "Destination=" + in + ".out")).GetStatus());
		// The copy's end shows as the slot going back to "Idle" under the ID "job", which is the
		// ID these tests poll.
		ProviderTestBase.await("end of the copy", 10, () -> jp.GetJobStatus(new JobID("job")).GetStatus().equals("Idle"));
		// Freeing the slot lets the next RunJob take the same slot, which is where engine reuse is
		// decided.
		assertTrue(jp.stopJobRunning(new JobID("job")));
		return created;
	}

	@Test
	public void idleSlotGetsNewEngineUnlessEnginesAreReused() throws Exception {
		jobProcessor fresh = processor(false);
		int first = runToEnd(fresh, "a");
		// Without reuse, each run adds one engine: if the first run leaves the count at 1, the
		// second must leave it at 2.
		assertEquals(first + 1, runToEnd(fresh, "b"));
		created = 0;
		jobProcessor reused = processor(true);
		// With reuse, the engine made for "c" also serves "d", so the count stays at 1 after both
		// runs.
		assertEquals(1, runToEnd(reused, "c"));
		assertEquals(1, runToEnd(reused, "d"));
	}

	@Test
	public void percentDoneFlagTellsChangeSinceLastPoll() throws Exception {
		jobProcessor jp = processor(false);
		File pipe = new File(tmp.getRoot(), "pipe");
		// mkfifo makes a pipe that nothing writes to, so the copy blocks on reading it and the job
		// cannot end during the test.
		new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
		jp.RunJob(GenericEngineTest.job("Source=" + pipe, "Destination=" + pipe + ".out"));
		ProviderJOBresults first = jp.GetJobStatus(new JobID("job"));
		assertEquals("Processing", first.GetStatus());
		assertTrue(first.isPercentDoneUpdated());
		// No progress happens between the two polls, so the second one reports the flag as false.
		assertFalse(jp.GetJobStatus(new JobID("job")).isPercentDoneUpdated());
		// "other" was never run, so the processor has no slot for it.
		ProviderJOBresults orphan = jp.GetJobStatus(new JobID("other"));
		assertEquals("Orphaned Job!", orphan.GetError());
	}
}
