// Stand-in for the broker's service (the broker is a server, not rebuilt here): records each
// registration in the broker folder, as services/<name>.properties and
// providers/<provider>.properties.
package com.dratetro.dms.broker.aifprovider;

import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class FolderBrokerService implements BrokerService {

	private final File _folder;

	public FolderBrokerService(File folder) {
		_folder = folder;
	}

	public void addService(String name, ServiceInfo info) {
		Record("services", name, info.toString(), false);
	}

	public void setServiceParameterList(String name, ServiceParameterList in, ServiceParameterList out) {
		Record("services", name, in + "\n" + out + "\n", true);
	}

	public void addProvider(String service, String provider, String host, String application, ProviderInfo info) {
		Record("providers", provider, "service=" + service + "\nhost=" + host + "\napplication=" + application + "\n" + info, false);
	}

	private void Record(String kind, String name, String lines, boolean append) {
		try {
			File f = new File(_folder, kind + File.separator + name + ".properties");
			f.getParentFile().mkdirs();
			Files.writeString(f.toPath(), lines, StandardOpenOption.CREATE,
					append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
