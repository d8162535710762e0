// Stand-in for the maker's BrokerProxy, the link to a broker. Here a broker is a folder: the
// broker at http://HOST:8080/Broker is <root>/HOST/, where <root> is the system property
// dms.broker.dir (default "brokers" under the working directory). Once a callback is set, a
// daemon thread watches the folder and calls notify(1) for a newly queued job and notify(2) for
// a new cancel request.
package com.dratetro.dms.broker;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BrokerProxy {

	private volatile File _folder;
	private volatile Notifiable _callBack;
	private Thread _watcher;

	public void SetURL(String url) {
		String host = url == null ? "" : url.replaceFirst("^\\w+://", "").split("[:/]", 2)[0];
		_folder = host.isEmpty() ? null : new File(Root(), host);
	}

	/**
	 * The folder that holds one folder per broker.
	 */
	public static File Root() {
		return new File(System.getProperty("dms.broker.dir", "brokers"));
	}

	public File GetFolder() {
		return _folder;
	}

	public synchronized void SetCallBack(Notifiable n) {
		_callBack = n;
		if (_watcher == null && n != null) {
			_watcher = new Thread(this::watch, "BrokerProxy watcher");
			_watcher.setDaemon(true);
			_watcher.start();
		}
	}

	private void watch() {
		Set<String> queued = new HashSet<>(), cancelled = new HashSet<>();
		while (true) {
			Notifiable n = _callBack;
			Set<String> q = list("queue"), c = list("cancel");
			if (n != null && !queued.containsAll(q))
				n.notify(1);
			if (n != null && !cancelled.containsAll(c))
				n.notify(2);
			queued = q;
			cancelled = c;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private Set<String> list(String name) {
		String[] names = _folder == null ? null : new File(_folder, name).list();
		return new HashSet<>(names == null ? Arrays.asList() : Arrays.asList(names));
	}
}
