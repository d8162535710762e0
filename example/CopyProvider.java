/*
 * Wires a file-copy engine into the provider library. main sets up either an AIFProvider or a
 * Provider with the same Factory, and each engine the factory creates is a GenericEngine wrapping
 * a fresh CopyEngine. GenericEngine drives that CopyEngine through SetParam, Start and the polling
 * getters. Start only checks the two paths and returns, leaving the copy to a daemon thread. That
 * thread and the pollers share the volatile progress, state and error fields and the synchronized
 * parameter map, which also receives Result when the copy ends.
 */
package example;

import com.dratetro.dms.providerlib.GenericEngine;
import com.dratetro.dms.providerlib.IDMSProviderEngine;
import com.dratetro.dms.providerlib.IEngine;
import com.dratetro.dms.providerlib.IEngineFactory;
import com.dratetro.dms.providerlib.Provider;
import com.dratetro.dms.providerlib.aif.AIFProvider;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.workgroup.services.LoggerInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The shortest provider application: each job copies the file named by its Source parameter to
 * its Destination. No argument shows the provider window; "service" runs it as a window service,
 * and "aif" as an AIF service that finds its brokers through Jini.
 */
public class CopyProvider {

	public static void main(String[] args) throws Exception {
		if (args.length > 0 && args[0].equals("aif")) {
			AIFProvider aif = new AIFProvider();
			aif.setProviderName(InetAddress.getLocalHost().getHostName());
			aif.setAppName("Copy Provider");
			aif.setServiceName("CopyService");
			aif.setServiceInputParams(new Vector<>(List.of(Input("Source"), Input("Destination"))));
			aif.setServiceVersion("1.0");
			aif.SetEngineFactory(new Factory());
			aif.startAsService();
			// A thread that joins itself never returns, so main waits here for as long as the JVM
			// runs.
			Thread.currentThread().join();
		}
		boolean service = args.length > 0 && args[0].equals("service");
		Provider provider = new Provider();
		provider.setAppName("Copy Provider");
		provider.setServiceName("CopyService");
		provider.SetEngineFactory(new Factory());
		provider.setWindowService(service);
		provider.start();
		if (service) {
			// Only the window service path registers the hook and waits; the hook stops the
			// provider when the JVM shuts down.
			Runtime.getRuntime().addShutdownHook(new Thread(provider::stop));
			Thread.currentThread().join();
		}
	}

	/**
	 * A parameter with a name and no value, declaring one of the service's inputs.
	 */
	private static Parameter Input(String name) {
		Parameter p = new Parameter();
		p.setName(name);
		return p;
	}

	/**
	 * A GenericEngine around a new CopyEngine for every job, with the parameter translations of
	 * EngineParams.properties when that file is in the working directory.
	 */
	public static class Factory implements IEngineFactory {

		public IEngine CreateEngine(LoggerInterface logger) {
			GenericEngine engine = new GenericEngine(logger);
			// The file is looked for relative to the working directory each time an engine is
			// created.
			if (new File("EngineParams.properties").exists())
				engine.SetPropertyFileName("EngineParams.properties");
			engine.SetEngine(new CopyEngine());
			return engine;
		}

		public boolean isReuseEngineSupported() {
			return false;
		}
	}

	/**
	 * Copies Source to Destination on a thread of its own.
	 */
	public static class CopyEngine implements IDMSProviderEngine {

		static final int kMissingParams = 1;
		static final int kCopyFailed = 2;

		/**
		 * GenericEngine writes the parameters and Start reads them, while the copy thread writes
		 * Result, so the map is synchronized.
		 */
		private final Map<String, String> _params = Collections.synchronizedMap(new HashMap<>());
		private volatile int _state;
		private volatile int _error;
		private volatile String _errorText;
		private volatile long _copied;
		private volatile long _length;
		private volatile boolean _stopped;

		public void InitAPI() {
		}

		public int Start() {
			String source = GetParam("Source");
			String destination = GetParam("Destination");
			// This check comes before any state change, so a rejected job leaves the state at 0
			// and starts no thread.
			if (source == null || source.isEmpty() || destination == null || destination.isEmpty())
				return kMissingParams;
			_state = 1;
			Thread copier = new Thread(() -> Copy(source, destination), "copy " + source);
			copier.setDaemon(true);
			copier.start();
			return 0;
		}

		private void Copy(String source, String destination) {
			try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
				// The length is read only after both streams open, so until then
				// GetPercentCompleted reports 0.
				_length = new File(source).length();
				byte[] buffer = new byte[65536];
				// The stop flag is checked before each read of up to 64 KiB. _copied grows only
				// after each write, so the pollers see at most the bytes already written.
				for (int n; !_stopped && (n = in.read(buffer)) > 0; _copied += n)
					out.write(buffer, 0, n);
				SetParam("Result", "Copied " + _copied + " bytes to " + destination);
				_state = 2;
			} catch (IOException e) {
				_errorText = e.getMessage();
				_error = kCopyFailed;
				_state = -1;
			}
		}

		public void Stop() {
			_stopped = true;
		}

		public void Delete() {
			_stopped = true;
		}

		public void Destroy() {
			_stopped = true;
		}

		public void SetParam(String name, String value) {
			_params.put(name, value);
		}

		public String GetParam(String name) {
			return _params.get(name);
		}

		public int GetPercentCompleted() {
			// An integer percentage: 5 of 10 bytes gives 50. An empty or not yet measured source
			// gives 0 until the state is 2, then 100.
			return _length > 0 ? (int) (_copied * 100 / _length) : (_state == 2 ? 100 : 0);
		}

		public int GetState() {
			return _state;
		}

		public int GetLastError() {
			return _error;
		}

		public String GetErrorString(int err) {
			// Any code other than kMissingParams gives the message of the last IOException, or
			// null if none occurred.
			return err == kMissingParams ? "Source and Destination must both be set" : _errorText;
		}
	}
}
