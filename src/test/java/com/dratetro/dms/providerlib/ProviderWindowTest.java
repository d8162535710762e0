/*
 * Drives the provider window under Xvfb through its Swing components. Texts are found by caption
 * labels, buttons by their text, and dialogs by their title. A test keeps its provider and frame
 * so closeWindow can disconnect and dispose them afterwards. Cases that must end the JVM run in a
 * child process through ChildProvider, and the final test runs a window-service Provider in this
 * JVM instead.
 */
package com.dratetro.dms.providerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratetro.gui.AvFrame;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The provider window of the example, under Xvfb.
 */
public class ProviderWindowTest extends ProviderTestBase {

	private Provider provider;
	private JFrame frame;

	/** Starts the window on a thread of its own, as main does, and gives its frame once it shows. */
	private JFrame startWindow(Provider p) throws Exception {
		provider = p;
		// A daemon thread, so the starter never holds the test JVM open.
		Thread starter = new Thread(p::start);
		starter.setDaemon(true);
		starter.start();
		await("window", 20, () -> showingFrame() != null);
		// Kept in the field so closeWindow disposes this frame after the test.
		return frame = showingFrame();
	}

	private static JFrame showingFrame() {
		for (Frame f : Frame.getFrames()) {
			// Only a showing AvFrame counts, so frames disposed by earlier tests are skipped.
			if (f instanceof AvFrame && f.isShowing())
				return (JFrame) f;
		}
		return null;
	}

	private JFrame connectedWindow() throws Exception {
		// Writing the ini first avoids the first-run dialogs, and MaxJobs=1 gives a single engine
		// slot.
		writeIni("@1%tProvider_Name=P1", "@2%tProduction_Services_Engine_Hostname=localhost", "@5%?MaxJobs=1");
		JFrame f = startWindow(newProvider(false));
		await("connection", 20, () -> status(f).equals("Connected, waiting for jobs"));
		return f;
	}

	/** Disconnects a window that stays connected, and closes it without ending the JVM. */
	@After
	public void closeWindow() throws Exception {
		// Disconnect is clicked only when the provider is still connected and the button still
		// shows.
		if (frame != null && provider.isConnected() && !find(frame, AbstractButton.class, b -> "Disconnect".equals(b.getText())).isEmpty())
			SwingUtilities.invokeAndWait(button(frame, "Disconnect")::doClick);
		if (frame != null)
			SwingUtilities.invokeAndWait(frame::dispose);
	}

	private static String labelAfter(JFrame f, String label) {
		// Labels come in component-tree order, where each caption is followed by its value label.
		// A missing caption or one with no label after it gives null.
		List<JLabel> labels = find(f.getContentPane(), JLabel.class, l -> true);
		for (int i = 0; i < labels.size() - 1; i++) {
			if (label.equals(labels.get(i).getText()))
				return labels.get(i + 1).getText();
		}
		return null;
	}

	private static String status(JFrame f) {
		// String.valueOf turns a null into "null", so the equals checks inside await never throw.
		return String.valueOf(labelAfter(f, "Status:"));
	}

	private static void setField(JDialog dialog, String label, String value) throws Exception {
		// The text field is found through its caption label's labelFor and filled on the Swing
		// thread.
		JTextField field = (JTextField) find(dialog, JLabel.class, l -> label.equals(l.getText())).get(0).getLabelFor();
		SwingUtilities.invokeAndWait(() -> field.setText(value));
	}

	private static boolean shows(java.awt.Container c, String text) {
		return !find(c, JLabel.class, l -> text.equals(l.getText())).isEmpty();
	}

	private String ini() {
		try {
			return Files.readString(new File(home, "Copy Provider/DMSProvider.ini").toPath());
		} catch (java.io.IOException e) {
			return "";
		}
	}

	private File runningFifoJob() throws Exception {
		// The FIFO source blocks the copy, and once the status log exists the job holds the only
		// slot.
		queue(broker, "long", "Source=" + fifo("pipe"), "Destination=" + tmp.getRoot() + "/out");
		File status = new File(broker, "status/long.log");
		await("running job", 20, status::exists);
		return status;
	}

