/*
 * Runs a job provider: it reads and migrates its settings from an ini file, sets up logging, and
 * hands broker URLs, provider name and job limits to a connManager, showing a Swing window unless
 * _windowService is set. init() builds the widgets, ini file, logger and first manager, and
 * start() calls it if needed before auto-connecting. DoConnect replaces the manager, builds an
 * engine through the factory and polls until it is ready. The IProviderStatus methods turn status
 * codes and connect states into button, label and icon changes, and stop() tears down the engine,
 * factory, manager and frame in that order.
 */
package com.dratetro.dms.providerlib;

import com.dratetro.dms.utils.RegularSecurityCheck;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.dms.workgroup.services.WG_Logger;
import com.dratetro.gui.AvFrame;
import com.dratetro.gui.AvLabel;
import com.dratetro.gui.AvOptionPane;
import com.dratetro.utils.IniFile;
import com.dratetro.workgroup.common.util.HTMLHelpSpawner;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * ProviderWindow contains the main GUI and is responsible
 * for creating and configuring an instance of connManager
 */
public class ProviderWindow implements IProviderConfiguration, IProviderStatus, IProviderIniFileReader {
    /**
     * Stays null when _windowService is true, because init() builds it only in GUI mode;
     * SetUpComponents and the frame calls in stop() run only on GUI paths.
     */
    private AvFrame frame = null;

    /**
     * Joined with _sHelpTopic and ".html" in showHelp; with the default topic this gives
     * "Help/DMSHelp/IDH_Broker.html", opened on the engine host at port 8080.
     */
    static final String HELP_ROOT = "Help/DMSHelp/";

    // Member Variables
    private int _DumpDebugMsg = 1;
    /**
     * Built in init() as <home>/<app>/logs/ProviderLog.<month>-<day>-<hour>-<minute>.txt and
     * handed to the logger by logSetUp.
     */
    private String _LogFilePath;
    private LoggerInterface _logger = null;
    /**
     * Makes init() run its body once; start() checks it to call init() lazily.
     */
    private boolean _initDone = false;
    private boolean _doConnectDone = false;
    /**
     * Gates the "+++++++" trace lines in DoConnect and SetConnectState.
     */
    private boolean _DebugMode = true;

    // Broker, Secondary Broker, Tertiary Broker,
    private String _BrokerURL = null;                             // Primary broker URL
    /**
     * Assigned only when the ini value is non-empty, and LoadSettingsFromIniFile does not clear it
     * first, so a value loaded earlier remains when the key is later blank; the same holds for the
     * tertiary URL.
     */
    private String _SecondaryBrokerURL = null;                    // Secondary broker URL
    private String _TertiaryBrokerURL = null;                     // Tertiary broker URL

    private String _ProviderName;                         // Name of this provider instance
    private String _AppName;                              // Application name
    private String UserVisibleAppName;                    // Application name that should be displayed to the user
    /**
     * Passed to every new connManager and used to find the window icon resource
     * "/images/<name>.png".
     */
    private String _ServiceName; // internal name of the service used to identify
    /**
     * Set through setEngineFactory; DoConnect needs it to create the engine, and stop() calls
     * Destroy on it when it is an IEngineFactoryEx.
     */
    private IEngineFactory _EngineFactory;
    /**
     * Only filled through setEngine; stop() calls kill() on it when it is set.
     */
    private IEngine _Engine = null;
    /**
     * start() connects on its own only when this is true and a primary broker URL exists.
     */
    private boolean _AutoConnect = true;                  // Auto connect to broker?
    /**
     * Mirrors "state == 2" from SetConnectState; while true, DoSettings saves changes without
     * reloading them into the fields.
     */
    private boolean _Connected = false;                   // Connected to broker?
    /**
     * ConnectButton_actionPerformed treats 1 or 2 as "disconnect" and 0 as "connect".
     */
    private int _ConnectState = 0;                        // 0 = disconnected, 1 = connecting, 2 = connected
    /**
     * Only forwarded to the connection manager by setParams.
     */
    private boolean _BinNameOfDay;                // Bin name of day?
    /**
     * Created by init() unless _isPlatformService is set, and replaced by a new instance on every
     * DoConnect; most uses check it for null.
     */
    private connManager _ConnManager;                     // The Connection Manager
    private PrintStream _LogFile;

    private long _BaseTime;
    /**
     * Loaded from the ini and clamped to 1..16; its value at construction also goes into
     * kIniFileDefault.
     */
    private int _MaxJobs = 1;                             // Concurrent job support
    private String _lastHistoryEvent = "";
    /**
     * These workspace, Unity, project and bin values are forwarded to the manager in setParams;
     * _DefaultWS is also logged by init().
     */
    private String _DefaultWS;
    private String _UnityName;
    private String _ProjectName;
    private String _BinName;
    private String _TargetQuality;
    private String _ConversionSetting;
    /**
     * Latch that makes the Connect button ignore clicks until setConnectIntiated(false) clears it;
     * DoConnect clears it on failure.
     */
    private boolean _ConnectInitiated = false;
    /**
     * When true the provider runs without a window: GUI fields stay null, dialogs are skipped, the
     * log directory is not created and stop() does not exit the JVM.
     */
    private boolean _windowService = false;
    /**
     * Set by stop() so a second call returns at once and SetStatus stops touching the frame while
     * it is being disposed; the constructor and init() clear it.
     */
    private boolean _terminateInProgress = false;

    /**
     * Only used as the provider name in the window-service default ini text.
     */
    private String defaultProviderName;

    /**
     * Copied into each new connManager by DoConnect, so a change takes effect on the next connect.
     */
    private boolean m_reconnect = true;
    /**
     * Like m_reconnect, copied into each new connManager by DoConnect.
     */
    private int submitResultInterval = 5;

    /**
     * Directory chosen by setupIniFile() for the ini file; the file name is appended separately.
     */
    private String iniFilePath;

    /**
     * When true, init() creates no manager, the name, status, job, history and help widgets and
     * the button panel are left out of the layout, the first-run dialog is skipped and
     * SetConnectState does nothing.
     */
    private boolean _isPlatformService = false;

    public void setPlatformService(boolean isPlatformService) {
        this._isPlatformService = isPlatformService;
    }

    public void setSubmitResultInterval(int submitResultInterval) {
        this.submitResultInterval = submitResultInterval;
    }

    public void setReconnectAllowed(boolean reconnect) {
        this.m_reconnect = reconnect;
    }

    /**
     * JDK logger named after the package, used for button clicks and broker URLs, apart from the
     * provider's own _logger.
     */
    private static final Logger s_logger = Logger.getLogger(ProviderWindow.class.getPackage().getName());

    //methods

    public void setUserVisibleAppName(String userVisibleAppName) {
        this.UserVisibleAppName = userVisibleAppName;
    }

    public void set_windowService(boolean windowService) {
        this._windowService = windowService;
    }

    public void setDefaultProviderName(String s) {
        this.defaultProviderName = s;
    }

    // Status to display
    private long _NumOfProcessedJobs = 0;

    // Per-job progress bars
    private JProgressBar[] _progressBar = new JProgressBar[10];

