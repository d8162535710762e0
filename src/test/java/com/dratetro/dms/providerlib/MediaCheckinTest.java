/*
 * Builds a jobProcessor through a minimal subclass with the example's Factory. It checks the media
 * manager client set up from a job's mmCredentials, the two checkin calls that use that client,
 * and how the bin name is chosen.
 */
package com.dratetro.dms.providerlib;

import static org.junit.Assert.assertEquals;

import com.dratetro.dms.workgroup.services.WG_Logger;
import com.dratetro.utils.provider.ProviderJOBresults;

import example.CopyProvider;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import org.junit.Test;

/**
 * A jobProcessor subclass checking media in to the media manager.
 */
public class MediaCheckinTest {

	static class CheckinProcessor extends jobProcessor {
		CheckinProcessor() throws Exception {
			super(WG_Logger.GetLogger(), new CopyProvider.Factory());
		}
	}

	private final CheckinProcessor processor;

	public MediaCheckinTest() throws Exception {
		processor = new CheckinProcessor();
	}

	/**
	 * Returns the error text of the client setup, where an empty string means success.
	 */
	private String init(String... params) {
		return processor.initMMClient(GenericEngineTest.job(params)).GetError();
	}

	@Test
	public void mediaManagerClientNeedsParametersHostAndUser() {
		// The cases go from no credentials at all, through credentials lacking mmHost or with an
		// empty mmUser, to a complete pair, the only one that gives no error.
		assertEquals(SendToMBError.MissingParams.toString(), init("mob=1"));
		assertEquals(SendToMBError.MissingOMM.toString(), init("mob=1", "Source=a"));
		assertEquals(SendToMBError.MissingOMM.toString(), init("mob=1", "mmCredentials=mmUser=editor"));
		assertEquals(SendToMBError.MissingOMM.toString(), init("mob=1", "mmCredentials=mmHost=localhost;mmUser="));
		assertEquals("", init("mob=1", "mmCredentials=mmHost=localhost;mmUser=editor"));
	}

	@Test
	public void checkinReportsUnknownHostOrEndsIdleAtFullPercent() {
		processor.SetDefaultWorkSpace("ws1");
		// With no client set up yet, the checkout reports an empty status.
		assertEquals("", processor.CheckoutNCheckinMasterClip("mob1", "ws1", "job").GetStatus());
		processor.SetUnityName("unity1");
		// Names under .invalid never resolve, so both checkin calls report HostNotFound.
		init("mob=1", "mmCredentials=mmHost=no.such.host.invalid;mmUser=editor");
		assertEquals(SendToMBError.HostNotFound.toString(), processor.CheckoutNCheckinMasterClip("mob1", "ws1", "job").GetError());
		assertEquals(SendToMBError.HostNotFound.toString(), processor.CheckoutNCheckinToProject("mob1", "p1", "b1").GetError());
		init("mob=1", "mmCredentials=mmHost=localhost;mmUser=editor");
		// With a reachable host, both calls end Idle at 100 percent with no error.
		for (ProviderJOBresults r : new ProviderJOBresults[] {processor.CheckoutNCheckinMasterClip("mob1", "ws1", "job"),
				processor.CheckoutNCheckinToProject("mob1", "p1", processor.getBinName())}) {
			assertEquals("Idle", r.GetStatus());
			assertEquals(100, r.GetPerCentDone());
			assertEquals("", r.GetError());
		}
	}

	@Test
	public void binNameIsTodaysWeekdayUnlessOneIsSet() {
		// The expected name is today's weekday in the default locale. SetBinNameOfDay(true) brings
		// the weekday back even after an explicit name was set.
		String today = new DateFormatSymbols().getWeekdays()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
		assertEquals(today, processor.getBinName());
		processor.SetBinName("Rushes");
		assertEquals("Rushes", processor.getBinName());
		processor.SetBinNameOfDay(true);
		assertEquals(today, processor.getBinName());
	}
}
