/*
 * Configures a provider from values the application sets, finds a broker through Jini lookup
 * discovery, registers its service and provider details with that broker, and then starts a
 * connection manager that runs jobs. Control moves from startAsService to a lookup cache. For each
 * broker that appears, the cache's listener registers with it and, if the broker carries a
 * BrokerServiceEntry, stores that URL and connects. Connecting builds the connection manager once
 * and adds a JVM shutdown hook that disconnects and terminates it. It then asks the engine factory
 * for an engine and starts the manager only if that engine says it is ready. The setters should
 * run before startAsService, because registration and manager creation read the fields at that
 * moment.
 */
package com.dratetro.dms.providerlib.aif;

import com.dratetro.dms.broker.aifprovider.BrokerService;
import com.dratetro.dms.broker.aifprovider.BrokerServiceEntry;
import com.dratetro.dms.providerlib.IEngine;
import com.dratetro.dms.providerlib.IEngineFactory;
import com.dratetro.dms.providerlib.IProviderConfiguration;
import com.dratetro.dms.providerlib.connManager;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.dms.utils.ServiceInfo;
import com.dratetro.dms.utils.ServiceParameterList;
import com.dratetro.dms.workgroup.services.LoggerFactory;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryManagement;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;

public class AIFProvider implements IProviderConfiguration {

	/**
	 * Shared by registration, the connection manager and each engine the factory creates, so all
	 * their messages go to one log.
	 */
	private LoggerInterface _logger = LoggerFactory.GetLogger();
	
	/*
	 * These class variables are used by the public method implementations
	 * 
	 * getProviderName()
	 * ...
	 */
	private String mProviderName = "unknown";
	private String mAppName = "unknown";
	private String mServiceName = "unknown";
	private String mServiceDescription = "description";
	private Vector mServiceInParams = new Vector();
	private Vector mServiceOutParams = new Vector();
	private String mServiceVersion = "999.999.999.999";
	private String m_sWorkgroupName = "unknown";
	private int m_nMaxJobsSupported = 1;
	private boolean m_bAllowMultipleInstances = false;
	private boolean m_bDongleCheck = false;
	private String m_sDongleKey = "";

	private final static Logger s_logger = Logger.getLogger(
			AIFProvider.class.getPackage().getName());
	

	/*
	 * Initialize AIFProvider with application-defined settings.
	 */
	public void setMaxJobsSupported(int maxjobs){
		// getMaxJobs reads _MaxJobs, so this is the value that reaches the connection manager, but
		// only if it is set before the manager is created.
		m_nMaxJobsSupported = maxjobs;
		_MaxJobs = maxjobs;
	}
	public void setProviderName(String sName){
		mProviderName = sName;
	}
	public void setAppName(String sName){
		mAppName = sName;
	}
	public void setServiceName(String sName){
		mServiceName = sName;
	}
	public void setServiceDescription(String desc){
		mServiceDescription = desc;
	}
	public void setServiceInputParams(Vector params){
		// A null list becomes an empty one, so the loop in registerServiceWithBroker and the
		// ServiceParameterList constructors always get a list.
		if (params == null)
			params = new Vector();

		mServiceInParams = params;
	}
	public void setServiceOutputParams(Vector params){
		if (params == null)
			params = new Vector();

		mServiceOutParams = params;
	}
	public void setServiceVersion(String version){
		mServiceVersion = version;
	}

	// Factory to create an engine
	IEngineFactory            mEngineFactory = null;
	public void SetEngineFactory(IEngineFactory e){
		mEngineFactory = e;
	}
	public void setAllowMultipleInstances(boolean bAllow){
		m_bAllowMultipleInstances = bAllow;
		// _bAllowMultipleInstances is the copy handed to the connection manager in
		// initializeConnectionManager.
		_bAllowMultipleInstances = bAllow;
	}
	public void setDongleCheck(boolean bCheck){
		m_bDongleCheck = bCheck;
	}
	public void setDongleKey(String sKey){
		m_sDongleKey = sKey;
	}
	
	public String getWorkgroupName() {
		return m_sWorkgroupName;
	}

	// Used to regulate number of simultaneous jobs
	private int _MaxJobs = 1;
	/**
	 * Set from the broker's BrokerServiceEntry just before DoConnect and passed to the connection
	 * manager when it is created.
	 */
	private String _BrokerURL;
	// Used for auto-connect
	private boolean _AutoConnect;
	// Used to determine if only a single provider instance is allowed to run at a time
	private boolean _bAllowMultipleInstances = true;

