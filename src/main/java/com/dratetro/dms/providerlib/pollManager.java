/*
 * Keeps a provider connected to a job broker and polls it once a second for work, runs accepted
 * jobs on a local job processor, and reports their status and results back. activate checks
 * settings and calls connect, which builds the jobProcessor, wraps its settings into a
 * capabilities list and tries up to three broker URLs in order; it then schedules this object as a
 * daemon timer task. On each tick run handles cancel notices, resends any unsent result, pulls at
 * most one new job while below the job limit, and checks running jobs every submitStatusInterval
 * ticks. While disconnected, run rereads ini settings and calls FixConnection instead. notify only
 * sets flags that the next tick consumes, and terminate runs disconnect on a second timer.
 * _CurrentJobs, _PersistentJob and _PersistentResult are shared by run, HandleMessage and
 * disconnect, which guard them with the monitor of this.
 */
package com.dratetro.dms.providerlib;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.broker.GlobalBrokerCore;
import com.dratetro.dms.broker.Notifiable;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.EnumerationConstraints;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.MessageType;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterConstraints;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.gui.AvOptionPane;
import com.dratetro.utils.provider.JOB;
import com.dratetro.utils.provider.ProviderException;
import com.dratetro.utils.provider.ProviderJOBresults;
import com.dratetro.utils.provider.jobManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class pollManager extends TimerTask implements Notifiable 
{
	
	/**
	 * Broker connection. connectToSpecificBroker replaces it on every attempt, while
	 * fixConnectionToSpecificBroker keeps it and calls ReConnect on it.
	 */
	private jobManager		_brokerManager 	= null;
	private jobProcessor	_jobProcessor	= null;
	private LoggerInterface _logger = null;
    private BrokerProxy     _proxy  = null;
    
	private IProviderConfiguration  _pConfig ;
	private IProviderStatus         _pStatus;
	private CapabilitiesParameterList _settings;
	private static final Logger s_logger = Logger.getLogger(pollManager.class.getPackage().getName());
	/**
	 * Jobs accepted from the broker whose results are not yet confirmed. New jobs are appended at
	 * the end, and the loops that remove entries walk from the last index down, so a removal never
	 * shifts an index still to be visited.
	 */
	private Vector<JOB> _CurrentJobs = new Vector<JOB>(jobProcessor.kMaxJobs);
	/**
	 * Starts at jobProcessor.kMaxJobs and can only be lowered, by SetMaxJobs. run accepts a new
	 * job only while the size of _CurrentJobs is below this value.
	 */
	private int			_maxJobsAtOnce = jobProcessor.kMaxJobs;
	private int			_userSpecifiedMaxJobs = 1;
	/**
	 * Set true only after the broker's CheckStatus returns errNone. While it is false, each tick
	 * of run goes down the reconnect path instead of polling.
	 */
	private boolean		_Running			= false;
	/**
	 * Recomputed by removeJob from whether _CurrentJobs is still non-empty. run reads it right
	 * after RunJob and abandons the tick if it has been cleared by then.
	 */
	private boolean		_ProcessingJobs;
	private int			_TimeElapsed;
	private Timer 		_Timer;
	/**
	 * Counts connected ticks only. run takes it modulo kPoll4JobsTime and submitStatusInterval to
	 * space out polling and job checks. disconnect resets it to 0.
	 */
	private int			_TimerCount		= 0;
	private int			_StatusTimer	= 0;

	private int			_JobsDone;
	/**
	 * Set by errorSet when a connection is lost and reconnecting is allowed. FixConnection retries
	 * only while this is true, and a successful reconnect clears it.
	 */
	private boolean		_Reconnect		= false;
	private boolean		_ReconnectAllowed = true;
	private String		_url			= null;
	private String		_url2			= null;
	private String		_url3			= null;
	private String		_connectedURL	= null;
	private String		_providerName	= null;
	private String		_DefaultWS;
	private String		_UnityName;
	private String		_BinName;
	private String		_ProjectName;
	private boolean		_BinNameOfDay;

	private String		_ServiceName 	= "unknown";
	private boolean		_bAllowMultipleInstances 	= false;
	private boolean		_terminateInProgress = false;
	private IProviderIniFileReader iniFileReader = null;
	/**
	 * Set by notify on the broker's callback thread and consumed by the next tick. run also sets
	 * bNotifiedNewJob after handling each job it took, so the following tick polls again without
	 * waiting for the periodic count.
	 */
	private boolean bNotifiedNewJob 	= false;
	private boolean bNotifiedCancelJob 	= false;
	/**
	 * Holds a result, and the job it belongs to, whose submission has not been confirmed. While
	 * either one is non-null, run accepts no new job. ProcessUnsentResults resends the pair on the
	 * next tick and then clears both.
	 */
	private ProviderJOBresults _PersistentResult = null;
	private JOB 				_PersistentJob   = null;
	private Timer		_DisconnectTimer;
	
	/**
	 * Number of ticks between unprompted polls. With the 1000 ms timer period, that is about every
	 * 10 seconds even when no notification arrives.
	 */
	private static final int		kPoll4JobsTime			= 10;
	private static final int		kMaxTimeBeforeSubmit	= 30;
	private static final int		kPoll4SecurityTime		= 3600;
	private static final int		kSubmitStatusInterval	= 5;
	/**
	 * Number of ticks between CheckRunningJobs calls; setSubmitResultInterval and
	 * setSubmitStatusInterval both write it. It must be positive, because run takes _TimerCount
	 * modulo this value.
	 */
	private int	submitStatusInterval		= kSubmitStatusInterval;
	/**
	 * Counts consecutive reconnect attempts made by FixConnection and returns to 0 once _Running
	 * is true again.
	 */
	private int reconnectRetryCount = 0;

	public void setSubmitResultInterval(int c)
	{
		// Writes the same field as setSubmitStatusInterval.
		submitStatusInterval = c;
		
	}
	
	
	public pollManager( IProviderConfiguration providerConfig, LoggerInterface logger, String serviceName)
	{
		// With no status sink passed in, status calls go to NullProviderStatus and do nothing.
		_logger	 	= logger;
		_pConfig 	= providerConfig;
		_pStatus 	= new NullProviderStatus();		
		_ServiceName		= serviceName;
		_Running			= false;
		_JobsDone			= 0;
		_terminateInProgress = false;

	}
	public pollManager( IProviderConfiguration providerConfig, IProviderStatus providerStatus,  LoggerInterface logger, String serviceName)
	{
		_logger	 	= logger;
		_pConfig 	= providerConfig;
		_pStatus	= providerStatus;
		_ServiceName		= serviceName;
		_Running			= false;
		_JobsDone			= 0;
		_terminateInProgress = false;

	}
	public boolean is_Running()
	{
		return _Running;
	}
	public void setReconnectAllowed(boolean allowed)
	{
		_ReconnectAllowed = allowed;
	}


	public void setSubmitStatusInterval(int count) {
		submitStatusInterval = count;
		
	}
	
	/**
	 * Registers this object as the proxy's callback, so broker notifications reach notify. A proxy
	 * set before activate makes connectToSpecificBroker build its jobManager on that proxy.
	 * connect and fixConnectionToSpecificBroker call this again with the manager's own proxy.
	 */
	public void SetBrokerProxy(BrokerProxy bp) {
        _proxy=bp;
        if (bp!=null) bp.SetCallBack(this);
	}


	public void activate(String url, String url2,String url3, String providerName) {	
		 Debug("activate", "entering");
		
		 // When the settings check fails, no broker is contacted, but the timer still starts. Each
		 // tick then sees _Running false and calls FixConnection, which does not retry because
		 // _Reconnect is still false.
		 if (_pConfig.CheckSettings())
		 {
			 // A second or third URL means a broker may be local, so the caller is blocked for 60
			 // seconds first. An interrupt during this sleep is swallowed and cuts the wait short.
			 if ((url2 != null && url2.length() > 0) || (url3 != null && url3.length() > 0)) 
			 {
				s_logger.info("during startup, sleep for 60 seconds for the local broker to come up.");

				try {Thread.sleep(60000);}catch(InterruptedException ex){}
			 }

			 boolean r = connect(url, url2, url3, providerName);
			 if (r)
			 {
				// Runs only after a successful connection and before the first tick, so jobs left
				// from an earlier run are cleaned up before any polling.
				_brokerManager.cleanupPreviousProcessingJobs();
			 }
			 
		 }
		 else
		 {
			_pStatus.SetStatus(0);
			_pConfig.DoSettings();
		 }
		 
		_pStatus.setConnectIntiated( false);
		startTimer();
		 
		Debug("activate", "leaving");
	}

	/**
	 * Schedules this object with a 1000 ms period and a first run right away. A TimerTask can be
	 * scheduled only once, so this must run at most once per pollManager. Cancelling the old Timer
	 * does not lift that limit.
	 */
	private void startTimer() {
		_TimeElapsed = 0;
		if (_Timer != null) 
			{
			_Timer.cancel();
			_Timer = null;
			}
	 	// The timer thread is a daemon, so it does not keep the JVM alive on its own.
	 	_Timer = new Timer( true);
		_Timer.schedule(this, (new Date()), 1000); 
	}

	//================================================================
	//SetProcessingStatus
	//================================================================
	protected void SetProcessingStatus()
	{								
		// Status code 2 when no jobs are held; otherwise code 3 for one job or 18 for several.
		// Each ID is followed by a space, so two jobs give "id1 id2 ".
		if (_CurrentJobs.size() == 0)
		{					
			_pStatus.SetStatus(2);
		}
		else
		{
			String jobIds = "";
			int nSize = _CurrentJobs.size();
			for (int i=0;i<nSize;i++)
			{
				jobIds += _CurrentJobs.elementAt(i).GetJobID().toString() + " ";
			}
			if (nSize == 1)
				_pStatus.SetStatus(3, jobIds);
			else
				_pStatus.SetStatus(18, jobIds);
		}					
	}	

	protected void removeJob(int jobIndex)
	{
		removeJob(jobIndex, false);
	}	

	
	/**
	 * Does nothing on an empty list; otherwise jobIndex must be in range. With cancel true the
	 * processor aborts the job, otherwise it only stops running it. Either way the job leaves
	 * _CurrentJobs and _ProcessingJobs is recomputed.
	 */
	protected void removeJob(int jobIndex, boolean cancel)
	{
		if (_CurrentJobs.size() > 0)
		{	
			JOB jobToRemove = _CurrentJobs.elementAt(jobIndex);
			Debug("removeJob", "Removing Job " + jobToRemove.GetJobID().toString() +" out of "+_CurrentJobs.size()+" with index of "+jobIndex);
			if (cancel)
			{
				_jobProcessor.AbortJob(jobToRemove.GetJobID());
			}
			else
			{
				_jobProcessor.stopJobRunning(jobToRemove.GetJobID());				
			}
			
			_CurrentJobs.remove(jobIndex);

			_ProcessingJobs = _CurrentJobs.size() > 0;					
						
		}
	}

	/**
	 * Builds a fresh jobManager, on _proxy when one is set. The attempt succeeds only if
	 * CheckStatus returns errNone. On failure errorSet marks the connection as down, since
	 * IsReconnectableError returns true for every result, and sets _Reconnect when reconnecting is
	 * allowed, so the timer will retry later.
	 */
	private boolean connectToSpecificBroker(String url) throws ProviderException
	{
		_pStatus.SetStatus( 1,"Connecting to broker: " + url);
		long connectStart = System.currentTimeMillis();
		
		Log("Connect", "new jobManager");
		if (_proxy==null) _brokerManager = new jobManager(url, _settings);
		else 			  _brokerManager = new jobManager(_proxy, url, _settings);
		jobManager.setLogger(_logger);
		Log("Connect", "Have Connection, took " + (System.currentTimeMillis() - connectStart) + "mS");
		DMSResult d = _brokerManager.CheckStatus(); 
				
		if (d.equals(DMSResult.errNone)) 	
		{
			_Running = true;
			_connectedURL = url;
			Date date = new Date();
			s_logger.config("Connect" + date.toString() + "  Connection Established to " + url + " (MaxJobs=" + _maxJobsAtOnce + ")");
			_pStatus.SetStatus(2);
			_ProcessingJobs = false;
			Log("Connect", "--Waiting-for-Job");
			_pStatus.SetConnectState(2);
			System.out.println("Connected successfully");
			return true;
		}
		else
		{										
			_Running	 = false;
			_connectedURL = null;
			s_logger.severe("Connect --CONNECTION-FAILED--" + d.toString());
			boolean disconnect = IsReconnectableError(d);
			errorSet(disconnect, true, d.toString(), "\n  Error From Broker\n  Please Correct Problem!");
			_pStatus.SetStatus(7,d.toString());	
			System.out.println("Failed to connect");
			return false;
		}
	}
	
	/**
	 * Tries url2 only if url failed, and url3 only if url2 failed as well. The URLs are passed on
	 * exactly as given.
	 */
	private void connectToOtherBrokers(String url, String url2, String url3) throws ProviderException
	{
		if (!connectToSpecificBroker(url))
		{
		  if (!connectToSpecificBroker(url2))
		  {
			  connectToSpecificBroker(url3);
		  }
		}
	}
	
	
	//================================================================
	// Initial connection to the broker
	//================================================================
	private boolean connect(String url, String url2, String url3, String providerName) 
	{
		// The URLs are stored so that FixConnection can retry them later.
		_url		= url;
		_url2		= url2;
		_url3		= url3;
		_providerName = providerName;

		s_logger.info("Connecting to URL(RMI does not use this port)=" 
				+ url + "," 
				+ "url2=" + url2 + ", " 
				+ "url3=" + url3 + " for " + providerName);

		System.out.println("Connecting to URL(RMI does not use this port)=" 
				+ url + "," 
				+ "url2=" + url2 + ", " 
				+ "url3=" + url3 + " for " + providerName);
		GlobalBrokerCore.getInitialRMIPort();
		try{
						
			// Builds a fresh processor and pushes the workspace, bin, project and unity settings
			// into it before asking it for its setting list.
			_jobProcessor = new jobProcessor(_logger,_pConfig.getEngineFactory());
			_jobProcessor.SetDefaultWorkSpace(_DefaultWS);
			_jobProcessor.SetBinName(_BinName);
			_jobProcessor.SetBinNameOfDay(_BinNameOfDay);
			_jobProcessor.SetProjectName(_ProjectName);
			_jobProcessor.SetUnityName(_UnityName);
			
		   	_settings			= null;
		   	
			Vector s = _jobProcessor.GetSettings();
					
			// The processor's setting list becomes a single enumeration parameter named "setting"
			// in the capabilities list sent to brokers. An empty or null list discards the
			// processor, so no broker is contacted.
			if (s != null && s.size() > 0)
			{
				ParameterConstraints pc = new ParameterConstraints();
				EnumerationConstraints ec = new EnumerationConstraints( pc);
				ec.assignFromVector( s);
				_settings = new CapabilitiesParameterList();
				_settings.SetServiceName(_ServiceName);
				_settings.SetProviderName(_providerName);
				
				Parameter p = new Parameter();
				p.setName("setting");
				p.setType(ParameterType.kEnumeration);
				p.setConstraints( ec.getConstraints());
				_settings.add(p);
			} else {
				_jobProcessor = null;
				_Running = false;				
				s_logger.log(Level.SEVERE, "Connect --Flatten dll Missing or Unable to get Settings");
				_pStatus.SetStatus(7, "\nUnable to access Flatten");
			}
				
			if (_jobProcessor != null) 
			{
				try 
				{		
					connectToOtherBrokers( url, url2, url3);
				}
				catch(Exception ex) 
				{
					// Any exception from the broker attempts marks the connection as down with a
					// reconnect pending.
					errorSet(true, true, null, null);
					_pStatus.SetStatus(0 ,"Connection Failed!");
					s_logger.log(Level.SEVERE, "Connect " + "Exception at connect =",ex);
				}
			}					
		}
		catch(Exception e) 
		{
			_pStatus.SetStatus(0 ,"Connection Failed!");
			s_logger.log(Level.SEVERE, e.getMessage(), e);			
		}
		{
            // Re-registers the callback on whichever manager the last attempt created, even when
            // that attempt failed.
            if (null != _brokerManager) 
                	SetBrokerProxy( _brokerManager.GetProxy());
        }
		
		{
			
			// Makes the first tick poll for jobs at once rather than waiting for _TimerCount to
			// reach a multiple of kPoll4JobsTime.
			bNotifiedNewJob = true;
		}
		if (_Running){
			s_logger.info("Connected successfully");
			System.out.println("Connected successfully");
		}
		return _Running;
	}


	public boolean jobRunning() 
	{		
		return _ProcessingJobs;		
	}
	/**
	 * Cancels the main timer first, so no further run tick starts. When connected, it reports each
	 * current job as "User Abort" from the last index down while holding the monitor, resends any
	 * unsent result, and stops the processor. It then disconnects the broker. When not connected,
	 * it only terminates the processor. Exceptions are logged, not thrown.
	 */
	public void disconnect() {
		Log("disconnect", "entering");
		
		try {
			System.out.println("before Timer");
				if (_Timer != null) {
					_Timer.cancel();
					_Timer = null;
				}
				System.out.println("before _DisconnectTimer");
				if (_DisconnectTimer !=null) {
					_DisconnectTimer.cancel();
					_DisconnectTimer = null;
				}
				_TimerCount = 0;
				
				System.out.println("before _Running = " + _Running);
				if( _Running) {
					Log("Disconnect", "");	
	
					synchronized(this) {				
	
						if( _jobProcessor != null) {
							_pStatus.SetStatus(19);
							
							if (_ProcessingJobs) 
							{
								Debug("Disconnect", "Submitting results for current job size of: " + _CurrentJobs.size());
								boolean isGoodSendResults = true;
								int jobSize = _CurrentJobs.size();
								// For three jobs the loop visits indices 2, 1 and 0. With an empty
								// list it asks for index 0, which SendResults rejects because the
								// last valid index is -1.
								int processingIndex =  jobSize > 0 ? jobSize - 1 : jobSize;
								while (processingIndex >= 0)
								{

									// A failed send leaves that job in _CurrentJobs, and the loop
									// moves on to the next index anyway.
									isGoodSendResults = SendResults(processingIndex, null, new JobError("User Abort"), null, null);
									Debug("Disconnect", isGoodSendResults ? "Good send result" : "Bad send result");
									processingIndex--;
								}	
								
							}
				        	Debug("Disconnect", "Done sending results with current job size of: " + _CurrentJobs.size());	
							
				        	Debug("Disconnect", "Processing unsent results");
				        	boolean isProcessed = ProcessUnsentResults();
				        	Debug("Disconnect", "Done Processing unsent results: "+ isProcessed);
				        	
				        	// Stop and Terminate are called on the jobProcessor class, not on the
				        	// _jobProcessor instance.
				        	jobProcessor.Stop();
				        	jobProcessor.Terminate();
				        	_jobProcessor = null;
						}	

						if( _pStatus != null)
							_pStatus.SetStatus(6);

						// Runs whenever _Running was true, even if the processor was already null.
						_brokerManager.Disconnect("User Abort");
	
						if( _pStatus != null) {
							_pStatus.SetConnectState(0);
							_pStatus.SetStatus(0);
							_pStatus.setConnectIntiated( false);
						}
					}				
			} else {
				 if (_jobProcessor != null) 
				 {
					 Log("Disconnect", "terminate jobProcessor");
					 System.out.println("before Terminate");
					 jobProcessor.Terminate();					
				 }
			}				
		}
		catch(Exception e) 
		{
			Log("Disconnect", "Error Disconnecting..." + e);
		}
		
		System.out.println("before leaving disconnect");
		Log("Disconnect", "Log Leaving method with current job size of: " + _CurrentJobs.size());
		Debug("Disconnect", "Leaving method with current job size of: " + _CurrentJobs.size());
	}


	/**
	 * Any later run tick sees _terminateInProgress, cancels the main timer and returns. The caller
	 * is blocked until the Disconnector finishes or 120 seconds pass.
	 */
	public void terminate() {
		
		s_logger.info("terminate Entering");
		
		_Reconnect = false;
		_terminateInProgress = true;
	
		if (_DisconnectTimer != null) {
			_DisconnectTimer.cancel();
			_DisconnectTimer = null;
		}
	 	_DisconnectTimer = new Timer( true);
		Disconnector disconnector = new Disconnector();
		// disconnect itself cancels _DisconnectTimer, so this repeating task runs only once.
		_DisconnectTimer.schedule(disconnector , (new Date()), 1000); 
	
		disconnector.waitforMe();
		 s_logger.info("terminate Leaving");
	}

	public void SetDefaultWS(String ws) {
		_DefaultWS = ws;
	}

	public void SetBinName(String binName) {
		_BinName = binName;
	}
	public void SetProjectName(String projectName) {
		_ProjectName = projectName;
	}
	public void SetBinNameOfDay(boolean binNameOfDay) {
		_BinNameOfDay=binNameOfDay;
	}

	public void SetUnityName(String unityName) {
		_UnityName= unityName;
	}


	//================================================================
	//
	// Maximum simultaneous jobs is only set at the beginning of processing
	// of pollManager. To allow user to specify a smaller number of jobs to
	// run, this routine will change the maximum allowed on the fly
	//
	//================================================================
	public void SetMaxJobs(int maxjobs) 
	{
		// Only ever lowers the limit. If it is 4, passing 2 sets it to 2; a later 3 leaves it at 2
		// and only logs.
		_userSpecifiedMaxJobs =  maxjobs;
		if (_maxJobsAtOnce >= _userSpecifiedMaxJobs)
			_maxJobsAtOnce = _userSpecifiedMaxJobs;
		else
			Debug("SetMaxJobs", "User specified " + _userSpecifiedMaxJobs + " jobs. Max jobs set to " + _maxJobsAtOnce);
	}


	public void SetStatusTimer(int secs) 
	{
		// Negative values are clamped to 0.
		if (secs < 0) {
			_StatusTimer = 0;
		} else {
			_StatusTimer = secs;
		}
	}
	
	private boolean IsReconnectableError(DMSResult r) {
		// Returns true for every result, so every broker error is handled as a lost connection.
		return true;
	}

	boolean _dbglastActionDid = false;
	/**
	 * Logs each held job's ID and name, then the processor's own state. Any Throwable is
	 * swallowed.
	 */
	private void printDebugInformation()
	{
		try
		{
			s_logger.info("Number of jobs in pollManager= "+_CurrentJobs.size());
			Iterator<JOB> li = _CurrentJobs.iterator();
			while(li.hasNext())	{
				JOB job = li.next();
				if (job != null)	{
					String id = job.GetJobID().toString();
					String name ="";
					if (job.GetJobInfo() != null)
						name = job.GetJobInfo().iName;
					s_logger.info("ID="+id +", jobname=" + name);
				}
			}
			_jobProcessor.printDebugInformation();		
		}
		catch(Throwable e) {}
		
		
	}
	
	//================================================================
	// MAIN LOOP (RUNs AS  A THREAD) FOR TIMER CALLBACK
	//================================================================
	public synchronized void run() 
	{
		try
		{
						
			// After terminate, the tick cancels the timer and never touches the broker.
			if (_terminateInProgress){
				if( _Timer != null) {
					System.out.println("cancelling Timer");
					_Timer.cancel();
					_Timer = null;
				}
				s_logger.info("shutdown in progress");
				
				return;
			}
			
			_TimeElapsed += 1000;
			if (_dbglastActionDid)
				Debug("PM Thread", _CurrentJobs.size() + " Current jobs out of " + _maxJobsAtOnce +" max, jobprocessor has " + _jobProcessor.getUsedNumberOfRunners() + " jobs");			
			_dbglastActionDid = false;
			
			// not connected: reload settings and try to reconnect
			if( !_Running) 
			{
				// Settings are reread before each reconnect attempt.
				iniFileReader.GetSettings();							
				FixConnection();
				return;
			}
			
			_TimerCount++;
			
			// Cancel notices are handled before the free-slot check, so a cancelled job frees its
			// slot within the same tick.
			if(true == bNotifiedCancelJob) 
			{// handle cancel job.
				HandleMessageList( _brokerManager.CheckForMessageList() );
				bNotifiedCancelJob = false;
			}
			
			// Runs every connected tick, before any new job is considered.
			ProcessUnsentResults();

			if (_CurrentJobs.size() < _maxJobsAtOnce)
			{						
				SetProcessingStatus();
	
				try 
				{
					// Waits 500 ms when jobs are already held, still holding the monitor.
					if (_CurrentJobs.size() > 0) Thread.sleep(500);	
				} 
				catch (Exception e) {}
	
				//==============================================
				//
				//		CHECK PERIODICALLY FOR NEW JOB  
				//
				//==============================================
				if( true == bNotifiedNewJob || _TimerCount % kPoll4JobsTime == 0) 
				{
					long NewJobTimingStart = System.currentTimeMillis();					
					bNotifiedNewJob = false;
					_dbglastActionDid = true;
					
					// Asks the broker for at most one job ID.
					Vector<JobID> v = _brokerManager.ListJobs(1);
					
					if( v != null && v.size() != 0) // If there are any jobs...then get them..
					{
						Log("PM Thread", "ListJobs returned " + v.size() + " jobs (1st ID = " + v.elementAt(0).toString() + ")");
						// only get the first one !
						JOB newJob = new JOB(v.firstElement(), new JobInfo(), new JobParameterList());
						if( newJob == null) 
						{
							
							DMSResult d = _brokerManager.CheckStatus(); 
							s_logger.severe("PM Thread GetJob-Error-" + d.toString());
							_pStatus.SetStatus(10,d.toString());
						} 
						else 
						{ 
							// No job is accepted while an unsent result is pending. If AcceptJob
							// returns false, the else branch reports broker errors other than
							// errNone and errNoJobs.
							if (_PersistentResult == null && _PersistentJob == null &&_brokerManager.AcceptJob(newJob))
							{
								newJob.GetJobParams();
								
								_CurrentJobs.addElement(newJob);
								Debug("PM Thread", "Adding "+newJob.GetJobID().toString() +" with total job size of "+ _CurrentJobs.size());
								_ProcessingJobs = true;
								SetProcessingStatus();

								// Begin the	JOB //							
								Date date = new Date();
								Log("PM Thread", date.toString() + "Start Job " + newJob.GetJobID().toString());
																
								// RunJob may finish the job immediately. A "Processing" result is
								// left to CheckRunningJobs, 100 percent is reported here, and
								// anything else counts as a failure.
								ProviderJOBresults jpResults = _jobProcessor.RunJob(newJob);
								if (!_ProcessingJobs)
								{
									  //dont process this job.
									  jobProcessor.Stop();
									  return;
								}
																
								Debug("PollManager","After Run Job");
								if (jpResults != null ) 
								{
									if (jpResults.GetStatus().equals("Processing"))
									{
										Debug("PollManager","Processing");
									}
									else if (jpResults.GetPerCentDone() == 100) 
									{
										Debug("PollManager","Complete");																			
										// A finished job gets a single "Result" parameter of type
										// kMobID. Its value is the "mob" job parameter's value, or
										// "" when that parameter is absent.
										jpResults.SetJobID(newJob.GetJobID().toString());
										
										_brokerManager.SubmitStatus(jpResults);
										
										JobError je = new JobError("");
										
										newJob.GetJobInfo().setJobError(je);
										newJob.GetJobInfo().setCompleteTime(new Date());
										newJob.SetJobResults(new JobParameterList( newJob.GetJobID()));										
										
										try {
											// Stored before SubmitResults, so a failed or throwing
											// submission is resent by ProcessUnsentResults, and no
											// new job is taken until then.
											_PersistentResult = jpResults;
											_PersistentJob = newJob;
											JobParameterList parentParams = newJob.GetJobParams();
											Parameter transferParam = parentParams.GetParameter("mob");
											String sMobID = "";
											if (transferParam != null)
											{
												sMobID = transferParam.getValue();											
												Log("PM Thread", "Start Job Its a Master Clip and source mobid is" + sMobID); 
											}
											Parameter p = new Parameter();
											p.setName("Result");		
											p.setType(ParameterType.kMobID );
											p.setValue(sMobID);																	
											
											newJob.GetJobResults().addElement(p); 
											
											boolean submitSucceeded = _brokerManager.SubmitResults(newJob);
											if (submitSucceeded) {
												// The job just appended is always the last element,
												// so it is removed by the last index.
												int jobIndex = _CurrentJobs.size() - 1;
												JOB jobToRemove = _CurrentJobs.elementAt(jobIndex);
												Debug("Run", "Removing Job " + jobToRemove.GetJobID().toString() +" out of "+_CurrentJobs.size());
												removeJob(jobIndex);
												Debug("Run", _CurrentJobs.size() + " jobs left");
												_PersistentResult = null;
												_PersistentJob = null;
											}
											
										}
										catch(Exception ex) {
											s_logger.log( Level.SEVERE, "pollManager timer thread got Exception",ex);												
											ex.printStackTrace();
											 CheckBrokerStatus();
										}										
									} 
									else 
									{
										Debug("PollManager","Job failed");
										// SendResults sets _PersistentJob and clears both fields
										// once submission succeeds.
										_PersistentResult = jpResults;
										SendResults(_CurrentJobs.size() - 1,jpResults.GetResult(), new JobError(jpResults.GetError()), null, null);
									}
								}
							} 
							else 
							{
								DMSResult r = _brokerManager.CheckStatus();
								if (!r.equals(DMSResult.errNone) && !r.equals(DMSResult.errNoJobs))
								{							
									_pStatus.SetStatus(10,r.toString());
								}
							}		
							bNotifiedNewJob = true;
						}
					}
					long NewJobTimingEnd = System.currentTimeMillis();
					s_logger.info("Timing: ListJobs from " + _providerName + " took " + (NewJobTimingEnd - NewJobTimingStart) + " msec");
				} // if( true == bNotifiedNewJob || _TimerCount % kPoll4JobsTime == 0)
			} // if (_CurrentJobs.size() < _maxJobsAtOnce)
			// if there was a problem with broker stop and try to reconnect.
			if (!CheckBrokerStatus()) 
				return;
				
			//================================
			// check current running jobs ...
			//================================
			if (_TimerCount % submitStatusInterval == 0)
			{
				CheckRunningJobs();
			}
		}
		catch(Exception ex) 
		{
			s_logger.log(Level.SEVERE, "pollManager timer thread got Exception", ex);
			ex.printStackTrace();
			 // A failure anywhere in the tick still gives the broker check a chance to mark the
			 // connection as down.
			 CheckBrokerStatus();
		}
		
	}


	/**
	 * Sets the URLs FixConnection retries; a later connect call overwrites them.
	 */
	public void setBroker(String _url, String url2, String url3) 
	{
		this._url = _url;
		this._url2 = url2;
		this._url3 = url3;
	}


	public void setProvider(String _providerName) {
		this._providerName = _providerName;
	}


	
	public void setIniFileReader(IProviderIniFileReader r) { iniFileReader = r;	}

	// says if still running or if there was a problem with broker and we fell out of run(). 
	private boolean CheckBrokerStatus() 
	{				
		DMSResult r = _brokerManager.CheckStatus();
		if (r.equals(DMSResult.errNone) == false && r.equals(DMSResult.errNoJobs) == false && r.equals(DMSResult.errJobNotProcessing) == false) 
		{
					   _dbglastActionDid = true;
					   boolean disconnect = IsReconnectableError(r);
					   errorSet(disconnect, true, r.toString(), "\n  Error From Broker. Please Correct Problem!");
					   return false;
		}
		return true;	
	
	}
	
	public void HandleMessageList(ArrayList<MessageInfo> messageList)
	{
		Iterator<MessageInfo> li = messageList.iterator();
		
		while(li.hasNext()) 
		{
			MessageInfo message = li.next();
			HandleMessage(message);
		}				
	}
	
	/**
	 * Runs from run under the monitor. A CANCEL_JOB body is compared with each held job ID,
	 * starting from the last. A match is aborted and removed with cancel true, which calls
	 * AbortJob again inside removeJob. With no match, a result with state 6 is submitted for that
	 * ID and any error is ignored. Other message types are only logged, and exceptions are logged.
	 */
	public void HandleMessage(MessageInfo message)
	{
		try 
		{
			if(message != null) 
			{
				MessageType msgType = message.getType();
				String msgBody = message.getBody();				

				Log("HandleMessage", "Processing a message:");
	
				Log("HandleMessage", "-----------------------------------------------------");
				Log("HandleMessage", "       ID: " + message.getID().toString());
				Log("HandleMessage", "     Type: " + msgType.toString());
				Log("HandleMessage", "     From: " + message.getFrom().toString());
				Log("HandleMessage", "       To: " + message.getTo().toString());
				Log("HandleMessage", "-----------------------------------------------------");
				Log("HandleMessage", "     Body: " + msgBody + "###");
				Log("HandleMessage", "-----------------------------------------------------");
		
				if( msgType.equals(MessageType.CANCEL_JOB)) 		
				{ // Check each Running Job to see if matches one being canceled
	
					int nSize = _CurrentJobs.size();
					boolean found = false;
	
					for( int jobIndex=nSize -1;jobIndex>=0;jobIndex--) 
					{
						JOB jb = _CurrentJobs.elementAt( jobIndex);
	
						Log("HandleMessage", "Looping jobIndex=" + jobIndex + ",id=" + jb.GetJobID().toString());
	
						if( jb.GetJobID().toString().equals( msgBody)) { // If Found it...
	
							Log("HandleMessage", "Found Job, jobIndex=" + jobIndex);
							
							found = true;
							
							_pStatus.SetStatus(20, jb.GetJobID().toString());						
							
							Log("HandleMessage", "Before Aborting job");
							_jobProcessor.AbortJob( jb.GetJobID());
							
													
							Date date = new Date();
							Log("HandleMessage", date.toString() + "\n  Job " + jb.GetJobID() + " Aborted");
	
							JobError je = new JobError("");
							jb.GetJobInfo().setJobError(je);														
	
							Log("HandleMessage", date.toString() + " - Job " + jb.GetJobID() + " Aborted");
	
							Debug("HandleMessage", "Removing Job " + jb.GetJobID().toString() +" out of "+_CurrentJobs.size());
							
							removeJob(jobIndex, true);
							
							Debug("HandleMessage", _CurrentJobs.size() + " jobs left");															
							break;	// Quit loop, already canceled
						}						
					}
	
					if(!found) 
					{
	
						Log("HandleMessage", "NOT FOUND, do not submit result");
	
						JobID jid = new JobID(msgBody);
	
						JobInfo jinfo = new JobInfo();
	
						jinfo.setID(jid);
	
						jinfo.setState(6);
	
						JOB job = new JOB(jid);
						
						job.SetJobInfo(jinfo);
						
						job.SetJobResults(new JobParameterList(job.GetJobID()));
	
						_brokerManager.SubmitResultsIgnoreError(job);
					}	
	
					return;
				}
	        	
					Log("HandleMessage", "Message Received from: " + message.getFrom().toString());
					Log("HandleMessage", "  " + message.getBody() );				
			} //if(message != null) 
		} catch (Exception ex) {
			s_logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
	} // HandleMessage

	/**
	 * Turns seconds into hh:mm:ss with zero padding. For 3725: hr 1 leaves 125, min 2 leaves 5,
	 * giving "01:02:05". Hours of 100 or more are not padded, so 360000 gives "100:00:00".
	 */
	private String makeTimeStr(long time) 
	{

		long t = time;

		long hr = t / 3600;

		t -= hr * 3600;

		long min = t / 60;

		t -= min * 60;

		String s = "00:";

		if (hr != 0) {

			if (hr < 10) {

				s = "0" + hr + ":";

			} else {

				s = ""  + hr + ":";

			}

		}

		if (min != 0) {

			if (min < 10) {

				s = s.concat("0" + min + ":");

			} else {

				s = s.concat(""  + min + ":");

			}

		} else {

			s = s.concat("00:");

		}

		if (t != 0) {

			if (t < 10) {

				s = s.concat("0" + t);

			} else {

				s = s.concat(""  + t);

			}

		} else {

			s = s.concat("00");

		}

		return s;

	}
	
	/**
	 * With disconnect true, it clears _Running and the connect state, and sets _Reconnect to
	 * setReconnect only when reconnecting is allowed. Passing false, as FixConnection does after a
	 * ProviderException, clears a pending reconnect. logString is only checked for null; the log
	 * line uses statusString.
	 */
	private void errorSet(boolean disconnect, boolean setReconnect, String statusString, String logString)
	{
		if (disconnect) 
		{
			_Running 		= false;		// no longer running
			_pStatus.SetConnectState(0);			
			if (_ReconnectAllowed)
					_Reconnect 		= setReconnect;   // True when there was a connection problem
		}
		if( statusString != null)
			_pStatus.SetStatus(7,statusString);

		if( logString != null) {
			s_logger.severe("Connection Failed, Error "+ statusString+"\n  Error From Broker\n  Please Correct Problem!");
		}
	}
	
	
	/**
	 * Returns false for a negative index or one past the end. It builds a fresh result list with a
	 * copy of the error and its severity. The value is the processor's GetResult, or resultValue
	 * when that is null. The job's own "Result" parameter is reused if it has one; otherwise a new
	 * kString parameter is made. p1 and p2 are appended if non-null. Exceptions make it return
	 * false.
	 */
	private boolean SendResults(int jobIndex, String resultValue, JobError je, Parameter p1, Parameter p2) 
	{
		
		try			
		{											
			Debug("SendResults", "Entering ");
			if (jobIndex < 0)
			{
				Debug("SendResults", "Cannot have negative index for a vector container: " +jobIndex);
				return false;
			}
				
			JOB job				= null;					
			int jobSize = _CurrentJobs.size();
			int validIndex = jobSize - 1;			
			if (validIndex < jobIndex)
			{
				return false;
			}	
		
			if (jobSize <= 0)
			{
				_ProcessingJobs = false;				
				return true;
			}
			job	= _CurrentJobs.elementAt(jobIndex);	

			Debug("SendResults", "Job size " +_CurrentJobs.size()+" with job "+ job.GetJobID().toString() +" with index of "+jobIndex);		
			JobError jer = new JobError(je.toString());	
			jer.setSeverity(je.getSeverity());

			Debug("SendResults", "setting job results with id = " +job.GetJobID().toString());
			job.SetJobResults(new JobParameterList( job.GetJobID()));					
			job.GetJobInfo().setJobError(jer);
			Debug("SendResults", "Get Job parameters with id = " +job.GetJobID().toString());
			JobParameterList list = job.GetJobParams(); 											
											
					
			String sResult = _jobProcessor.GetResult(job.GetJobID());
		
			if( sResult == null && resultValue != null)
				sResult = resultValue;
			
			s_logger.info("SendResults "+ job.GetJobID()+"    result = " + sResult);
			
			Parameter p = list.GetParameter("Result");
			if( p == null) {
				p = new Parameter();
				p.setName("Result");		
				p.setType(ParameterType.kString );
			}								
			p.setValue(sResult);										
														
			job.GetJobResults().addElement(p); // Always Add From Job Processor
												
			if( p1 != null)
				job.GetJobResults().addElement(p1);

			if( p2 != null)
				job.GetJobResults().addElement(p2);

			job.GetJobInfo().setCompleteTime(new Date());
			
			String error = je.toString();

			// A "User Abort" error also sends a 0 percent status before the results.
			if(error != null && error.equals("User Abort")) {

				Debug("SendResults", "Abort error for: " + job.GetJobID().toString() +" out of "+_CurrentJobs.size()+" with index of "+jobIndex);
				ProviderJOBresults jpResults = new ProviderJOBresults();
				jpResults.SetPerCentDone(0);
				Debug("SendResults", "Abort error. Setting percentDone to 0 for " + job.GetJobID().toString());
				jpResults.SetJobID(job.GetJobID().toString());				
				Debug("SendResults", "Submitting status results to jobManager for: " + job.GetJobID().toString() + " with a current status of " + jpResults.GetStatus());
				
				_brokerManager.SubmitStatus(jpResults);
			}		
			
			
			
			// Stored before submitting, so a failed submission is resent by ProcessUnsentResults
			// on the next tick.
			_PersistentJob = job; 
			Debug("SendResults", "Submitting job results to jobManager for: "+job.GetJobID().toString());			
			boolean submittedOk;
			
			long SubmitResultsStart = System.currentTimeMillis();
			
			submittedOk = _brokerManager.SubmitResults(job); 

			long SubmitResultsStop = System.currentTimeMillis();
			s_logger.info("Timing: SubmitResults " + (SubmitResultsStop - SubmitResultsStart) + " msec");
			
			if (submittedOk)
			{
				// The index is checked again before removal, because the list size may have
				// changed since the start.
				if(_CurrentJobs.size() - 1 < jobIndex)
				{
					return false;
				}
				removeJob(jobIndex);
				
				_PersistentResult = null;
				_PersistentJob = null;
			}	
			
			Debug("SendResults", "leaving with job size of " + _CurrentJobs.size());								
			return submittedOk;	
		}
		catch (Exception e)
		{
			 Debug("SendResults", "Exception: " + e);
			 Debug("SendResults", "Stack: " + e.getStackTrace()[0]);
			 return false;
		}
		
	}
		
	
	/**
	 * Shows a dialog only when asked, then ends the JVM with exit status 0.
	 */
	private void SecurityExit(boolean showDialog)
	{
		if (showDialog == true)
		{
			AvOptionPane.showMessageDialog(		null,"Could not find valid ProEncode Provider Dongle",
														0);
		}
		System.exit(0);
	}
	
	
	/**
	 * Blocks for 30 seconds; when called from run, this also holds the monitor.
	 */
	private void FixConnectionTimeout()
	{
	    try
		{
		    int t = 30;
		    s_logger.info("Retrying connection in " + t + " seconds");
		    Thread.sleep(t*1000);
		}
		catch(Exception e) 
		{
			s_logger.log( Level.INFO,"Failed to sleep",e);
		}		
		
	}
	/**
	 * Creates a manager without a proxy if none exists yet; otherwise reconnects the existing one
	 * to url. _Running is set true at once and then decided by CheckStatus. On success it
	 * re-registers the callback and clears _Reconnect. On failure errorSet is not called, so
	 * _Reconnect stays true and the next tick tries again.
	 */
	private boolean fixConnectionToSpecificBroker(String url) throws ProviderException
	{
		s_logger.info( "fixConnectionToSpecificBroker(" + url + ")");
		
		Date date = new Date();

		if (_brokerManager == null) 
		{
			_brokerManager = new jobManager(url, _settings);
			jobManager.setLogger(_logger);
		}
		else 
		{
			long reconnectStart = System.currentTimeMillis();
			s_logger.info( "ReConnect(" + url + ")");			
			_brokerManager.ReConnect( url);
			s_logger.info("FixConnection ReConnect took " + (System.currentTimeMillis() - reconnectStart) + "mS"); 
		
		}

		_Running = true;	// Now Back in running state.
		
		DMSResult d = _brokerManager.CheckStatus(); 

		if(d.equals(DMSResult.errNone))
		{	
			_Running = true;	// Now Back in running state.
			_connectedURL = url;
			_pStatus.SetConnectState(2);					
			s_logger.info("FixConnection " + date.toString() + "Connection Re-Established");
			System.err.println( date.toString() + "Connection Re-Established");
			s_logger.info("re-register notification");
			
			// register with the new broker proxy.
			SetBrokerProxy( _brokerManager.GetProxy());
			
			SetProcessingStatus();

			_Reconnect = false;
			
			return true;
        }
		else
		{
			_Running	 = false;		// Can't do anything...  DIS-CONNECTED
			_connectedURL = null;
			s_logger.info("FixConnection, --Connection NOT Established--" + d.toString());
			_pStatus.SetStatus(7, d.toString());
			System.err.println("Connecting to " + url + " Failed because " + d.toString() + ", please check .ini file for hostname and broker is running");
			return false;
		}
	}
	

	/**
	 * Each retry counts an attempt, waits 30 seconds, then tries _url, then _url2, then _url3,
	 * stopping at the first success. When no reconnect is pending and reconnecting is disallowed,
	 * the whole process exits.
	 */
	private void FixConnection() 
	{
		s_logger.info("FixConnection(" + _url + ",url2=" + _url2+ ",url3=" + _url3 + ")");
		
		if( _Reconnect) // CONNECTION FAILED....	
		{	
			//==============================================
			// TRY TO RECONNECT		
			//==============================================
			reconnectRetryCount ++;
				
			FixConnectionTimeout();
			try {
                
				if (!fixConnectionToSpecificBroker(_url))
				{
				  if (!fixConnectionToSpecificBroker(_url2))
				  {
					  fixConnectionToSpecificBroker(_url3);
				  }
				}				
			} catch (ProviderException pe) {
				errorSet(true, false, pe.getError()+"\nNo Connection!", "\n  Attempted Re-Connect Failed");		
			}
			if( _Running == true) {
				reconnectRetryCount = 0;
			}	
			
		}
		else
		{
			if (!_ReconnectAllowed)
			{
				s_logger.severe("Failed to connect to broker and reconnect is not allowed");
				System.exit(0);
			}
		}	
   }
	
	
	/**
	 * Walks held jobs from the last index down, so removals inside SendResults never shift an
	 * index still to be visited. A "Processing" or "Post-Processing" job only forwards status when
	 * its percent has changed. Any other status counts as finished and is submitted at 100
	 * percent, then its results follow. Nothing is checked once _Timer is null. Exceptions are
	 * rethrown.
	 */
	private void CheckRunningJobs() throws Exception
	{
		try
		{
			//================================
			// Still Running the JOB...
			//================================
			if ((_ProcessingJobs) && (_CurrentJobs.size() > 0)&& _Timer != null)
			{				
				_dbglastActionDid = true;
	
				ProviderJOBresults jpResults;
				MessageInfo message = null;
				long CheckRunningJobsStart = System.currentTimeMillis();
				
				int nSize = _CurrentJobs.size();
				int jobIndex = nSize -1;
				while (jobIndex >= 0) 
				{																								
					Debug("CheckRunningJobs", "Submitting results for current job size of: " + _CurrentJobs.size() +" with index of "+jobIndex);
					JOB jb = _CurrentJobs.elementAt(jobIndex);
					
					if( _jobProcessor == null) 
					{
						throw new Exception("jobProcessor is not initialized");
					}
				
					// Get JOB Status
					jpResults = _jobProcessor.GetJobStatus( jb.GetJobID());
					s_logger.info("jpResults.GetStatus()="+jpResults.GetStatus());
					boolean bCompleted = true;
					
					// For example, a status of "Done" reaches the completed branch with an empty
					// error. "Error" with "Unexpected Job Abort" is sent as "User Abort", and any
					// other "Error" sends the processor's error text.
					if( jpResults.GetStatus().equals("Processing") ||
						jpResults.GetStatus().equals("Post-Processing")) 
					{
						if (jpResults.isPercentDoneUpdated())
						{
							jpResults.SetJobID( jb.GetJobID().toString());
							_brokerManager.SubmitStatus(jpResults);
						}
						bCompleted = false;														
					}

					if (bCompleted) 
					{
						jpResults.SetPerCentDone(100);
						jpResults.SetJobID(jb.GetJobID().toString());
									   
						_brokerManager.SubmitStatus(jpResults);										

					    Log("CheckRunningJobs", "jobstatus = " + jpResults.GetStatus());

						_pStatus.SetStatus(4); 		
								
						jb.SetJobResults(new JobParameterList(jb.GetJobID()));// Created Combined Results							

						Parameter p = null;

						Parameter p2 = null;
					
						JobError je = new JobError("");					
						
						if (jpResults.GetStatus().equals("Error"))
						{
							if (jpResults.GetError().equals("Unexpected Job Abort") == true)
                    		{
                    		    je = new JobError("User Abort");
                    		}
                    		else
                    		{                            		    
								je = new JobError(jpResults.GetError());
                    		}					
						}
						
						_PersistentResult = jpResults;
						boolean bResult = SendResults(jobIndex, jpResults.GetResult(), je, p, p2);
							
						if (bResult == false)
						{
								// A failed send records status code 11 with the broker's status,
								// then checks the broker, which may mark the connection as down.
								_pStatus.SetStatus(11, 
												_brokerManager.CheckStatus().toString());
								CheckBrokerStatus();													
						}
						
					}
					 jobIndex--;
					
				}
													
				long CheckRunningJobsStop = System.currentTimeMillis();
				s_logger.fine("Timing: CheckRunningJobs " + (CheckRunningJobsStop - CheckRunningJobsStart) + " msec");
			}
		}
		catch( Exception ex) 
		{
			throw ex;
		}
	}
	/**
	 * Acts only when both persistent fields are set. It resends the status and results, removes
	 * the matching held job by ID whatever the submission returned, and clears both fields. Each
	 * pending result is therefore resent from here once at most. It returns the submission result,
	 * true when nothing was pending, or false if an exception came before the submission returned.
	 */
	private boolean ProcessUnsentResults()
	{	
				
		boolean r = false;
		try
		{
			if (_PersistentResult != null && _PersistentJob != null)
			{
				s_logger.info("ProcessUnsentResults _ProcessingJobs or _PersistentResult is not null");
				
					// resend status....
					 _brokerManager.SubmitStatus(_PersistentResult);
					
					s_logger.info("_brokerManager.SubmitStatus, " + _PersistentResult);
				
					r = _brokerManager.SubmitResults(_PersistentJob);
					s_logger.info("_brokerManager.SubmitResults, " + _PersistentJob + ",r="+r);
				
				for(int jobIndex = _CurrentJobs.size() - 1; jobIndex >= 0; jobIndex--)
				{		
					JOB job = _CurrentJobs.elementAt(jobIndex);
					if (_PersistentJob.GetJobID().equals(job.GetJobID()))
					{
						s_logger.severe("ProcessUnsentResults Removing Job " + job.GetJobID().toString() +" out of "+_CurrentJobs.size());
						removeJob(jobIndex);
						break;
					}
				}
				
				
				if (_CurrentJobs.size() <= 0)
				{
					_ProcessingJobs = false;
				}
				
				{
					_PersistentResult = null;
					_PersistentJob = null;
				
				}
			}
			else r = true;
		}
		catch(Exception ex) {
			return r;
		}
		return r;
		
	}	
	
	private void Debug(String routine, String msg) {
		// Level 3 is used for debug lines and level 1 for Log. Both methods do nothing without a
		// logger.
		if( _logger != null)
		_logger.Log( msg, 3, "pollManager", routine);
	}

	private void Log(String routine, String msg) {
		if( _logger != null)
			_logger.Log( msg, 1, "pollManager", routine);

	}	

	//================================
	//Implement Notifiable interface
	//================================
	public void notify(int reason) 
	{
		System.out.println("pollManager::notify");
		synchronized(this) 
		{

			StringBuffer s = new StringBuffer("Received Notification : ");
			switch(reason)
			
			{
				case 1: 
					s.append(" :NewJob");
					bNotifiedNewJob		= true;				
					break;
				
				case 2:
					s.append(" :Job Cancelled");
					bNotifiedCancelJob		= true;
					break;

				case 3:
					s.append(" :Job Restarted/Requeed");
					bNotifiedNewJob = true;
					break;
					
				default:
					s.append("Default Notify Reason");
					break;
			}
			Log("Pollmanager notify ", s.toString());
		}
	}
	
	/**
	 * Runs disconnect on the disconnect timer's thread, then wakes the thread blocked in
	 * terminate.
	 */
	class Disconnector extends TimerTask
	{
		public void run() 
		{
			Log("Disconnector", "Entering");
			System.out.println("before disconnect");
			disconnect();
			System.out.println("after disconnect");
			notifyMe();
			Log("Disconnector", "Leaving");
		}

		
		/**
		 * Set under the Disconnector's monitor, so a notifyMe that comes before waitforMe is not
		 * lost.
		 */
		private boolean done = false;

		public synchronized void notifyMe() {
			done = true;
			this.notify();
		}
		
		public synchronized void waitforMe() {
			try {
				// Waits 120000 ms, two minutes, at most. An interrupt or an early wake-up also
				// returns.
				if (!done)
					this.wait(120000);
			}
			catch(InterruptedException e) {
			}
					
		}
	}	

	/**
	 * Ignores its argument; _bAllowMultipleInstances is left unchanged.
	 */
	public void setAllowMulitipleInstances(boolean bAllow) {

	}
	/**
	 * Every status call on this class is a no-op.
	 */
	class NullProviderStatus implements IProviderStatus
	{
		public void SetConnectState(int state) {}

		public void SetStatus(int status) {}

		public void SetStatus(int status, String auxStatus) {}

		@Override
		public void setConnectIntiated(boolean b) {}

		@Override
		public void SetConnected(boolean b) {}
		
	}
	
	private String GetEngineHostNameFromURL(String URL)
	{
		String engineHostName = "";
		String prefix = "http://";
		int start = URL.indexOf(prefix);
		if (start > -1)
			start += prefix.length();
		int end = URL.indexOf(":", start);
		if ((-1 < start) && (-1 < end) && (start < end))
		{
			engineHostName = URL.substring(start, end);
		}
		return engineHostName;
	}

	/**
	 * Empty when no broker is connected, because _connectedURL is null then.
	 */
	public String getEngineHostname()
	{
		String engineHostName = "";
		if (null != _connectedURL)
		{
			engineHostName = GetEngineHostNameFromURL(_connectedURL);
		}
		s_logger.log( Level.INFO,"Engine Host Name = " + engineHostName);
		return engineHostName;
	}	
}
