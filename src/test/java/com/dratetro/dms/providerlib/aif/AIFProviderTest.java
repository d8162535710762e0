/*
 * Starts an AIF provider over the example copy engine and waits until the broker folder holds both
 * its service record and its provider record. It then checks the recorded UI name and parameter
 * names. Next it queues a job whose source is fifo("pipe") ahead of a plain copy. With two jobs
 * allowed, job1 is expected to finish without error while the first job is still busy.
 */
package com.dratetro.dms.providerlib.aif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratetro.dms.providerlib.ProviderTestBase;
import com.dratetro.dms.utils.Parameter;

import example.CopyProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * The AIF provider finds the broker folder through Jini, registers with it and runs its jobs,
 * as many at once as it was given.
 */
public class AIFProviderTest extends ProviderTestBase {

	@Test
	public void registersWithDiscoveredBrokerAndRunsJobs() throws Exception {
		Parameter source = new Parameter();
		source.setName("Source");
		AIFProvider aif = new AIFProvider();
		aif.setProviderName("aif1");
		aif.setAppName("Copy Provider");
		aif.setServiceName("CopyService");
		aif.setServiceInputParams(new Vector<>(List.of(source)));
		aif.SetEngineFactory(new CopyProvider.Factory());
		aif.setMaxJobsSupported(2);
		aif.startAsService();

		File service = new File(broker, "services/CopyService.properties");
		// startAsService registers in the background, so the test polls for both files, up to a
		// limit of 20, instead of reading them at once.
		await("registration", 20, () -> new File(broker, "providers/aif1.properties").exists() && service.exists());
		String recorded = Files.readString(service.toPath());
		// The parameter lists are appended after the service info as "in=" and "out=" lines, so
		// Source is the only input and the output list is empty.
		assertTrue(recorded, recorded.contains("uiName=Copy Provider\n") && recorded.contains("in=Source\nout=\n"));
		queue(broker, "a-long", "Source=" + fifo("pipe"), "Destination=" + tmp.getRoot() + "/long");
		queue(broker, "job1", "Source=" + tmp.newFile("in"), "Destination=" + tmp.getRoot() + "/out");
		// An empty error value is how the broker record shows that job1 ended cleanly.
		assertEquals("", awaitDone(broker, "job1", 20).get("error"));
	}
}
