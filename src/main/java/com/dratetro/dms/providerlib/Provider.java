/*
 * Collects provider settings through setters, then builds and configures a ProviderWindow from
 * them in init, which runs its body once, guarded by m_initDone. Because init copies each value to
 * the window only once, setters must be called before init or start; later calls change only this
 * object, except the engine, which start hands over. start runs init if needed and then starts the
 * window. A Throwable while building or starting the window ends the process with exit status 1.
 * Static helpers build per-user and all-users application directory paths that end in a separator.
 */
package com.dratetro.dms.providerlib;

import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.gui.AvWindowUtilities;
import com.dratetro.workgroup.remoting.DiscoveryConfiguration;
import com.dratetro.workgroup.remoting.entry.AvidProductInfoFactory;
import com.dratetro.workgroup.remoting.entry.HostName;
import com.dratetro.workgroup.remoting.entry.SimpleProductType;
import com.dratetro.workgroup.setup.WorkgroupCapability;
import com.dratetro.workgroup.setup.WorkgroupProcessSetup;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

import net.jini.lookup.entry.Name;

public class Provider {


	/**
	 * Defaults below stay in effect for any setter not called before init copies the values to the
	 * window.
	 */
	private String					mAppName 				= "unknown";
	private String					mServiceName 			= "unknown";
	private String					mServiceDescription 	= "description";
	private String					m_sIniFilename 			= "DMSProvider.ini";
	private String					m_iniFileExtraParams    = "";
	private String					m_sHelpTopic 			= "IDH_Broker";
	private String					m_sSettingsHelpTopic 	= "IDH_Broker";
	private	String					m_sWorkgroupName 		= "unknown";
	private int						m_nMaxJobsSupported 	= 1;
	private boolean					m_bAllowMultipleInstances = false;
	private ProviderWindow			window 					= null;
	private boolean					m_bDongleCheck 			= false;
	private String					m_sDongleKey		 	= "";

	/**
	 * One logger for the package, shared by all instances; it records fatal errors in init and
	 * start and problems in framework setup.
	 */
	private static final Logger		s_logger 				= Logger.getLogger(Provider.class.getPackage().getName());

	/**
	 * Set only at the end of a successful init, because a failure there exits the process; start
	 * reads it to run init on demand.
	 */
	private boolean					m_initDone 				= false;
	private boolean                 m_debugMode             = false;
	/**
	 * When true, init skips the look and feel setup, and the flag is also passed to the window.
	 */
	private boolean                 windowService           = false;
	private boolean                 startFramework          = false;
	private String                  defaultProviderName;
	private String                  UserVisibleAppName;
	private boolean                 _reconnect              = true;
	private int                     submitResultInterval    = 5;
	private boolean                 _isPlatformService      = false;

	public void setSubmitResultInterval(int count) {
	    submitResultInterval = count;
	}
	
	public void setStartFramework(boolean startFramework) {
                this.startFramework = startFramework;
    }

	public void setUserVisibleAppName(String userVisibleAppName) {
		UserVisibleAppName = userVisibleAppName;
	}

	public void setWindowService(boolean m_windowService) {
	    windowService = m_windowService;
	}
	
	public void   setReconnectAllowed(boolean allowed) { 
	    _reconnect = allowed; 
	}
	public void   setDefaultProviderName (String name) { 
	    defaultProviderName = name; 
	}
	
	public void setPlatformService(boolean s) {
		_isPlatformService = s;
	}

