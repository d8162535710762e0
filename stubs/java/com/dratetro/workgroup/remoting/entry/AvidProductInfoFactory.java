// Stand-in for the maker's product-info factory: a Jini ServiceInfo entry for a product.
package com.dratetro.workgroup.remoting.entry;

import net.jini.lookup.entry.ServiceInfo;

public class AvidProductInfoFactory {

	public ServiceInfo create(String name, Class<?> cls) {
		String version = cls.getPackage() == null ? null : cls.getPackage().getImplementationVersion();
		return new ServiceInfo(name, null, null, version, null, null);
	}
}