    /**
     * Passed to connManager.SetStatusTimer by setParams; its unit is decided by the manager.
     */
    private static final int kDefaultStatusTime = 10;
    /**
     * These three labels and tooltips match the disconnected, connecting and connected states set
     * in SetConnected and SetConnectState.
     */
    private static final String kConnectButtonConnectText = "Connect";
    private static final String kConnectButtonConnectingText = "Connecting";
    private static final String kConnectButtonDisconnectText = "Disconnect";
    private static final String kConnectButtonConnectToolTip = "Connect to the Production Services Engine and start processing jobs";
    private static final String kConnectButtonConnectingToolTip = "Attempting to connect to Production Services Engine";
    private static final String kConnectButtonDisconnectToolTip = "Stop processing jobs and disconnect from the Production Services Engine";
    /**
     * Paths relative to the working directory; ImageIcon loads them from the file system when
     * SetUpComponents runs.
     */
    private static final String kIdleStatusIconFile = "../Shared/Images/ProviderLabelIdle.gif";
    private static final String kIdleStatusAnimationFile = "../Shared/Images/ProviderAnimationIdle.gif";
    private static final String kProcessingStatusIconFile = "../Shared/Images/ProviderLabelProcessing.gif";
    private static final String kProcessingStatusAnimationFile = "../Shared/Images/ProviderAnimationProcessing.gif";

    // Ini file name and property keys
    private String kIniFileName = "DMSProvider.ini";
    /**
     * Keys are used exactly as stored in the ini file, prefix included; the Old* keys are earlier
     * names that loading moves over to the current keys.
     */
    private static final String propProviderName = "@1%tProvider_Name";
    /**
     * Consulted only when both the current key and propOldBrokerName2 are missing.
     */
    private static final String propOldBrokerName1 = "@2%tDMS_Broker_Computer_Name";
    private static final String propOldBrokerName2 = "@2%tMedia_Services_Engine_Hostname";
    private static final String propBrokerName = "@2%tProduction_Services_Engine_Hostname";
    /**
     * These two keys appear only in the default text rebuilt by setMaxJobsSupported.
     */
    private static final String propAutoConnect = "@3%yAutomatically_Connect";
    private static final String propOutputDbg = "@4%?Debug_Messages";
    private static final String propMaxJobs = "@5%?MaxJobs";
    private static final String propOldSecondaryBrokerName = "@6%tSecondary_Media_Services_Engine_Hostname";
    private static final String propSecondaryBrokerName = "@6%tSecondary_Production_Services_Engine_Hostname";
    private static final String propOldTertiaryBrokerName = "@7%tTertiary_Media_Services_Engine_Hostname";
    private static final String propTertiaryBrokerName = "@7%tTertiary_Production_Services_Engine_Hostname";

    /**
     * Default content for a new ini file, evaluated at construction after _MaxJobs is 1, so its
     * last line ends with "=1"; setMaxJobsSupported rebuilds it with more keys and the new limit.
     */
    private String kIniFileDefault =
            propProviderName + "=\r\n" +
                    propBrokerName + "=\r\n" +
                    propMaxJobs + "=" + _MaxJobs + "\r\n";

    /**
     * When non-empty, appended to the default text and also selects the two-argument IniFile
     * constructor in setupIniFile.
     */
    private String kIniFileExtraParams = "";

    // Buttons
    private JButton _HelpButton = null;
    /**
     * All four buttons are created by init() only in GUI mode and wired up in SetUpComponents.
     */
    private JButton _QuitButton = null;
    private JButton _SettingsButton = null;
    private JButton _ConnectButton = null;

    // Static Text Boxes
    private JTextArea _HistoryTextArea = null;
    private JScrollPane _HistoryScrollPane = null;
    private AvLabel _StatusText1 = null;
    private AvLabel _StatusText2 = null;
    private AvLabel _NumOfProcessedJobsText = null;
    private AvLabel _nameLabel = null;
    /**
     * Loaded in SetUpComponents; SetStatus swaps between the idle and processing pairs.
     */
    private ImageIcon iIdleStatusIcon;
    private ImageIcon iIdleStatusAnimation;
    private ImageIcon iProcessingStatusIcon;
    private ImageIcon iProcessingStatusAnimation;
    private JLabel _StatusImage = null;
    private JLabel _StatusAnimation = null;

    /**
     * Created by setupIniFile; GetSettings, CheckSettings and DoSettings use it without a null
     * check, so init() or setupIniFile must run first.
     */
    private IniFile _IniFile;
    private String _sHelpTopic = "IDH_Broker";
    /**
     * Passed to IniFile.UpdateWithDialog as the help topic of the settings dialog.
     */
    private String m_sSettingsHelpTopic = "IDH_Broker";
    private boolean _bAllowMultipleInstances = false;

    /**
     * When true, init() runs RegularSecurityCheck and reads the system property named by
     * _sDongleKey.
     */
    private boolean _bDongleCheck = false;
    private String _sDongleKey = "";

    /**
     * Builds host + "_" + app + "_" + the last four digits of the current millisecond time; host
     * "edit01", app "Transcode" and time 1700000012345 give "edit01_Transcode_2345", and a failed
     * host lookup leaves the host empty, giving "_Transcode_2345".
     */
    public String getAutoGenerateProviderName() {
        String host = "";

        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // ignore
        }
        if (UserVisibleAppName == null || UserVisibleAppName.length() == 0)
            UserVisibleAppName = _AppName;

        // currentTimeMillis has far more than four digits, so the substring below cannot go out of
        // range.
        String seconds = Long.toString(System.currentTimeMillis());