	// ConnManager regulates the number of simultaneous jobs performed
	private connManager _ConnManager;



    private static final int kDefaultStatusTime = 10;

	public void initializeConnectionManager()
	{
		// When several brokers are discovered, connect runs more than once, and this guard keeps
		// it to one manager and one shutdown hook.
		if ( null == _ConnManager )
		{
			// Setup connection manager/status thread
			_ConnManager = new connManager(this, _logger, mServiceName);
			_ConnManager.SetStatusTimer(kDefaultStatusTime);
			_ConnManager.SetMaxJobs( getMaxJobs() );
			// _BrokerURL is already set here, because connect stores it before calling DoConnect.
			_ConnManager.setBroker( this._BrokerURL, null, null );
			_ConnManager.setProvider( this.getProviderName() );
			_ConnManager.SetAllowMultipleInstances(_bAllowMultipleInstances);

			// add shutdown hook
			try {
				// The assert is checked only when assertions are enabled with -ea.
				assert (null == m_shutdownHook) : "Shutdown hook not null";
				ShutdownHook sh = new ShutdownHook();
				Runtime.getRuntime().addShutdownHook(sh);
				m_shutdownHook = sh;
			} catch (IllegalStateException ise) {
				// ignore; VM is already shutting down
			} catch (SecurityException se) {
				// The manager still runs, but it is not disconnected or terminated when the JVM
				// exits.
				_logger.Log(
					"Shutdown hook could not be added for ConnectionManager; need RuntimePermission(\"shutdownHooks\")");
			}
		}
	}
	
	/** shut down connection manager */
	private void terminateConnectionManager(){
		// Disconnects from the broker before terminating the manager's threads.
		this._ConnManager.disconnect();
		this._ConnManager.terminate();

		System.runFinalization();
	}
    
    private ShutdownHook m_shutdownHook = null;

    /**
     * Registered with the runtime so that JVM exit calls terminateConnectionManager. As an inner
     * class it reaches the outer instance's manager.
     */
    private class ShutdownHook extends Thread {
    	
		ShutdownHook() {}

		public void run() {
			terminateConnectionManager();
        }
    }
    
    public void startAsService() {
    	//basically, create a broker discovery listener and register our application container when the broker is discovered
    	initBrokerDiscovery();
    }
    
