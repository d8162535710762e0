package com.dratetro.dms.providerlib;

import java.awt.Frame;
import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The example's Provider in a JVM of its own, for the cases that end the process. Its only
 * argument names the case; a process that does not end by itself exits with 3.
 */
public class ChildProvider {

	public static void main(String[] args) throws Exception {
		Provider p = ProviderTestBase.newProvider(args[0].equals("noreconnect"));
		if (args[0].equals("noreconnect"))
			p.setReconnectAllowed(false);
		if (args[0].equals("dongle")) {
			p.setDongleCheck(true);
			new Thread(() -> Answer("Bad Dongle", "Yes")).start();
		}
		p.start();
		if (args[0].equals("quit")) {
			ProviderTestBase.await("connection", 20, p::isConnected);
			ProviderTestBase.click(ProviderTestBase.button(Frame.getFrames()[0], "Quit"));
			Answer("Quit Confirmation", "Yes");
		}
		Thread.sleep(60000);
		System.exit(3);
	}

	private static void Answer(String dialog, String button) {
		try {
			ProviderTestBase.click(ProviderTestBase.button(ProviderTestBase.awaitDialog(dialog), button));
		} catch (InterruptedException e) {
			System.exit(4);
		}
	}

	/** Runs a case and returns its exit code, or -1 when it did not end within the time. */
	static int Run(String mode, File home, File brokers, File output) throws Exception {
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, "-Ddms.broker.dir=" + brokers, ChildProvider.class.getName(), mode)
				.redirectErrorStream(true).redirectOutput(output).start();
		if (!child.waitFor(60, TimeUnit.SECONDS)) {
			child.destroyForcibly();
			return -1;
		}
		return child.exitValue();
	}
}