	@Test
	public void firstRunCreatesIniAsksForSettingsAndLogs() throws Exception {
		// Without an ini file, the window opens the welcome dialog and then the settings dialog.
		// It connects once a broker host is entered. The provider name is not entered, so it is
		// read back from the window and must also be in the ini file, the history and the single
		// log file.
		JFrame f = startWindow(newProvider(false));
		click(button(awaitDialog("Welcome to the Copy Provider"), "OK"));
		JDialog settings = awaitDialog("Provider Settings");
		setField(settings, "Production Services Engine Hostname", "localhost");
		click(button(settings, "OK"));
		await("connection", 20, provider::isConnected);

		String ini = ini();
		assertTrue(ini, ini.contains("@2%tProduction_Services_Engine_Hostname=localhost\r\n"));
		String name = labelAfter(f, "Name:");
		assertTrue(ini, ini.contains("@1%tProvider_Name=" + name + "\r\n"));
		assertTrue(shows(f, "Start Time:") && shows(f, "Finished Jobs:") && shows(f, "History:"));
		// button throws when nothing matches, so this loop checks that each button is present.
		for (String b : new String[] {"Help", "Quit", "Settings...", "Disconnect"})
			button(f.getContentPane(), b);
		JTextArea history = find(f, JTextArea.class, a -> true).get(0);
		await("history line", 5, () -> history.getText().contains("I am " + name));
		File[] logs = new File(home, "Copy Provider/logs").listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().matches("ProviderLog\\.\\d+-\\d+-\\d+-\\d+\\.txt"));
		assertTrue(Files.readString(logs[0].toPath()).contains("I am " + name));
	}

	@Test
	public void autoConnectsAndCountsFinishedJobs() throws Exception {
		JFrame f = connectedWindow();
		assertTrue(provider.isConnected());
		button(f, "Disconnect");
		queue(broker, "job1", "Source=" + tmp.newFile("in"), "Destination=" + tmp.getRoot() + "/out");
		awaitDone(broker, "job1", 20);
		// The finished-jobs count may lag behind the result file, hence the wait.
		await("finished job count", 5, () -> "1".equals(labelAfter(f, "Finished Jobs:")));
	}

	@Test
	public void disconnectButtonAbortsRunningJobAndConnectButtonReconnects() throws Exception {
		JFrame f = connectedWindow();
		runningFifoJob();
		// Disconnect aborts the blocked job with "User Abort" and turns the button into Connect,
		// which reconnects.
		click(button(f, "Disconnect"));
		assertEquals("User Abort", awaitDone(broker, "long", 20).get("error"));
		await("Connect button", 10, () -> !find(f, AbstractButton.class, b -> "Connect".equals(b.getText())).isEmpty());
		assertEquals("Not connected", status(f));
		click(button(f, "Connect"));
		await("connection", 20, () -> status(f).equals("Connected, waiting for jobs") && provider.isConnected());
	}

	@Test
	public void settingsAreReloadedOnlyWhileNotConnected() throws Exception {
		JFrame f = connectedWindow();
		// P2 is saved while connected, so the name label keeps P1 until Disconnect reloads the
		// settings. P3 is saved while disconnected and shows within the pause. The 500 ms pause
		// gives a premature reload time to show up.
		for (String name : new String[] {"P2", "P3"}) {
			click(button(f, "Settings..."));
			JDialog settings = awaitDialog("Provider Settings");
			setField(settings, "Provider Name", name);
			click(button(settings, "OK"));
			await("saved settings", 5, () -> ini().contains("=" + name + "\r\n"));
			Thread.sleep(500);
			if (name.equals("P2")) {
				assertEquals("P1", labelAfter(f, "Name:"));
				click(button(f, "Disconnect"));
				await("reloaded settings", 10, () -> "P2".equals(labelAfter(f, "Name:")));
			}
		}
		assertEquals("P3", labelAfter(f, "Name:"));
	}

	@Test
	public void helpShowsErrorUntilConnectedThenBrokerHostAddress() throws Exception {
		// No folder named nowhere exists, so the connection fails and Help gives an error.
		// closeWindow is called here so the second window starts after the first is gone.
		writeIni("@1%tProvider_Name=P1", "@2%tProduction_Services_Engine_Hostname=nowhere", "@5%?MaxJobs=1");
		JFrame f = startWindow(newProvider(false));
		await("failed connection", 20, () -> status(f).equals("Broker error"));
		click(button(f, "Help"));
		JDialog error = awaitDialog("Error");
		assertTrue(shows(error, "The Production Services Engine host is not yet connected. Please wait and try again."));
		click(button(error, "OK"));
		closeWindow();

		JFrame connected = connectedWindow();
		click(button(connected, "Help"));
		JDialog help = awaitDialog("Help");
		// Once connected, Help points to a help address on the broker host.
		assertTrue(shows(help, "Help is at http://localhost:8080/Help/DMSHelp/IDH_Broker.html"));
		click(button(help, "OK"));
	}

	@Test
	public void quitAsksFirstAndEndsOnlyOnYes() throws Exception {
		JFrame f = connectedWindow();
		runningFifoJob();
		// With a job running, both the Quit button and closing the window ask first, and No keeps
		// the window and the connection.
		click(button(f, "Quit"));
		JDialog ask = awaitDialog("Quit Confirmation");
		assertTrue(shows(ask, "Job Running! Do you really want to quit?"));
		click(button(ask, "No"));
		SwingUtilities.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
		click(button(awaitDialog("Quit Confirmation"), "No"));
		Thread.sleep(500);
		assertTrue(f.isShowing() && provider.isConnected());

		File childHome = tmp.newFolder("child");
		File childBrokers = tmp.newFolder("childBrokers");
		new File(childBrokers, "localhost").mkdir();
		// Reassigned so writeIni writes the child's ini; the child then clicks Quit, answers Yes
		// and must exit with 0 after logging its disconnection.
		home = childHome;
		writeIni("@1%tProvider_Name=C1", "@2%tProduction_Services_Engine_Hostname=localhost", "@5%?MaxJobs=1");
		File output = tmp.newFile("child.log");
		assertEquals(Files.readString(output.toPath()), 0, ChildProvider.Run("quit", childHome, childBrokers, output));
		assertTrue(Files.readString(output.toPath()).contains("Disconnected from " + childBrokers + "/localhost"));
	}

	@Test
	public void licenceCheckEndsWindowButNotWindowService() throws Exception {
		File output = tmp.newFile("child.log");
		// The child answers Yes to the licence dialog and must exit with 0. The window service
		// below runs with the same check and still connects.
		assertEquals(0, ChildProvider.Run("dongle", home, brokers, output));
		assertTrue(Files.readString(output.toPath()).contains("License check failed."));

		Provider service = newProvider(true);
		service.setDongleCheck(true);
		service.start();
		try {
			await("connection", 20, service::isConnected);
		} finally {
			service.stop();
		}
	}

	@Test
	public void platformServiceShowsReducedWindowAndNeverConnects() throws Exception {
		Provider p = newProvider(false);
		p.setPlatformService(true);
		JFrame f = startWindow(p);
		queue(broker, "job1", "Source=in", "Destination=out");
		// The pause gives the provider time in which it could have connected. Afterwards the job
		// is still queued, and the window shows no buttons, status, history or dialog.
		Thread.sleep(3000);
		assertTrue(shows(f, "Start Time:"));
		assertFalse(shows(f, "History:") || shows(f, "Status:"));
		assertTrue(find(f.getContentPane(), AbstractButton.class, b -> true).isEmpty());
		assertFalse(p.isConnected());
		assertTrue(new File(broker, "queue/job1.properties").exists());
		for (java.awt.Window w : java.awt.Window.getWindows())
			assertFalse(w instanceof JDialog && w.isShowing());
	}
}