        return host + "_" + UserVisibleAppName + "_" + seconds.substring(seconds.length() - 4);
    }

    /**
     * This will load the settings and parses them into class variables
     */
    // interface methods
    @Override
    public void GetSettings() {
        // Loading comes first so setParams forwards the freshly read values.
        LoadSettingsFromIniFile();
        setParams();
    }

    /**
     * Loads the stored settings from the ini file
     */
    void LoadSettingsFromIniFile() {
        // Each broker host is looked up under its current key and, if missing, under older names;
        // a value found under an old key is moved to the current key and saved right away, so the
        // move happens once.
        String brokerName;
        String secondaryBrokerName;
        String tertiaryBrokerName;
        int maxNumJobs;

        // load the Ini file
        _IniFile.Load();

        // Lookup order for the primary host: current key, then propOldBrokerName2, then
        // propOldBrokerName1.
        brokerName = _IniFile.GetValue(propBrokerName);
        if (brokerName == null) {
            // Look for old property value if new is not found.
            brokerName = _IniFile.GetValue(propOldBrokerName2);
            if (brokerName != null) {
                _IniFile.RemoveProperty(propOldBrokerName2);
                _IniFile.SetValue(propBrokerName, brokerName);
                _IniFile.Save();
            } else {
                brokerName = _IniFile.GetValue(propOldBrokerName1);
                // Look for a second version of the old property.
                if (brokerName != null) {
                    _IniFile.RemoveProperty(propOldBrokerName1);
                    _IniFile.SetValue(propBrokerName, brokerName);
                    _IniFile.Save();
                }
            }
        }

        // The secondary and tertiary hosts each have one older key name.
        secondaryBrokerName = _IniFile.GetValue(propSecondaryBrokerName);
        if (secondaryBrokerName == null) {
            // Look for old property value if new is not found.
            secondaryBrokerName = _IniFile.GetValue(propOldSecondaryBrokerName);
            if (secondaryBrokerName != null) {
                _IniFile.RemoveProperty(propOldSecondaryBrokerName);
                _IniFile.SetValue(propSecondaryBrokerName, secondaryBrokerName);
                _IniFile.Save();
            }
        }

        tertiaryBrokerName = _IniFile.GetValue(propTertiaryBrokerName);
        if (tertiaryBrokerName == null) {
            // Look for old property value if new is not found.
            tertiaryBrokerName = _IniFile.GetValue(propOldTertiaryBrokerName);
            if (tertiaryBrokerName != null) {
                _IniFile.RemoveProperty(propOldTertiaryBrokerName);
                _IniFile.SetValue(propTertiaryBrokerName, tertiaryBrokerName);
                _IniFile.Save();
            }
        }

        // Create Broker URLs for primary, secondary and tertiary.  Default to use port 8080 and DMS servlet.
        _BrokerURL = null;
        if (brokerName != null && brokerName.length() > 0)
            _BrokerURL = "http://" + brokerName + ":8080/Broker";
        if (secondaryBrokerName != null && secondaryBrokerName.length() > 0)
            _SecondaryBrokerURL = "http://" + secondaryBrokerName + ":8080/Broker";
        if (tertiaryBrokerName != null && tertiaryBrokerName.length() > 0)
            _TertiaryBrokerURL = "http://" + tertiaryBrokerName + ":8080/Broker";

        // A stored name reaches the label only once SetUpComponents has created it;
        // SetUpComponents also sets it from _ProviderName.
        _ProviderName = _IniFile.GetValue(propProviderName);
        if (_nameLabel != null && _ProviderName != null)
            _nameLabel.setText(_ProviderName);

        // A generated name is saved so later launches reuse it.
        if (_ProviderName == null || _ProviderName.length() == 0) {
            _ProviderName = getAutoGenerateProviderName();
            _IniFile.SetValue(propProviderName, _ProviderName);
            _IniFile.Save();
        }

        // GetIntValue returning -1 is treated as "key missing": the current _MaxJobs is written
        // and saved, then read back below; with a missing key and _MaxJobs 4, the file gets 4 and
        // 4 is read.
        maxNumJobs = _IniFile.GetIntValue(propMaxJobs);
        if (maxNumJobs == -1) {
            _IniFile.SetValue(propMaxJobs, Integer.toString(_MaxJobs));
            _IniFile.Save();
        }
        _MaxJobs = _IniFile.GetIntValue(propMaxJobs);

        // Clamped to 1..16, so a stored 0 becomes 1 and 20 becomes 16.
        if (_MaxJobs < 1)
            _MaxJobs = 1;

        if (_MaxJobs > 16)
            _MaxJobs = 16;
    }

    /**
     * Passes the current settings to the connection manager
     */
    private void setParams() {
        // Does nothing until a manager exists, so an early GetSettings only fills fields; init()
        // calls setParams again after creating the manager.
        if (_ConnManager != null) {
            s_logger.info("setting Broker URL=" + _BrokerURL + ",secondary=" + _SecondaryBrokerURL + ",tertiary=" + _TertiaryBrokerURL);
            _ConnManager.SetStatusTimer(kDefaultStatusTime);
            _ConnManager.SetMaxJobs(_MaxJobs);
            _ConnManager.SetDefaultWS(_DefaultWS);
            _ConnManager.SetBinName(_BinName);
            _ConnManager.SetProjectName(_ProjectName);
            _ConnManager.SetBinNameOfDay(_BinNameOfDay);
            _ConnManager.setBroker(_BrokerURL, _SecondaryBrokerURL, _TertiaryBrokerURL);
            _ConnManager.setProvider(_ProviderName);
            // The manager gets this object as its ini reader as well as its configuration.
            _ConnManager.setIniFileReader(this);
            _ConnManager.SetUnityName(_UnityName);
            _ConnManager.SetAllowMultipleInstances(_bAllowMultipleInstances);
        }
    }

    /**
     * The directory depends on the app name and on window-service mode, so setAppName and
     * set_windowService must be called before this runs.
     */
    void setupIniFile() {
        // Set up ini parsing object
        iniFilePath = Provider.getUserApplicationPath(getAppName(), _windowService);
        System.out.println("iniFilePath=" + iniFilePath);
        setupIniFile(iniFilePath);
    }

    /**
     * Service-mode defaults: broker host "localhost", provider name from defaultProviderName or
     * empty, and the current job limit.
     */
    String createDefaultProviderIniValue() {
        String providerName = defaultProviderName != null ? defaultProviderName : "";
        return propProviderName + "=" + providerName + "\r\n" +
                propBrokerName + "=localhost\r\n" +
                propMaxJobs + "=" + _MaxJobs + "\r\n";
    }

    /**
     * Ensures the directory exists, picks the default text (service defaults in window-service
     * mode), then chooses the IniFile constructor: extra parameters take the two-argument form,
     * one specific app name the form with a trailing true, and every other name the form that also
     * gets the non-service application path.
     */
    void setupIniFile(String s) {
        System.err.println("Error logging started");
        String d = kIniFileDefault;
        boolean createdDir = Provider.createUserApplicationDir(s);
        if (createdDir) {
            System.out.println("Created directory: " + s);
        }
        if (_windowService) {
            d = createDefaultProviderIniValue();
        }
        if (kIniFileExtraParams.length() > 0) {
            String df = d + kIniFileExtraParams;
            _IniFile = new IniFile(s + kIniFileName, df);
        } else {
            // _AppName must already be set; a null name throws here.
            if (_AppName.equalsIgnoreCase("Avid Editor Transcode")) {
                System.out.println("Avid Editor Transcode always create new .ini");
                _IniFile = new IniFile(s + kIniFileName, d, true);
            } else {
                _IniFile = new IniFile(s + kIniFileName, Provider.getUserApplicationPath(getAppName()) + kIniFileName, d);
            }
        }
    }

    /**
     * All setup is left to init(); the constructor only clears the termination flag.
     */
    public ProviderWindow() {
		_terminateInProgress = false;
    }

    // IProviderLifecycle 
    public void init() {
        // Cleared before the early return so stop() can run again after another init() call.
        _terminateInProgress = false;
        // A repeated call keeps the existing frame, settings and manager.
        if (true == _initDone) {
            return;
        }
        // Widgets are created before the license check because the check receives the frame; the
        // status labels exist here so SetStatus can run before the layout is built.
        if (!_windowService) {
            frame = new AvFrame();
            frame.setTitle(getAppName());
            _HelpButton = frame.NewButton("Help", null);
            _QuitButton = frame.NewButton("Quit", null);
            _SettingsButton = frame.NewButton("Settings...", null);
            _ConnectButton = frame.NewButton("Connect", null);

            _HistoryTextArea = new JTextArea();
            _HistoryScrollPane = new JScrollPane();
            // The window starts with the first status text.
            _StatusText1 = new AvLabel(Defs.kStatusText[0]);
            _StatusText2 = new AvLabel("");
            _NumOfProcessedJobsText = new AvLabel("");
            _StatusImage = new JLabel();
            _StatusAnimation = new JLabel();
        }

        System.out.println("_bDongleCheck = " + _bDongleCheck);

        // Perform a security check, to see if DMS dongle is present.
        if (_bDongleCheck) {
            // The check's result is read back from the system property named by _sDongleKey; only
            // "true", in any letter case, passes. In GUI mode a failure shows an error dialog and
            // exits with code 0, while in service mode init() carries on.
            RegularSecurityCheck.start(frame);

            // Check system properties to see if the validation was successfull
            String sDongleVal = System.getProperties().getProperty(_sDongleKey);

            // If we couldn't find the dongle property, or if the number of
            // seats is 0 (which causes sDongleVal to be equal to "false"),
            // then we don't allow this provider to continue.
            if (null == sDongleVal ||
                    false == sDongleVal.equalsIgnoreCase("true")) {
                if (!_windowService) {
                    System.err.println("License check failed.  Please insert a valid dongle into the provider box.");
                    System.out.println("License check failed.  Please insert a valid dongle into the provider box.");

                    AvOptionPane.showConfirmDialog(frame,
                            "Could not find valid DMS Dongle",
                            "Bad Dongle",
                            AvOptionPane.YES_NO_OPTION,
                            AvOptionPane.ERROR_MESSAGE
                    );
                    // The dialog's answer is not read; the process exits either way.
                    System.runFinalization();
                    System.exit(0);   // exit application
                }
            }
        }

        // Set up ini parsing object
        setupIniFile();

        // Initialize logging stuff
        String s;
        _LogFilePath = null;

        // Log base is user.home, else user.dir, with the app name as a subfolder; "/home/u"
        // becomes "/home/u/<app>/" before "logs" is added.
        s = System.getProperty("user.home");
        if (s == null) {
            s = System.getProperty("user.dir");
        }
        // Keeps a single separator between the home path and the app folder.
        if (!s.endsWith(File.separator)) {
            s = s + File.separator;
        }
        s += getAppName() + File.separator;

        // The logs directory is created only in GUI mode.
        if (!_windowService) {
            File f = new File(s + "logs" + File.separator);
            if (!f.exists()) {
                f.mkdirs();
            }
        }

        // Calendar.MONTH starts at 0 and HOUR is the 12-hour clock; month index 2, day 5,
        // hour-of-day 15 and minute 7 give "3-5-3-7".
        Calendar c = Calendar.getInstance();

        int iMonth = 1 + c.get(Calendar.MONTH);

        // Build the date and time string 
        String dateTime = "" + iMonth + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.HOUR) + "-" + c.get(Calendar.MINUTE);

        // If the date and time string has colons replace them with dashes so they don't barf the file creation routine
        dateTime = dateTime.replace(':', '-');
        // With no year or seconds, two launches in the same minute, or at the same clock time
        // twelve hours apart, get the same file name.
        _LogFilePath = s + "logs" + File.separator + "ProviderLog." + dateTime + ".txt";
        // Read stored settings
        GetSettings();

        // Add the compenets to the frame, etc.
        if (!_windowService) {
            // Runs after GetSettings so the name label shows the loaded provider name.
            SetUpComponents(frame.getContentPane());
        }

        // Runs after the history text area exists so the logger can write to it, and before the
        // first _logger call below.
        logSetUp();

        _logger.Log("I am " + _ProviderName, 1, "Provider", "Window");
        _logger.Log("I can do " + _MaxJobs + " jobs", 1, "Provider", "Window");
        _logger.Log("Default workspace is " + _DefaultWS, 1, "Provider", "Window");

        // With _isPlatformService the manager stays null here, so start() will not auto-connect.
        if (_ConnManager == null) {
            if (!_isPlatformService) {
                _ConnManager = new connManager(this, this, _logger, _ServiceName);
            }
        }

        // Forwards the loaded settings to a manager created just above.
        setParams();


        if (!_windowService) {
            // The window is shown before CheckIniFile so the first-run dialogs appear over it.
            frame.PositionWindow(null);

            frame.setVisible(true);

            CheckIniFile(_IniFile);
        }

        // Set only after every step has run; the early-return check above relies on it.
        _initDone = true;

        // Disable the connect button until start() is called
        if (!_windowService) {
            if (!_isPlatformService) {
                // Stays disabled until start() enables it.
                _ConnectButton.setEnabled(false);
            }
        }
    }

    /**
     * When the IniFile reports a newly created file, shows the welcome message and then the
     * settings dialog; platform-service mode and a null file skip both.
     */
    private void CheckIniFile(IniFile iniFile) {
        if ( !_isPlatformService && iniFile != null ) {
            if (iniFile.CreatedNew()) {
                showFirstTimeMessage();

                DoSettings();
            }
        }
    }

    private void showHelp(ActionEvent evt) {
        // The host comes from the connection manager and is empty while no manager exists, in
        // which case an error dialog is shown instead.
        String ipAddress =getEngineHostname();
        if (ipAddress != null && ipAddress.length() > 0) {
            String helpURL = HELP_ROOT + _sHelpTopic + ".html";
            HTMLHelpSpawner.openWebsite(frame, ipAddress, helpURL, "8080");
        } else {
            AvOptionPane.showMessageDialog(frame, "The Production Services Engine host is not yet connected. Please wait and try again.", AvOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Lays the window out on a GridBag grid: row 0 header, 1 name, 2–3 status, 4 start time, 5
     * finished jobs, 6 history, 7 buttons, with icons and progress bars in column 2. It relies on
     * the widgets that init() created in GUI mode.
     */
    private void SetUpComponents(Container contentPane) {
        // Image Label

        contentPane.setLayout(new GridBagLayout());

        JLabel windowLabel = new JLabel();
        // In platform-service mode this blank label remains in the field; otherwise it is replaced
        // below.
        _nameLabel = new AvLabel();
        ImageIcon titleIcon = new ImageIcon(getWindowHeader());
        // Any load status other than complete falls back to the text title.
        if (titleIcon.getImageLoadStatus() == MediaTracker.COMPLETE) {
            windowLabel.setIcon(titleIcon);
        } else {
            // if icon could not be loaded, make the image label show app name instead
            windowLabel.setText(getAppName());
            windowLabel.setFont(new Font("SansSerif", Font.PLAIN, 24));
            windowLabel.setHorizontalAlignment(SwingConstants.CENTER);
        }

        contentPane.add(windowLabel, frame.SetUpGBC(0, 0, 0, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0));

        // Computer Name Label
        if (!_isPlatformService) {
            AvLabel nameLabel = new AvLabel("Name:");
            contentPane.add(nameLabel, frame.SetUpGBC(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 0, 10, 0, 10));
            _nameLabel = new AvLabel(" ");
            if (_ProviderName != null) {
                _nameLabel.setText(_ProviderName);
            }
            contentPane.add(_nameLabel, frame.SetUpGBC(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0));
        }
        // Status Label
        if (!_isPlatformService) {
            AvLabel statusLabel = new AvLabel("Status:");
            contentPane.add(statusLabel, frame.SetUpGBC(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 0, 10, 0, 10));
            contentPane.add(_StatusText1, frame.SetUpGBC(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0));
            contentPane.add(_StatusText2, frame.SetUpGBC(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0));
        }
        // Start Time Label
        AvLabel startTimeLabel = new AvLabel("Start Time:");
        contentPane.add(startTimeLabel, frame.SetUpGBC(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 0, 10, 0, 10));


        // Start time Time
        Date d = new Date();
        // Shows when the window was built, formatted by Date.toString.
        AvLabel startTimeValueLabel = new AvLabel(d.toString());
        contentPane.add(startTimeValueLabel, frame.SetUpGBC(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0));

        if (!_isPlatformService) {
            // Num of jobs finished Label
            AvLabel numOfProcessedJobsLabel = new AvLabel("Finished Jobs:");
            contentPane.add(numOfProcessedJobsLabel, frame.SetUpGBC(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHEAST, 0, 10, 0, 10));

            // Num of jobs finished 
            contentPane.add(_NumOfProcessedJobsText, frame.SetUpGBC(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0));
        }
        // Setup the status images/icons
        iIdleStatusIcon = new ImageIcon(kIdleStatusIconFile);
        iIdleStatusAnimation = new ImageIcon(kIdleStatusAnimationFile);
        iProcessingStatusIcon = new ImageIcon(kProcessingStatusIconFile);
        iProcessingStatusAnimation = new ImageIcon(kProcessingStatusAnimationFile);

        // Make sure that we're starting in Idle state
        _StatusImage.setIcon(iIdleStatusIcon);
        // Starts idle; the animation icon gets the label as image observer so its frames repaint
        // it.
        _StatusAnimation.setIcon(iIdleStatusAnimation);

        contentPane.add(_StatusImage, frame.SetUpGBC(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0, 0, 10));
        contentPane.add(_StatusAnimation, frame.SetUpGBC(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0, 0, 10));
        iIdleStatusAnimation.setImageObserver(_StatusAnimation);

        //History Label
        if (!_isPlatformService) {
            AvLabel historyLabel = new AvLabel("History:");
            contentPane.add(historyLabel, frame.SetUpGBC(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.NORTHEAST, 10, 10, 0, 10));

            //History Text Areas
            _HistoryTextArea.setEditable(false);
            // Read-only, so only the logger adds text to the history area.
            _HistoryTextArea.setToolTipText("Maintains a history of the jobs processed, etc.");

            _HistoryScrollPane.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
            _HistoryScrollPane.getViewport().add(_HistoryTextArea);
            _HistoryScrollPane.setMinimumSize(new Dimension(300, 120));
            _HistoryScrollPane.setPreferredSize(new Dimension(300, 120));
            _HistoryScrollPane.setAutoscrolls(true);

            contentPane.add(_HistoryScrollPane, frame.SetUpGBC(1, 6, 0, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 10, 0, 0, 10));

            // Only indexes 0–3 are created, and only outside platform-service mode, so
            // updateProgressBar needs its index in that range; bars start hidden with a range of
            // 0..100.
            _progressBar[0] = new JProgressBar(0, 100);
            _progressBar[0].setSize(new Dimension(200, 20));
            _progressBar[0].setLocation(new Point(30, 10));
            _progressBar[0].setVisible(false);
            contentPane.add(_progressBar[0], frame.SetUpGBC(2, 1, 0, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 10, 0, 0, 10));

            _progressBar[1] = new JProgressBar(0, 100);
            _progressBar[1].setSize(new Dimension(200, 20));
            _progressBar[1].setLocation(new Point(30, 10));
            _progressBar[1].setVisible(false);
            contentPane.add(_progressBar[1], frame.SetUpGBC(2, 2, 0, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 10, 0, 0, 10));

            _progressBar[2] = new JProgressBar(0, 100);
            _progressBar[2].setSize(new Dimension(200, 20));
            _progressBar[2].setLocation(new Point(30, 10));
            _progressBar[2].setVisible(false);
            contentPane.add(_progressBar[2], frame.SetUpGBC(2, 3, 0, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 10, 0, 0, 10));

            _progressBar[3] = new JProgressBar(0, 100);
            _progressBar[3].setSize(new Dimension(200, 20));
            _progressBar[3].setLocation(new Point(30, 10));
            _progressBar[3].setVisible(false);
            contentPane.add(_progressBar[3], frame.SetUpGBC(2, 4, 0, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 10, 0, 0, 10));
        }
        if (!_isPlatformService) {
            // Help Button
            _HelpButton.setToolTipText("Open a browser window displaying on-line help for this window");
            // The help button gets its own listener that calls showHelp, so SymAction does nothing
            // for it.
            contentPane.add(_HelpButton, frame.SetUpGBC(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST, 10, 10, 10, 10));
            _HelpButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    showHelp(evt);
                }
            });
        }
        // Button panel
        _QuitButton.setToolTipText("Exit the provider application");
        // Tooltips are set in every mode, but the button panel joins the layout only outside
        // platform-service mode.
        _SettingsButton.setToolTipText("Specify the settings for the provider");
        _ConnectButton.setToolTipText("Connect to the Production Services Engine and start processing jobs");
        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false); //make this layout transparent
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(_QuitButton);
        buttonPanel.add(_SettingsButton);
        buttonPanel.add(_ConnectButton);
        if (!_isPlatformService) {
            contentPane.add(buttonPanel, frame.SetUpGBC(1, 7, 0, 1, 0.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 10, 10, 10, 10));
        }

        // Set up event Listeners
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });

        // One SymAction is shared by Quit, Settings and Connect and dispatches on the event
        // source.
        SymAction lSymAction = new SymAction();

        _QuitButton.addActionListener(lSymAction);
        _SettingsButton.addActionListener(lSymAction);
        _ConnectButton.addActionListener(lSymAction);

		Image windowIcon = null;

        // Load the window icon from the classpath, falling back to the icon file path.
        URL resourceURL = getClass().getResource("/images/" + _ServiceName + ".png");
        // getResource returns null when the image is not on the classpath, and then the file path
        // from getWindowIconPath is used.
        if (resourceURL != null)
            windowIcon = Toolkit.getDefaultToolkit().getImage(resourceURL);

        if (windowIcon != null)
            frame.setIconImage(windowIcon);
        else
            frame.SetWindowIcon(getWindowIconPath());

        if (!_isPlatformService) {
            // The tab order covers the four buttons, with Connect focused first and used as the
            // default button.
            JComponent[] comps = {_QuitButton, _SettingsButton, _ConnectButton, _HelpButton};

            // Set the tab order of the window.
            frame.SetUpFocus(comps, _ConnectButton);
            // Set the default button for the window.
            frame.SetOKCancelHelp(_ConnectButton, _QuitButton, _HelpButton);
        }

    }


    /**
     * Shown only when CheckIniFile finds a newly created ini file.
     */
    void showFirstTimeMessage() {
        AvOptionPane.showMessageDialog(frame, "This appears to be your first time running this version of " + _AppName + " \n\n" +
                                "Before using the Provider, you must configure the Provider by specifying\n" +
                                "the name of your Production Services Engine and optionally the name of the Provider\n",
                        "Welcome to the " + _AppName,
                        AvOptionPane.INFORMATION_MESSAGE
        );
    }

    /**
     * Path relative to the working directory; it is package-private so a subclass in this package
     * can supply another header.
     */
    String getWindowHeader() {
        return "../Shared/Images/SendToBrowseProviderHeader.jpg";
    }

    void setAppName(String s) {
        _AppName = s;
    }

    void setServiceName(String s) {
        _ServiceName = s;
    }

    //pass the engine factory to the window
    void setEngineFactory(IEngineFactory ef) {
        // Must be set before any connect; DoConnect calls CreateEngine on it without a null check.
        _EngineFactory = ef;
    }

    //pass the engine to the window
    void setEngine(IEngine e) {
        _Engine = e;
    }

    @Override
    public IEngineFactory getEngineFactory() {
        return _EngineFactory;
    }

    /**
     * Returns null when the factory does not implement the extended interface; stop() checks this
     * before calling Destroy.
     */
    public IEngineFactoryEx getEngineFactoryEx() {
        if (_EngineFactory instanceof IEngineFactoryEx) {
            return (IEngineFactoryEx) _EngineFactory;
        } else
            return null;
    }

    //protected methods
    String getAppName() {
        return _AppName;
    }

    String getWindowIconPath() {
        return "../Shared/Images/SendToBrowseIcon.gif";
    }


    /*****************************
     //IProviderLifecycle interface
     *****************************/
    public void start() {
        // Calls init() if it has not run, auto-connects when allowed, then enables the Connect
        // button that init() disabled.
        System.out.println("ProviderWindow::start");
        if (false == _initDone) {
            init();
        }

        if (_ConnManager != null) {
            // Only the primary URL is checked; secondary or tertiary hosts alone do not trigger
            // auto-connect.
            if (_AutoConnect && _BrokerURL != null && _BrokerURL.length() > 0) {
                DoConnect();
            }
        }

        // Enable the connect button
        if (!_windowService) {
            if (!_isPlatformService) {
                if (_ConnectButton != null) {
                    _ConnectButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Teardown order is engine, factory, connection manager, then frame; only GUI mode ends the
     * JVM.
     */
    public void stop() {
        System.out.println("ProviderWindow::stop");

		// A repeated call, for example from a second quit confirmation, returns at once.
		if(_terminateInProgress) {
			return;
		}
		
		_terminateInProgress = true;
		
        if (_logger != null) {
            _logger.Log("Quiting Application");
        }
        // Release Engine
        if (null != _Engine) {
            _Engine.kill();
        }

        // getEngineFactoryEx is evaluated twice here and gives the same cast result both times.
        if (getEngineFactoryEx() != null)
            getEngineFactoryEx().Destroy();

        System.out.println("before _ConnManager.terminate()");
        if (_ConnManager != null)
            _ConnManager.terminate();

        // Destroy all running components
        if (!_windowService) {
            System.out.println("before setVisible()");
            frame.setVisible(false);
            System.out.println("before dispose()");
            frame.dispose();
        }

        System.out.println("before runFinalization()");
        System.runFinalization();
        System.out.println("before exit()");
        // In window-service mode control returns to the caller after finalization.
        if(!_windowService) {
            System.exit(0);
        }
        System.out.println("after exit()");
    }


  /*****************************
   //Internal Event Handlers
   *****************************/
    void thisWindowClosing(WindowEvent e) {
        // With a running job the prompt reads "Job Running! Do you really want to quit?",
        // otherwise only the question; only YES calls stop(), and NO or CANCEL leave the provider
        // running. The event argument is not used, so callers pass null.
        String s = "Job Running! ";

        if (_ConnManager != null && _ConnManager.jobRunning())
            s += "Do you really want to quit?";
        else
            s = "Do you really want to quit?";

        int option = AvOptionPane.showConfirmDialog(this.frame,
                                                 s,
                                                 "Quit Confirmation",
                                                 AvOptionPane.YES_NO_CANCEL_OPTION,
                                                 AvOptionPane.QUESTION_MESSAGE);


        if (option == AvOptionPane.YES_OPTION) {
            stop();
        }
    }

    static int sCount = 0;
    //IProviderConfiguration interface routines
    @Override
    public boolean CheckSettings() {

        // Applies the same broker-key move as LoadSettingsFromIniFile, then checks the broker host
        // before the provider name and returns false at the first empty one; the error dialog
        // appears only in GUI mode.
        boolean bRet = true;

        String brokerName = _IniFile.GetValue(propBrokerName);
        if (brokerName == null) {
            // Look for old property value if new is not found.
            brokerName = _IniFile.GetValue(propOldBrokerName2);
            if (brokerName != null) {
                _IniFile.RemoveProperty(propOldBrokerName2);
                _IniFile.SetValue(propBrokerName, brokerName);
                _IniFile.Save();
            } else {
                brokerName = _IniFile.GetValue(propOldBrokerName1);
                // Look for a second version of the old property.
                if (brokerName != null) {
                    _IniFile.RemoveProperty(propOldBrokerName1);
                    _IniFile.SetValue(propBrokerName, brokerName);
                    _IniFile.Save();
                }
            }
        }
        String providerName = _IniFile.GetValue(propProviderName);
        if (brokerName == null || brokerName.equals("")) {
            if (!_windowService) {
                AvOptionPane.showMessageDialog(this.frame,
                        "You must specify a name for the Production Services Engine.",
                        "Settings Error",
                        AvOptionPane.ERROR_MESSAGE);
            }
            bRet = false;
        } else if (providerName == null || providerName.equals("")) {
            if (!_windowService) {
                AvOptionPane.showMessageDialog(this.frame,
                        "You must specify a name for this Provider.",
                        "Settings Error",
                        AvOptionPane.ERROR_MESSAGE);
            }
            bRet = false;
        }

        return bRet;
    }

    /**
     * Connects to the broker.
     */

    private void DoConnect() {

        // Each call builds a new connManager, forwards the settings, sets state 1, creates and
        // names the engine, and waits for it to be ready before starting the manager. Any
        // exception, the not-ready case included, lands in the catch block.
        String method = "DoConnect";

        if (true == _DebugMode) {
            _logger.Log("+++++++ProviderWindow.DoConnect Entering", 1, "Provider", method);
        }

        SetStatus(17, null);

        // Go create the connection object
        _ConnManager = new connManager(this, this, _logger, _ServiceName);
        _ConnManager.setReconnectAllowed(m_reconnect);
        _ConnManager.setSubmitResultInterval(submitResultInterval);
        setParams();

        IEngine ie = null;
        SetConnectState(1);
        try {
            ie = _EngineFactory.CreateEngine(_logger);
            ie.setName(getProviderName());

            // Up to 60 sleeps of 10000 ms, about 600 s in total, all on the calling thread.
            int RETRY_MAX = 60;
            long RETRY_INTERVAL = 10000;
            int retry_num = 0;
            // Wait until the engine is ready to connect
            boolean ready = ie.isReadyToConnect();
            while (!ready && retry_num < RETRY_MAX) {
                _logger.Log("Engine initialization Not Complete. Provider not yet ready to connect.", 1, "Provider", method);
                System.err.println("Engine initialization Not Complete. Provider not yet ready to connect.");

                // An interrupted sleep is logged and still counts as one try.
                try {
                    Thread.sleep(RETRY_INTERVAL);
                } catch (InterruptedException ie2) {
                    _logger.Log("Engine initialization Sleep call interrupted.", 1, "Provider", method);
                    System.err.println("Engine initialization Sleep call interrupted.");
                }
                ready = ie.isReadyToConnect();
                retry_num++;
            }

            //check for error
            if (!ready) {
                // Sets the state before throwing; the catch block sets it to 0 again.
                SetConnectState(0);
                throw new Exception("Provider is not ready to connect.");
            }

            // The button shows Disconnect as soon as the engine is ready, before the manager has
            // started.
            SetConnectState(2);
            _logger.Log("Initialization complete. Provider is ready to connect. retrynum = " + retry_num, 1, "Provider", method);
            System.out.println("Initialization complete. Provider is ready to connect. retrynum = " + retry_num);

            _ConnManager.start();

        } catch (Exception e) {
            e.printStackTrace();

            SetConnectState(0);
            _logger.Log("Engine initialization failed: " + e.getMessage(), 1, "Provider", method);
            System.err.println("Engine initialization failed: " + e.getMessage());
            SetStatus(22, null);
            if (!_windowService) {
                AvOptionPane.showMessageDialog(this.frame, Defs.kStatusText[22], AvOptionPane.ERROR_MESSAGE);
            }
            // On failure the new manager is disconnected, the Connect latch is cleared so the
            // button works again, and the settings are reloaded.
            _ConnManager.disconnect();
            setConnectIntiated(false);
            GetSettings();
        }


    }


    /**
     * Goes through the same confirmation as closing the window.
     */
    void QuitButton_actionPerformed(ActionEvent event) {
        s_logger.warning("Quit button has been clicked");
        thisWindowClosing(null);
    }

    /**
     * While the latch is clear, a click sets it and then either disconnects and reloads settings
     * (states 1 and 2) or connects (state 0); further clicks are ignored until
     * setConnectIntiated(false) is called.
     */
    void ConnectButton_actionPerformed(ActionEvent event) {
        s_logger.warning("Connect/Disconnect button has been clicked");
        if (!_ConnectInitiated) {
            setConnectIntiated(true);
            if (_ConnectState == 1 || _ConnectState == 2) {
                _ConnManager.disconnect();
                GetSettings(); // Reset the broker URL
            } else {
                DoConnect();
            }
        }
    }

    @Override
    public void setConnectIntiated(boolean connectInitiated) {
        // Clears or sets the latch that ConnectButton_actionPerformed checks.
        _ConnectInitiated = connectInitiated;
    }

    @Override
    public void DoSettings() {
        boolean bChanged;

        // UpdateWithDialog reports whether anything changed; no help URL is passed, only the
        // topic.
        bChanged = _IniFile.UpdateWithDialog(frame, "Provider Settings", getSettingsDialogHelpUrl(), m_sSettingsHelpTopic);

        if (bChanged) {
            _IniFile.Save();
            // Changes saved while connected reach the fields only at the next GetSettings, such as
            // after a disconnect through the Connect button.
            if (!_Connected) {
                GetSettings();
            }
        }
    }

    private String getSettingsDialogHelpUrl() {
        return null;
    }

    class SymAction implements java.awt.event.ActionListener {
        @Override
        public void actionPerformed(ActionEvent event) {
            // Buttons are told apart by object identity.
            Object object = event.getSource();
            if (object == _QuitButton) {
                QuitButton_actionPerformed(event);
            } else if (object == _ConnectButton) {
                ConnectButton_actionPerformed(event);
            } else if (object == _SettingsButton) {
                DoSettings();
            } else if (object == _HelpButton) {
            }
        }
    }

    //IProviderStatus interface
    @Override
    public void SetConnected(boolean connect) {
        // Acts only on a real change, so repeated calls with the same value leave the button
        // alone.
        if (connect != _Connected) {
            _Connected = connect;

            if (!_windowService) {
                if (connect == true) {
                    _ConnectButton.setText(kConnectButtonDisconnectText);
                    _ConnectButton.setToolTipText(kConnectButtonDisconnectToolTip);
                } else {
                    _ConnectButton.setText(kConnectButtonConnectText);
                    _ConnectButton.setToolTipText(kConnectButtonConnectToolTip);
                }
                _ConnectButton.updateUI();
            }
        }
    }

    @Override
    public void SetConnectState(int state) {
        // In platform-service mode state changes are ignored entirely, so _ConnectState stays 0.
        if (_isPlatformService)
            return;
        String method = "SetConnectState";
        // Runs before the state comparison, so the connected flag is updated even when the state
        // is unchanged.
        SetConnected(state == 2);

        if (_DebugMode)
            _logger.Log("+++++++ProviderWindow.SetConnectState Entering", 1, "Provider", method);

        // The button is rebuilt only when the state really changes; 0 enables Connect, 1 disables
        // it while connecting, and any other value enables Disconnect.
        if (state != _ConnectState) {
            _ConnectState = state;
            if (!_windowService) {
                if (_DebugMode)
                    _logger.Log("+++++++ProviderWindow.SetConnectState connectState != _ConnectState", 1, "Provider", method);

                if (state == 0) {
                    if (_DebugMode)
                        _logger.Log("+++++++ProviderWindow.SetConnectState connectState == Disconnected", 1, "Provider", method);

                    _ConnectButton.setEnabled(true);
                    _ConnectButton.setText(kConnectButtonConnectText);
                    _ConnectButton.setToolTipText(kConnectButtonConnectToolTip);
                } else if (state == 1) {
                    if (_DebugMode)
                        _logger.Log("+++++++ProviderWindow.SetConnectState connectState == Connecting", 1, "Provider", method);

                    // Disable the connect button while connecting
                    _ConnectButton.setEnabled(false);
                    _ConnectButton.setText(kConnectButtonConnectingText);
                    _ConnectButton.setToolTipText(kConnectButtonConnectingToolTip);
                } else {
                    if (_DebugMode)
                        _logger.Log("+++++++ProviderWindow.SetConnectState connectState == Connected", 1, "Provider", method);

                    _ConnectButton.setEnabled(true);
                    _ConnectButton.setText(kConnectButtonDisconnectText);
                    _ConnectButton.setToolTipText(kConnectButtonDisconnectToolTip);
                }

                // Update UI
                if (_DebugMode)
                    _logger.Log("+++++++ProviderWindow.SetConnectState calling updateUI", 1, "Provider", method);

                _ConnectButton.updateUI();
            }
        }
    }

    @Override
    public void SetStatus(int status) {
        // Same as passing no extra status text.
        SetStatus(status, null);
    }

    @Override
    public void SetStatus(int status, String auxStatus) {
	
		// Once stop() has begun, status updates are dropped before any counter change or widget
		// access.
		if(_terminateInProgress) {
			// don't enter into frame operations when terminate is in progress
			// ie, when setVisible(false) has been called
			return;
		}
	
        ImageIcon ownerImageIcon = null;
        ImageIcon ownerAnimationIcon = null;
        ImageIcon inverseOwnerAnimationIcon = null;

        // Codes outside 0..24 display code 14's text, and a null extra text is shown as empty.
        if (status < 0 || status > 24)
            status = 14;
        if (auxStatus == null)
            auxStatus = "";
        // Codes 4 and 5 add one to the finished count and fall through to the processing icons
        // used by 3 and 18; every other code shows idle. With the count at 7, code 5 makes it 8,
        // shows "8" and switches to processing icons.
        switch (status) {
            case 4:
            case 5:
                // a finished job counts and then shows as processing
                _NumOfProcessedJobs++;
            case 3:
            case 18:
                ownerImageIcon = iProcessingStatusIcon;
                ownerAnimationIcon = iProcessingStatusAnimation;
                inverseOwnerAnimationIcon = iIdleStatusAnimation;
                break;
            default:
                ownerImageIcon = iIdleStatusIcon;
                ownerAnimationIcon = iIdleStatusAnimation;
                inverseOwnerAnimationIcon = iProcessingStatusAnimation;
                break;
        }
        // In window-service mode only the counter changes.
        if (!_windowService) {
            _StatusText1.setText(Defs.kStatusText[status]);
            _StatusText2.setText(auxStatus);
            _StatusImage.setIcon(ownerImageIcon);
            _StatusAnimation.setIcon(ownerAnimationIcon);
            _NumOfProcessedJobsText.setText(Long.toString(_NumOfProcessedJobs));
            // Detaching the inactive animation keeps it from repainting the label, while the
            // active one is attached.
            inverseOwnerAnimationIcon.setImageObserver(null);
            ownerAnimationIcon.setImageObserver(_StatusAnimation);
            _StatusImage.updateUI();
            _StatusAnimation.updateUI();
        }
    }

    public void StillAlive() {
    }


  /*****************************
   //External Event Handlers
   *****************************/
    public void handleQuit() {
        thisWindowClosing(null);
    }

    public void handleAbout() {
        // Only sounds a beep through ShowSplashScreen.
        ShowSplashScreen();
    }

    
  
    public void updateProgressBar(int i, int n) {
        // Sets the value on bar i in its 0..100 range; i must name a bar SetUpComponents created.
        _progressBar[i].setValue(n);
    }

    private void ShowSplashScreen() {
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Configures the shared logger once with the history widgets, which are null in service mode,
     * the log file path and the debug level in _DumpDebugMsg; a later call only logs a note.
     */
    private void logSetUp() {
        if (_logger == null) {
            _logger = WG_Logger.GetLogger();

            _logger.SetTextArea(_HistoryTextArea, _HistoryScrollPane);

            _logger.SetFileLogging(_LogFilePath);

            _logger.SetMaxLogLines(500, 10000);

            // Set Console and File Debug Levels
            _logger.SetLogLevel(_DumpDebugMsg, _DumpDebugMsg);

            // Set AutoFormat; console on/off; tabs; tab file field size; tab line field size; tab parm field size; 
            _logger.SetAutoFormat(true, 13, 20, 10, 99, true);
        } else {
            _logger.Log("logSetUp() was called - Logger already initialized ");
        }
    }

    /**
     * Creates the logger on first use, so callers get one even before init().
     */
    public LoggerInterface GetLogger() {
        if (_logger == null) {
            logSetUp();
        }
        return _logger;
    }

    //======== Extra methods ========

    public void setMaxJobsSupported(int maxjobs) {
        // Resets Property Ini File default values to allow for various max jobs value.
        _MaxJobs = maxjobs;
        // Must run before setupIniFile to change the defaults for a new file; with 4 the last
        // default line ends with "=4". A value already in the ini still overrides _MaxJobs on
        // load.
        kIniFileDefault = propProviderName + "=\r\n" + propBrokerName + "=\r\n" + propAutoConnect + "=TRUE\r\n" + propOutputDbg + "=1\r\n" + propMaxJobs + "=" + _MaxJobs + "\r\n";
    }

    public void setIniFilename(String s) {
        // Must be set before setupIniFile runs, since the name is appended to the directory there.
        kIniFileName = s;
    }

    public void setIniFileExtraParams(String s) {
        kIniFileExtraParams = s;
    }

    public void setDMSHelpTopic(String s) {
        _sHelpTopic = s;
    }

    public void setProviderSettingsHelpTopic(String s) {
    	m_sSettingsHelpTopic = s;
    }

    public void setAllowMultipleInstances(boolean bAllow) {
        _bAllowMultipleInstances = bAllow;
    }

    public void setDongleCheck(boolean b) {
        // Like the key setter below, this must be set before init(), which is where the license
        // check runs.
        _bDongleCheck = b;
    }

    public void setDongleKey(String s) {
        _sDongleKey = s;
    }

    /*
     * getAutoConnect and setAutoConnect
     */
    public boolean getAutoConnect() {
        return _AutoConnect;
    }

    public void setAutoConnect(boolean set) {
        _AutoConnect = set;
    }

    //******************************************
    //*** Implementing IProviderConfiguration ***
    //******************************************
    /*
     * getAutoconnect
     */
    @Override
    public boolean getAutoconnect() {
        return _AutoConnect;
    }

    /*
     * getDebugOutput
     */
    @Override
    public int getDebugOutput() {

        return 0;
    }

    /*
     * getEngineHostname
     */
    @Override
    public String getEngineHostname() {
        // Returns an empty string when no manager exists, which showHelp treats as "not
        // connected".
        String retval = ""; //Default
        
        if( null != _ConnManager )
        {//Get it from the connection manager
            retval = _ConnManager.getEngineHostname();
        } else
        {
            retval = "";
        }

        return retval;
    }

    /*
     * getMaxJobs
     */
    @Override
    public int getMaxJobs() {

        // After loading this is the clamped 1..16 value.
        return _MaxJobs;
    }

    public void initialize() {

    }

    /*
     * setMaxJobs
	 */
    @Override
    public void setMaxJobs(int i) {
        // Stores the value without clamping; the manager receives it at the next setParams.
        _MaxJobs = i;
    }

    /*
     * getProviderName
     */
    @Override
    public String getProviderName() {
        return _ProviderName;
    }

    //******************************************
    //***** End IProviderConfiguration ******
    //******************************************

    public boolean getConnectionStateFromConnMgr() {

        // Reports false when no manager exists; otherwise the manager's own connection state.
        boolean b = false;

        if (_ConnManager != null) {
            b = _ConnManager.isConnected();
        }

        return b;
    }


}
