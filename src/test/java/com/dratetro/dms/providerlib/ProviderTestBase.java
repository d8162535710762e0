package com.dratetro.dms.providerlib;

import static org.junit.Assert.fail;

import example.CopyProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A temporary user.home and broker root (dms.broker.dir) with the broker "localhost", and the
 * example's Provider started on them.
 */
public abstract class ProviderTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File home, brokers, broker;

	@Before
	public void setUpFolders() throws IOException {
		home = tmp.newFolder("home");
		brokers = tmp.newFolder("brokers");
		broker = new File(brokers, "localhost");
		new File(broker, "queue").mkdirs();
		System.setProperty("user.home", home.getPath());
		System.setProperty("dms.broker.dir", brokers.getPath());
	}

	/** The example's Provider, as CopyProvider.main sets it up. */
	protected static Provider newProvider(boolean windowService) {
		Provider p = new Provider();
		p.setAppName("Copy Provider");
		p.setServiceName("CopyService");
		p.SetEngineFactory(new CopyProvider.Factory());
		p.setWindowService(windowService);
		return p;
	}

	/** Writes the provider's ini file, so that no first-run dialogs appear. */
	protected void writeIni(String... lines) throws IOException {
		File ini = new File(home, "Copy Provider/DMSProvider.ini");
		ini.getParentFile().mkdirs();
		Files.writeString(ini.toPath(), String.join("\r\n", lines) + "\r\n");
	}

	protected static void queue(File broker, String id, String... params) throws IOException {
		new File(broker, "queue").mkdirs();
		Files.write(new File(broker, "queue/" + id + ".properties").toPath(), List.of(params));
	}

	protected static Map<String, String> awaitDone(File broker, String id, int seconds) throws Exception {
		File done = new File(broker, "done/" + id + ".properties");
		await("result of " + id, seconds, done::exists);
		Map<String, String> result = new HashMap<>();
		for (String line : Files.readAllLines(done.toPath()))
			result.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
		return result;
	}

	protected static void await(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); Thread.sleep(100)) {
			if (System.currentTimeMillis() > end)
				fail("no " + what + " within " + seconds + " s");
		}
	}

	/** A named pipe: a copy from it blocks, with no progress, until a writer opens it. */
	protected File fifo(String name) throws Exception {
		File f = new File(tmp.getRoot(), name);
		new ProcessBuilder("mkfifo", f.getPath()).start().waitFor();
		return f;
	}

	// ---- Swing helpers for the window tests

	protected static <T extends Component> List<T> find(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type, test));
		}
		return found;
	}

	protected static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText())).get(0);
	}

	/** Clicks later on the Swing thread, so that a modal dialog the click opens does not block the test. */
	protected static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	protected static JDialog awaitDialog(String title) throws InterruptedException {
		JDialog[] dialog = new JDialog[1];
		await("dialog " + title, 20, () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					dialog[0] = (JDialog) w;
			}
			return dialog[0] != null;
		});
		return dialog[0];
	}
}
