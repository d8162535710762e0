// Stand-in for the maker's broker service interface, through which an AIF provider registers.
package com.dratetro.dms.broker.aifprovider;

import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;

public interface BrokerService {

	void addService(String name, ServiceInfo info);

	void setServiceParameterList(String name, ServiceParameterList in, ServiceParameterList out);

	void addProvider(String service, String provider, String host, String application, ProviderInfo info);
}
