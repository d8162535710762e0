/*
 * Exercises GenericEngine directly, with a CopyEngine as its application engine, so every
 * parameter it passes on can be read back through GetParam. Jobs are built from name=value strings
 * by the job helper, which MediaCheckinTest also uses.
 */
package com.dratetro.dms.providerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.workgroup.services.WG_Logger;
import com.dratetro.utils.provider.JOB;
import com.dratetro.utils.provider.ProviderException;

import example.CopyProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules GenericEngine applies to a job: service timeout, parameter translation and the
 * extra parameters of its properties file.
 */
public class GenericEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final GenericEngine engine = new GenericEngine(WG_Logger.GetLogger());
	private final CopyProvider.CopyEngine copy = new CopyProvider.CopyEngine();

	@Test
	public void readServiceTimeoutGivesSecondsWithAMinuteFloor() {
		// A bare number is minutes, so 5 gives 300, and anything below 180 seconds is raised to
		// 180, negatives included. An s suffix gives the seconds as written, so 90s gives 90.
		// Unparsable, empty or null text gives 0.
		assertEquals(300, engine.readServiceTimeout("5"));
		assertEquals(180, engine.readServiceTimeout("1"));
		assertEquals(180, engine.readServiceTimeout("-5"));
		assertEquals(90, engine.readServiceTimeout("90s"));
		assertEquals(0, engine.readServiceTimeout("xs"));
		assertEquals(0, engine.readServiceTimeout("five"));
		assertEquals(0, engine.readServiceTimeout(""));
		assertEquals(0, engine.readServiceTimeout(null));
	}

	@Test
	public void checkServiceTimeoutExpiresOnlyAfterWholeSeconds() {
		Date start = new Date(0);
		// A timeout of 0 never expires, even after 999 s. With 180 s, an elapsed 180.9 s still
		// counts as 180 whole seconds and keeps Processing, while 181 s expires. The action is
		// matched ignoring case, and an unknown action such as Retry keeps Processing.
		assertEquals("Processing", engine.checkServiceTimeout(40, start, new Date(999000), 0, "Error"));
		assertEquals("Processing", engine.checkServiceTimeout(40, start, new Date(180900), 180, "Error"));
		assertEquals("Error", engine.checkServiceTimeout(40, start, new Date(181000), 180, "error"));
		assertEquals("Warning", engine.checkServiceTimeout(40, start, new Date(181000), 180, "WARNING"));
		assertEquals("Processing", engine.checkServiceTimeout(40, start, new Date(181000), 180, "Retry"));
	}

	@Test
	public void startJobTranslatesParametersAndAddsThoseOfThePropertiesFile() throws Exception {
		File in = tmp.newFile("in");
		File props = tmp.newFile("EngineParams.properties");
		Files.write(props.toPath(), List.of("Translate_Target=Destination", "Param1=Extra", "Value1=1",
				"Param2=Source", "Value2=" + in, "Param3=Broken", "Param4=Unreached", "Value4=4"));
		engine.SetPropertyFileName(props.getPath());
		engine.SetEngine(copy);
		engine.StartJob(job("Source=elsewhere", "Target=" + tmp.getRoot() + "/out", "mmCredentials=mmHost=mm1"));
		assertEquals(tmp.getRoot() + "/out", copy.GetParam("Destination"));
		assertNull(copy.GetParam("Target"));
		assertEquals("1", copy.GetParam("Extra"));
		assertEquals(in.getPath(), copy.GetParam("Source"));
		assertNull(copy.GetParam("Broken"));
		assertNull(copy.GetParam("Unreached"));
		assertEquals("mm1", copy.GetParam("SourceHost"));
		assertEquals("Administrator", copy.GetParam("UserName"));
		assertNull(copy.GetParam("Password"));
		assertEquals("job", copy.GetParam("JobID"));
	}

	@Test
	public void startJobWithoutMediaHostFails() {
		engine.SetEngine(copy);
		try {
			// Credentials without mmHost make StartJob throw before any parameter reaches the
			// engine, and the engine does not claim the job afterwards.
			engine.StartJob(job("mmCredentials=mmUser=editor"));
			fail();
		} catch (ProviderException e) {
			assertEquals("Unable to start the job [Engine Start failed missing Host parameter]", e.getMessage());
		}
		assertTrue(copy.GetParam("UserName") == null && !engine.IsThisYourJob("job"));
	}

	/**
	 * Each string is split at its first '=', so values may themselves contain '=', as the
	 * mmCredentials values do. Every job gets the ID "job" and an empty JobInfo.
	 */
	static JOB job(String... params) {
		JobParameterList list = new JobParameterList();
		for (String nv : params) {
			Parameter p = new Parameter();
			p.setName(nv.substring(0, nv.indexOf('=')));
			p.setValue(nv.substring(nv.indexOf('=') + 1));
			list.add(p);
		}
		return new JOB(new JobID("job"), new JobInfo(), list);
	}
}