	/**
	 * The factory reaches the window in init, the engine only in start and only when it is not
	 * null.
	 */
	IEngineFactory	mEngineFactory	= null;
	IEngine			mEngine			= null;
	/**
	 * After the first success, repeated calls return at once, so settings changed afterwards never
	 * reach the window.
	 */
	public void init() {
		if(true == m_initDone) {
			return;
		}
		
		System.out.println("Starting framework " + startFramework);
		// The framework registers mAppName and mServiceDescription, so both must be set before
		// init when startFramework is true.
		if(startFramework)
		{
		    startWG5Framework();
    		System.out.println("Starting framework done");
		}
		// Set Look and Feel of Window
		if(!windowService)
		    AvWindowUtilities.DoAvidLookAndFeel(true);
		// A failed look and feel change is only reported, and the window is still built with the
		// default look.
		try {
			if(!windowService)
			    UIManager.setLookAndFeel("com.dratetro.plaf.AvidLookAndFeel");
		} catch (Exception e2) {
			System.err.println("Avid Look and Feel Exception, using Default.");
		}

		// Create Window with components for UI
		try {
			// Every setting is pushed into the new window from here on; an error in any step is
			// logged and the JVM exits rather than keep a half-configured window.
			window = new ProviderWindow();

			// Service window, AppName
			window.setAppName(mAppName);

			// Service window, ServiceName
			window.setServiceName(mServiceName);

			// Service window, EngineFactory
			window.setEngineFactory(mEngineFactory);

			// Set the Maximum Number of Jobs supported at once
			window.setMaxJobsSupported(m_nMaxJobsSupported);

			// Set the name of the .ini file
			window.setIniFilename(m_sIniFilename);

            window.setIniFileExtraParams(m_iniFileExtraParams);

			// Set the DMS help topic
			window.setDMSHelpTopic(m_sHelpTopic);

			// Set the Provider Settings help topic
			window.setProviderSettingsHelpTopic(m_sSettingsHelpTopic);

			// Set the Allow Multiple Instance setting
			window.setAllowMultipleInstances(m_bAllowMultipleInstances);

			// Set the Dongle Check
			window.setDongleCheck(m_bDongleCheck);

			// Set the Dongle Key
			window.setDongleKey(m_sDongleKey);
			
			window.set_windowService(windowService);
			
			// Set the default provider name
			window.setDefaultProviderName(defaultProviderName);
			
			window.setUserVisibleAppName(UserVisibleAppName);
			
			// Set if service reconnects after connection is lost
			window.setReconnectAllowed(_reconnect);

			window.setSubmitResultInterval(submitResultInterval);
			
			window.setPlatformService(_isPlatformService);
			
		} catch(Throwable t) {
			System.err.println(t);
			System.err.println("Caught exception " + t.toString() );
			t.printStackTrace();
			s_logger.log(Level.SEVERE, "", t);
			System.exit(1);
		}

		m_initDone = true;
		if(true == m_debugMode) {
			System.out.println("+++++++Provider.init EXITING");
		}
	}

	/**
	 * Does nothing before init has created the window.
	 */
	public void windowInit() {
		if (window != null) {
			window.init();
		}
	}

	public void setDMSHelpTopic(String sTopic) {
		m_sHelpTopic = sTopic;
	}

	public void setEngine(IEngine engine) {
		mEngine = engine;
	}

	public void setProviderSettingsHelpTopic(String sSettingsHelpTopic) {
		m_sSettingsHelpTopic = sSettingsHelpTopic;
	}

	public void setIniFileName(String name) {
		m_sIniFilename = name;
	}

	public void setIniFileExtraParams(String params) {
		m_iniFileExtraParams = params;
	}

	/**
	 * Reads user.home, falls back to user.dir when that is unset, and appends a separator if one
	 * is missing, so /home/a becomes /home/a/.
	 */
	public static String getUserPath() {
		String userPath = System.getProperty("user.home");

		if (userPath == null) {
			userPath = System.getProperty("user.dir");
		}

		if (!userPath.endsWith(File.separator)) {
			userPath += File.separator;
		}
		return userPath;
	}
	
	/**
	 * Appends the application name and a separator to getUserPath, so /home/a/ and App give
	 * /home/a/App/.
	 */
	public static String getOldUserApplicationPath(String applicationName) {
		String userApplicationPath = getUserPath();
		userApplicationPath += applicationName + File.separator;
		
		return userApplicationPath;
	}
	
	public static String getUserApplicationPath(String applicationName) {
		return getUserApplicationPath(applicationName, false);
	}
	
	/**
	 * Returns true only when the directory was missing and mkdirs created it; an existing
	 * directory and a failed creation both return false.
	 */
	public static boolean createUserApplicationDir(String userApplicationPath) {
		boolean createdDir = false;

		File dirToMake = new File(userApplicationPath);
		if (!dirToMake.exists()) {
			System.out.println("Creating directory: " + userApplicationPath);
			createdDir = dirToMake.mkdirs();
		}
		
		return createdDir;
	}
	