	private void initBrokerDiscovery() {
		try {
			// If any step fails, the stack trace is printed and no broker will ever be discovered,
			// so neither registration nor connect happens.
			DiscoveryManagement discMgmt = DiscoveryConfiguration.getDiscoveryManager();
			ServiceDiscoveryManager myDiscMgr = new ServiceDiscoveryManager(discMgmt, null);
			// Matches any service that implements BrokerService, whatever its service ID or
			// attributes.
			ServiceTemplate serviceTemplate = new ServiceTemplate(null, new Class[] { BrokerService.class}, null);
			myDiscMgr.createLookupCache(serviceTemplate, null, new BrokerDiscoveryListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}      
	
	/**
	 * Builds the broker's view of this service. The required parameter types are taken only from
	 * input entries that are Parameter instances, and other entries are skipped. For example,
	 * [Parameter of type A, "x", Parameter of type B] gives [A, B]. Any failure is logged and not
	 * rethrown, so serviceAdded still goes on to connect.
	 */
	private void registerServiceWithBroker(BrokerService broker) {
		try {
			ServiceInfo serviceInfo = new ServiceInfo();
			serviceInfo.setManufacturer("Acme Media Systems");
			serviceInfo.setName(this.mServiceName);
			serviceInfo.setUIName(this.mAppName);

			Vector paramTypes = new Vector();
			for (Object o : this.mServiceInParams) {
				if (o instanceof Parameter) {
					paramTypes.add(((Parameter)o).getType());
				}
			}
			serviceInfo.setRequiredParameterTypes(paramTypes);
			serviceInfo.setVersion(this.mServiceVersion);

			broker.addService(this.mServiceName, serviceInfo);

			ServiceParameterList inList = new ServiceParameterList(1, this.mServiceInParams, 0);
			inList.setServiceName(this.mServiceName);

			ServiceParameterList outList = new ServiceParameterList(1, this.mServiceOutParams, 1);
			outList.setServiceName(this.mServiceName);

			broker.setServiceParameterList(this.mServiceName, inList, outList);
			
			ProviderInfo providerInfo = new ProviderInfo();
			providerInfo.setApplicationName(this.mAppName);
			// Host name and IP come from the local host lookup; if that fails, the broker already
			// has the service and parameter lists but no provider.
			providerInfo.setMachineName(InetAddress.getLocalHost().getCanonicalHostName());
			providerInfo.setMachineIP(InetAddress.getLocalHost().getHostAddress());
			providerInfo.setProviderName(this.mProviderName);
			providerInfo.setUIServiceName(this.mAppName);
			
			broker.addProvider(mServiceName, this.mProviderName, InetAddress.getLocalHost().getHostName(), this.mAppName, providerInfo);
		} catch (Exception e) {
			_logger.Log("Could not register provider with broker.  Details: " + e);
			_logger.LogException(e);
		}
	}
	
    /**
     * The URL has to be stored before DoConnect, because initializeConnectionManager reads
     * _BrokerURL.
     */
    private void connect(String url) {
		setBrokerURL(url);

    	// Connect to the broker
    	DoConnect();
    }

    private void setBrokerURL(String url) {
     	// Remember broker URL for future use
        _BrokerURL = url;
    }

    public class BrokerDiscoveryListener implements ServiceDiscoveryListener {
     	public void serviceAdded(ServiceDiscoveryEvent event) {
     		// Registration comes before the URL search. A broker with no BrokerServiceEntry gets
     		// the registration, but no connection is made.
     		registerServiceWithBroker((BrokerService)event.getPostEventServiceItem().service);
     		
     		for (Entry attr : event.getPostEventServiceItem().attributeSets) {
				if (attr instanceof BrokerServiceEntry) {
					// The first BrokerServiceEntry found supplies the URL, and break ignores any
					// further ones.
					connect(((BrokerServiceEntry)attr).m_brokerURL.toString());
					break;
				}
			}
     		
     	}

		/**
		 * Changed or removed brokers are ignored, so a running connection manager is not stopped
		 * when its broker goes away.
		 */
		public void serviceChanged(ServiceDiscoveryEvent event) {
		}

		public void serviceRemoved(ServiceDiscoveryEvent event) {
		}
     }
    
	@Override
	public boolean CheckSettings() {
		/* always return true */
		return true;
	}

	@Override
	public void DoSettings() {
		/* do nothing; see #CheckSettings() */
	}

	@Override
	public boolean getAutoconnect() {
		   return _AutoConnect;
	}
	@Override
	public int getDebugOutput() {
		return 0; // Don't allow setting of debug output
	}
	@Override
	public IEngineFactory getEngineFactory() {
		return mEngineFactory;
	}

	@Override
	public String getEngineHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// Used when the local host name cannot be resolved.
			return("<Unknown>");
		}
	}

	@Override
	public int getMaxJobs() {
		return _MaxJobs;
	}

	@Override
	public String getProviderName() {
		return mProviderName;
	}

	public String getServiceName() {
		return mServiceName;
	}
	
	public String getAppName() {
		return mAppName;
	}

	public Vector getServiceInputParams() {
		return mServiceInParams;
	}

	public Vector getServiceOutputParams() {
		return mServiceOutParams;
	}

	public String getServiceVersion() {
		return mServiceVersion;
	}

	@Override
	public void setMaxJobs(int maxJobs) {
		// Only _MaxJobs changes here, not m_nMaxJobsSupported. A manager that already exists is
		// not updated by this method.
		_MaxJobs = maxJobs;
	}

	/**
	 * The engine is created only to check its readiness. If the factory is null, creation throws,
	 * or isReadyToConnect is false, the exception is logged, the manager is disconnected, and
	 * start is never called.
	 */
	private void DoConnect(){
		initializeConnectionManager();

		IEngine ie = null;
		try {

			/*
			 * Preliminary engine initialization (to check input parameters)
			 */
			ie = mEngineFactory.CreateEngine(_logger);
			if(ie.isReadyToConnect() != true) {
				throw new Exception("Provider is not ready to connect.");
			}
			_logger.Log("Initialization complete. Provider is ready to connect.");
			_ConnManager.start();
		}
		catch (Exception e) {
			_logger.Log("Engine initialization failed: " + e.getMessage());
			_ConnManager.disconnect();
		}
	}
}