	/**
	 * When ALLUSERSPROFILE is unset this returns the home-based path from
	 * getOldUserApplicationPath; otherwise it returns that profile followed by a fixed folder and
	 * the application name, each ending in a separator.
	 */
	public static String getUserApplicationPath(String applicationName, boolean windowService) {
		String userPath = System.getenv("ALLUSERSPROFILE");
		
		if (userPath == null) {
			return getOldUserApplicationPath(applicationName);
		}

		if (!userPath.endsWith(File.separator)) {
			userPath += File.separator;
		}

		userPath += "Avid" + File.separator + applicationName + File.separator;

		return userPath;
	}

	public void setMaxJobsSupported(int maxjobs) {
		m_nMaxJobsSupported = maxjobs;
	}

	public void setAppName(String sName) {
		// Set the product Name
		mAppName = sName;
	}

	public void setServiceName(String sName) {
		// Set the Service Name
		mServiceName = sName;
	}

	public void setServiceDescription(String desc) {
		// Set the Service Description
		mServiceDescription = desc;
	}

	public void SetEngineFactory(IEngineFactory e) {
		mEngineFactory = e;
	}

	public void setAllowMultipleInstances(boolean bAllow) {
		m_bAllowMultipleInstances = bAllow;
	}

	public void setDongleCheck(boolean bCheck) {
		m_bDongleCheck = bCheck;
	}

	public boolean isDongleCheck() {
		return m_bDongleCheck;
	}

	public String getDongleKey() {
		return m_sDongleKey;
	}

	public void setDongleKey(String sKey) {
		m_sDongleKey = sKey;
	}

	/**
	 * Null until init has created the window.
	 */
	public LoggerInterface GetLogger() {
		if(window != null) {
			return window.GetLogger();
		}
		return null;
	}

	/**
	 * Stays unknown unless startWG5Framework ran and discovery returned at least one group, in
	 * which case it holds the first group.
	 */
	public String getWorkgroupName() {
		return m_sWorkgroupName;
	}

	/**
	 * Can be called without a prior init, but the engine must be set before this call to reach the
	 * window.
	 */
	public void start () {
		try {
			// Make sure init is called before we start this thing
			if(false == m_initDone) {
				init();
			}

			// Pass the engine interface to the window if one was set
			if(null != mEngine) {
				window.setEngine(mEngine);
			}

			System.out.println("Starting provider window");
			// start window
			window.start();
		} catch(Throwable t) {
			System.err.println(t);
			t.printStackTrace();
			s_logger.log(Level.SEVERE, "", t);
			System.exit(1);
		}
	}

	public void stop() {
	    System.out.println("Provider::stop");
		if(window != null)
			window.stop();
	}

	/**
	 * Registers this process as a daemon, with product entries built from mAppName and
	 * mServiceDescription, installs the setup, then takes the workgroup name from discovery.
	 * Unlike the window setup, an exception here is only logged and startup goes on.
	 */
	protected void startWG5Framework()
	{
		try{
            WorkgroupProcessSetup wps = WorkgroupProcessSetup.getInstance();
            wps.setDaemon();
            wps.setCapabilities( WorkgroupCapability.DAEMON );

            wps.addProductEntry(new AvidProductInfoFactory().create(mAppName, getClass()));

            wps.addProductEntry( new Name( mAppName ) );
            wps.addProductEntry( new SimpleProductType( Locale.ENGLISH, mAppName, mServiceDescription ) );

    		try
    		{
                // A failed host name lookup drops only this entry, and registration continues.
                wps.addProductEntry( HostName.getLocalHostName() );
            } catch( UnknownHostException e ){
                // Failure to get HostName should not be fatal
                s_logger.warning("Could not get LocalHostName to register with WorkgroupProcessSetup. Details: " + e);
    		}

            wps.install();
    		String[] groups = DiscoveryConfiguration.getGroups();
    		// An empty group list leaves the workgroup name unknown.
    		if(groups.length > 0)
    		    m_sWorkgroupName = groups[0];
		}catch(Exception e){
			s_logger.severe(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * False before init; after init the window reports the connection state.
	 */
	public boolean isConnected() {
		if(window != null)
			return window.getConnectionStateFromConnMgr();

		return false;
	}
}
