package com.dratetro.dms.providerlib;

import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.MMCredentials;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.utils.provider.JOB;
import com.dratetro.utils.provider.ProviderException;
import com.dratetro.utils.provider.ProviderJOBresults;

import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

/**
 * Wraps one IDMSProviderEngine and tracks its job through the status string in m_jobResults.
 * "Idle" means no job, and GetStatus and GetResults throw while it holds. "Processing", "Warning"
 * and "Error" all still allow polling.
 */
public class GenericEngine implements java.awt.event.ActionListener,IEngine
{
	// This is the template that you specialize for your title
	
	private IDMSProviderEngine m_Engine = null;
	private static boolean didDLL = false;
	/**
	 * Static, so it is shared by every instance. Each constructor takes the next value as its
	 * index, and SetGlobalIndexCount changes where later instances start.
	 */
	private static int globalIndexCount = 0;
	private ProviderJOBresults m_jobResults = new ProviderJOBresults();
	private boolean _jobRunning;
	protected JOB _myJob = null;
	private int _myIndex;
	private String _Result;
	/**
	 * Static, so each new instance replaces the logger used by every instance and by the static
	 * Log helpers.
	 */
	private static LoggerInterface _logger = null;
	private final static Logger s_logger = Logger.getLogger(GenericEngine.class
			.getPackage().getName());
	private Properties m_paramProperties = new Properties();
	private Timer _Timer; //for sending out status events
	
	//Thes are parameters specific to the hardware
	private String _config="";
	private String _dongleKey="";
	private String _name="";

	public static final String NoError = ""; // No errors for now.
	
	protected static final String ServiceTimeout = "ServiceTimeout";
	protected static final String ServiceTimeoutAction = "ServiceTimeoutAction";
	static final String ServiceTimeoutActionError = "Error";
	static final String ServiceTimeoutActionWarning = "Warning";
	
	// lower bound for a ServiceTimeout given in minutes,
	// protects against a configured value that is too small.
	static final int SERVICE_TIMEOUT_THRESHOLD = 3;  //minutes, 3 minutes
	
	/**
	 * In seconds. 0 disables the no-progress check, because checkServiceTimeout then always
	 * returns "Processing".
	 */
	protected int serviceTimeout = 0;  //seconds
	protected Date lastProgressTime = null;
	/**
	 * -1 never equals a real percentage, so the first poll after a start always counts as
	 * progress.
	 */
	protected int lastProgressPercent = -1;
	protected String serviceTimeoutAction=null;
	
//	override if you need to pass any specific parameters to the engine
	public void setParam(String name, String value)
	{
		
	}
	
	public void setJobResults(ProviderJOBresults jobResults)
	{
		m_jobResults=jobResults;
	}
	
	public ProviderJOBresults getJobResults()
	{
		return m_jobResults;
	}
	
//	Override if any one time initialization needs to be done
	public boolean isReadyToConnect() throws ProviderException{
		Log("GenericEngine::isReadyToConnect", "There is no initialization to be completed");
		return true;
	}

	public GenericEngine (LoggerInterface log)
	{
		_logger=log;
		_myIndex = globalIndexCount++;
		// Non-repeating, but actionPerformed restarts it, so once started it fires about once a
		// second. The constructor does not start it.
		_Timer = new Timer(1000, this); // we'll get status every second or so
		_Timer.setRepeats(false);
		_Timer.setCoalesce(true);
		m_jobResults.SetStatus("Idle");		//Set the status to be idle in the constructor.
	} // GenericEngine

	public void SetPropertyFileName(String fname)
	{
		try (java.io.FileInputStream in = new java.io.FileInputStream(fname))
		{
			Log ( "GenericEngine::SetPropertyFileName", "Filename :" + fname);
			m_paramProperties.load( in);
		}
		catch(java.io.IOException e)
		{
			Log ( "GenericEngine::SetPropertyFileName", "Exception  :" + e.getMessage());
		}
	}


	public int GetIndex()
	{
		return _myIndex;
	}

	public JOB GetJob()
	{
		return _myJob;
	}
	
	// Must get called to assign an engine to the provider
	public void SetEngine(IDMSProviderEngine engine)
	{
		// Must be called before StartJob, GetStatus or GetResults, which use m_Engine without a
		// null check. InitAPI runs on every assignment.
		m_Engine = engine;
		m_Engine.InitAPI();
	} // SetEngine

	// Must get called to assign a job to the provider
	public void SetJob(JOB j)
	{
		_myJob = j;
	} // SetJob

	// If it is called then stop the engine.
	public void AbortJob()
	{
		// Acts only while _jobRunning is true. StartJob never sets it; only setJobRunning(true)
		// does.
		if (_jobRunning)
		{
			m_Engine.Stop();
			m_Engine.Delete();
			_jobRunning = false;
			m_jobResults.SetStatus("Idle");		//Set the status to be idle.
		}
	} // AbortJob

	//has to identify if this job was running here
	public boolean IsThisYourJob(String id)
	{
		if ((_jobRunning) && (id != null))
			if ( (_myJob!= null) && (id.equals(_myJob.GetJobID().toString())) )
				return true;
		return false;
	}

	/**
	 * Deletes the engine first, then reads its "Result" parameter. Both the complete and the
	 * warning paths use this order.
	 */
	protected String DeleteAndGetResult(IDMSProviderEngine engine){
		engine.Delete();
		return engine.GetParam("Result");
	}
	
	//get the job status.
	public ProviderJOBresults GetStatus() throws ProviderException
	{
		int err = 0;
		int percentage;
		int jobState;
		String error="";

		//If there is no engine created then the job is not running.
		String s1 = m_jobResults.GetStatus();
		s_logger.fine("GenericEngine::GetStatus(), m_jobResults.GetStatus()="+s1);

		// After a completed job the status returns to "Idle", so the next call throws instead of
		// polling a deleted engine.
		if (!s1.equals("Idle"))
		{
			percentage = m_Engine.GetPercentCompleted();

			//Assign the jobIndex
			m_jobResults.SetJobIndex(_myIndex);
			m_jobResults.SetJobID(_myJob.GetJobID().toString());
			m_jobResults.SetPerCentDone(percentage);
			m_jobResults.SetRemainingTime(0L);
			m_jobResults.SetState(m_Engine.GetState());
			String result = "";
			// A non-zero error code leaves the result from the previous poll in place.
			err = m_Engine.GetLastError();
			if ( err!= 0)
			{
				error = m_Engine.GetErrorString(err);
			}
			else
			{
				error = "";
				result = m_Engine.GetParam("Result");
				m_jobResults.SetResult(result);
			}

			

			jobState = m_jobResults.GetState();
			s_logger.fine("GenericEngine::GetStatus() " + _myJob.GetJobID().toString() + " STATUS: err: " 
					+ err			+ " : message: " + error  + "RET STATE: " +jobState);

			if (err == 0)
			{
				if (jobState!=-1)
				{
					m_jobResults.SetError("");
					// Codes as used here: 2 complete, -2 warning, -1 failure (the else branch).
					// Anything else is in progress.
					switch (jobState)
					{
						case 2:		//engine complete
							s_logger.info("GenericEngine::GetStatus() jobState is IDMSProviderEngine.JOB_COMPLETE");
							
							_Result = DeleteAndGetResult(m_Engine);
							m_jobResults.SetResult(_Result);
						
							m_jobResults.SetStatus("Idle");
							break;
						case -2:		//engine warning
							s_logger.info("GenericEngine::GetStatus() jobState is IDMSProviderEngine.ENGINE_WARNING");
							_Result = DeleteAndGetResult(m_Engine);
							m_jobResults.SetResult(_Result);
						
							m_jobResults.SetStatus("Warning");
							break;
						default:
							handleDefaultProgress(percentage, m_jobResults);
							break;		
					} //switch jobstate including percent done check
				}// jobState!=-1
				else
				{
					m_jobResults.SetStatus("Error");
					// err was 0 on this path, so the error is fetched again for the message.
					err = m_Engine.GetLastError();
					error = m_Engine.GetErrorString(err);
					m_Engine.Delete();
					Debug("GetStatus", "ERROR: err: " + err 
							+ " : message: " + error);
					m_jobResults.SetStatus("Error");
					m_jobResults.SetError(error);
					_jobRunning=false;
				}
			} //err==0
			else
			{
				//have an error in status delete the engine
				m_jobResults.SetStatus("Error");
				m_jobResults.SetError(error);
				_jobRunning=false;
				m_Engine.Delete();
			}
			return m_jobResults;
		}
		throw new ProviderException("Can't get the job status ","No Job Running");
	} // GetStatus

	/**
	 * A change in percentage resets the no-progress clock. An unchanged percentage checks whether
	 * the timeout has elapsed, for example 40% unchanged for more than serviceTimeout seconds.
	 */
	protected void handleDefaultProgress(int percentage,
			ProviderJOBresults jobResult) {
			if(lastProgressPercent != percentage)
			{
				lastProgressPercent = percentage;
				lastProgressTime = new Date();
				
				s_logger.info("increment lastProgressPercent="+lastProgressPercent+",lastProgressTime="+lastProgressTime);
						
				jobResult.SetStatus("Processing");
			}
			else
			{
				Date currentDate = new Date();
				
				String result=checkServiceTimeout(percentage, lastProgressTime, currentDate, serviceTimeout, serviceTimeoutAction);
				
				jobResult.SetStatus(result);
				
				DecimalFormat df = new DecimalFormat(); 
				df.setMaximumFractionDigits(2);
				// Seconds shown as minutes with at most two decimals: 180 gives "3", 90 gives
				// "1.5".
				String timeoutString=df.format(serviceTimeout/60f);
				
				handleDefaultProgressTimeout(result, jobResult, "ServiceTimeout expired, no progress for "+timeoutString+" minutes");
			}
	}

	/**
	 * The caller has already set the status to result. "Processing" does nothing here. "Error"
	 * deletes the engine and records msg as the error. "Warning" deletes the engine and records
	 * msg as the result. Both stop the job.
	 */
	protected void handleDefaultProgressTimeout(String result,
			ProviderJOBresults jobResult, String msg) {
		s_logger.info(msg);
		if(result.equals(ServiceTimeoutActionError))
		{
			if(m_Engine != null)
			{
				m_Engine.Delete();
			}
			jobResult.SetError(msg);
			_jobRunning=false;
		}
		else if(result.equals(ServiceTimeoutActionWarning))
		{
			//this is the same delete and getResult as for ENGINE_WARNING
			if(m_Engine != null)
			{
				_Result = DeleteAndGetResult(m_Engine);
			}
			_Result = msg;
			jobResult.SetResult(msg);
			_jobRunning=false;
		}
	}

	/**
	 * Elapsed time is truncated to whole seconds and must be strictly greater than timeout. With
	 * timeout 180, 180.9 s counts as 180 and has not expired. If action matches neither constant,
	 * the result stays "Processing".
	 */
	String checkServiceTimeout(int percentage, Date prevTime,
			Date currentDate, int timeout, String action)
	{
		String result = "Processing";
		if(timeout == 0)
		{
			return result;
		}
		s_logger.info("no increment in progress, timeout="+timeout+",lastProgressPercent="+percentage+",lastProgressTime="+prevTime+",currentDate="+currentDate);

		long duration=(currentDate.getTime() - prevTime.getTime());
		long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
		if(diffInSeconds > timeout)
		{
			//timeout expires
			s_logger.severe("ServiceTimeout expires, serviceTimeout="+timeout+",lastProgressTime="+prevTime+", currentDate="+currentDate+",lastProgressPercent="+percentage+"currentPercentage="+percentage);
			// The match is case-insensitive, but the returned strings are exact, so the equals()
			// checks in handleDefaultProgressTimeout match them.
			if (action.equalsIgnoreCase(ServiceTimeoutActionError)) {
				result = "Error";
			}
			else if(action.equalsIgnoreCase(ServiceTimeoutActionWarning)) {
				result = "Warning";
			}
	
		}
		return result;
	}

	//Get the results
	public Vector GetResults() throws ProviderException
	{
		Vector<String> v = new Vector<String>(2);
		if (!(m_jobResults.GetStatus().equals("Idle")))
		{
			try
			{
				String OutMetaFile = m_Engine.GetParam("MetadataOutPath");
				String OutMoniker = m_Engine.GetParam("OutMoniker");
				Debug("OutMoniker =", OutMoniker);
				v.addElement(OutMoniker);
				v.addElement(OutMetaFile);
			}
			catch (java.lang.Exception e)
			{
				Debug("Engine GetResults", "Exception in GetParam / checkin for Results: " + e.getMessage());
				throw new ProviderException("Can't get the results: " + e.getMessage());
			}
			return v;
		}
		throw new ProviderException("Can't get the results No Job Running");
	}

	//Check if the dongle exists here
	public boolean DongleCheck()
	{
		return true;
	}

	/**
	 * Converts the configured value to seconds. "5" gives 300. "1" and "-5" are raised to the
	 * 3-minute floor, giving 180. "90s" gives 90 with no floor. Null, empty or unparsable text
	 * gives 0, which disables the timeout.
	 */
	protected int readServiceTimeout(String timeout)
	{
		int t=0; //in seconds
		if(timeout!=null && timeout.length()>0 )
		{
			try
			{
				t= Integer.parseInt(timeout);
				//ServiceTimeout is in minutes in UI
				if(t<SERVICE_TIMEOUT_THRESHOLD)
				{
					t=SERVICE_TIMEOUT_THRESHOLD;
				}
				t=t*60;
			}
			catch(Exception e)
			{
				//also try to treat it as timeout in seconds
				if(timeout.endsWith("s"))
				{
					String timeoutInSeconds=timeout.substring(0, timeout.length()-1);
					try
					{
						t=Integer.parseInt(timeoutInSeconds);
					}	
					catch(Exception e2)
					{
						//somthing wrong in timeout text
						s_logger.log(Level.INFO, "failed to parse ServiceTimeout value in seconds, value="+timeoutInSeconds, e2);
					}
				}
				else
				{
					s_logger.log(Level.FINE, "failed to parse ServiceTimeout value in seconds, value="+timeout,
						e);
				}
			}
		}
		return t;
	}
	// Start the job here
	public void StartJob(JOB job) throws ProviderException
	{
		String error="";
		int err = 1;
		_Result="";
		
		Debug("StartJob", "entering");
			
		// NEEDS EITHER HARDWARE OR SOFTWARE BASED LICENSE

		try 
		{
			// The default DongleCheck always returns true. A subclass overrides it to enforce a
			// license.
			if (false == DongleCheck())	// This check validates the license before running
			{
				s_logger.severe("License check failed.  Please insert a valid license(dongle or software license)");
				throw new ProviderException ("Engine Start failed because License check failed.  Please insert a valid license(dongle or software license)");
			}

			// set JOB parameters here
			JobParameterList JPList = job.GetJobParams();

			Debug("StartJob", "got job params");
			for (int k=0;k<JPList.size(); k++)
			{
				Parameter p = JPList.elementAt(k);
				String sPName = p.getName();
				// The credentials parameter expands into host, user and password engine
				// parameters. A missing host aborts the start.
				if (0 == sPName.compareTo ("mmCredentials"))
				{

					// for MM broker generated jobs the mmHost, mmUser and mmPassword will be stored in the mmCredentials parameter

					MMCredentials mmc = new MMCredentials(p.getValue());

					// If the properties file defines Translate_SourceHost, the host goes under
					// that engine parameter name instead of "SourceHost".
					String sTranslate = m_paramProperties.getProperty( "Translate_SourceHost");
					
					if (null == mmc.getMMHost())
					{
						Log ("StartJob", " Source Host missing  abandoning job");
						throw new ProviderException ("Engine Start failed missing Host parameter");
					}
					
					if( null != sTranslate)
					{
						m_Engine.SetParam (sTranslate,  mmc.getMMHost());
						Log( "StartJob", "SetParam (translated) :" +  sTranslate + " , " + mmc.getMMHost());
					}
					else
					{
						m_Engine.SetParam ("SourceHost",  mmc.getMMHost());	
						Log( "StartJob", "SetParam SourceHost, " + mmc.getMMHost());
					}

					

					String sUser = mmc.getMMUser();
					if( null == sUser)
					{
						m_Engine.SetParam ("UserName", "Administrator"); // set default
					}
					else m_Engine.SetParam ("UserName", sUser);

					String sPW = mmc.getMMPassword();
					if (null != sPW)
					{
						m_Engine.SetParam ("Password", sPW);
					}
			   }
			  
			   else
			   {
					String sPValue = p.getValue();
					if (null == sPValue)
					{
						Log ( "Startjob", "Parameter :" + sPName + " was passed with null value - setting to empty string");
						sPValue = "";
					}

					Debug ("ArchiveEngine StartJob ", " calling ArchiveMGr SetParam with " + sPName + " " + sPValue);

					// Translate_<name> in the properties file renames the parameter before it
					// reaches the engine.
					String sTranslate = m_paramProperties.getProperty( "Translate_" + sPName);
				// attempt to create a translation mapping from Avid parameters to Engine parameters using a properties file

					if (null != sTranslate)
					{
						Log("StartJob :","Setting translated Param: (" 
							+  sPName +" -> " + sTranslate + "), Value:" + sPValue);
						 m_Engine.SetParam(sTranslate, sPValue);
					}
					else
					{
						Log("StartJob :","Setting Param : " 
						+  sPName + " , Value:" + sPValue);
						 m_Engine.SetParam(sPName, sPValue);
					}
				}

			}
				/* At this point we may add extra parms specific to the engine run
				 * we can do this by looking at simple properties file
				 * eg Param1=MyParamName
				 * 	Value1 = MyParamValue
				 * we can have (potentailly unlimited names for params in this way
				 */
				String sAddParam = m_paramProperties.getProperty( "Param1");
				// Param1/Value1, Param2/Value2 ... are read until the first missing ParamN. A
				// missing ValueN stops the loop early. These run after the job parameters, so they
				// override any with the same name.
				int k = 1;

				while( null != sAddParam)
				{
					String sAddValue = m_paramProperties.getProperty( "Value" + k); 
					if (null == sAddValue)
					{
						Log ( "StartJob", " error in EngineParams.properties file");
						break; 
					}
					Log("StartJob :","Adding/Overriding  Param : " 
							+  sAddParam + " , Value:" + sAddValue);
					 m_Engine.SetParam(sAddParam, sAddValue);	
					k = k + 1;
					sAddParam = m_paramProperties.getProperty( "Param" + k);
				}

				// Read only after all SetParam calls, so the timeout can come from the job or from
				// the properties file.
				serviceTimeout=readServiceTimeout(m_Engine.GetParam(ServiceTimeout));
				serviceTimeoutAction=m_Engine.GetParam(ServiceTimeoutAction);
				s_logger.info("serviceTimeout="+serviceTimeout+" seconds ,serviceTimeoutAction="+serviceTimeoutAction);
				try
				{
					m_Engine.SetParam("JobID", job.GetJobID().toString());
					JobInfo jobInfo = job.GetJobInfo();
					if (jobInfo != null) {
						m_Engine.SetParam("JobName", jobInfo.getName());
						m_Engine.SetParam("ProfileName", jobInfo.getProfileName());
					}
					err = m_Engine.Start();
				}
				catch (java.lang.Exception e)
				{
					Log("StartJob", " failed " + e.getMessage());
					s_logger.log(Level.SEVERE, "StartJob failed", e);
					Log("StartJob", " cleaning up");
					// Stop and Delete are guarded separately so that Delete still runs when Stop
					// throws.
					try
					{
					    m_Engine.Stop();
					}
					catch (java.lang.Exception e2)
					{
						Log("Startjob", "Stop  error " + e2.getMessage());
						s_logger.log(Level.SEVERE, "StartJob Stop failed", e2);
					}
					try
					{
					    m_Engine.Delete();
					}
					catch (java.lang.Exception e3)
					{	
						Log("Startjob", "Delete error " + e3.getMessage());
						s_logger.log(Level.SEVERE, "StartJob Delete failed", e3);
					}
						throw new ProviderException(e.getMessage());
				}

			// keep track of job for future calls
			SetJob(job);
			if (err != 0)
			{
				Log("StartJob",  "ERROR: " + err);
				error = m_Engine.GetErrorString(err);
				Log("StartJOb: ","Error message: " + error);
				// A non-zero start code only stops the engine. It is not deleted on this path.
				m_Engine.Stop();
				Log("StartJOb:", "Terminated job" );
				throw new ProviderException(err +":" + error);
			}
			
			Log("StartJob", "Started Engine");
		}
		catch (Exception e)
		{
			error = e.getMessage();
			s_logger.log(Level.SEVERE, "StartJob Exception"+error, e);
			throw new ProviderException ("Unable to start the job [" + error + "]");
		}

		// Progress tracking resets only after a successful start. -1 makes the first poll count as
		// progress.
		m_jobResults.SetStatus("Processing");
		lastProgressTime = new Date();
		lastProgressPercent=-1;
		s_logger.info("setting lastProgressTime="+lastProgressTime+",lastProgressPercent="+lastProgressPercent);

		Debug("StartJob", "leaving");
	}

	public void actionPerformed(ActionEvent e)
	{
		// placeholder for periodic work while a job is running
		if (_jobRunning)
		{
		}
		
		// Restarting here is what makes the non-repeating timer fire periodically.
		_Timer.restart();
	}

	public boolean isRunning()
	{
		return _jobRunning;
	}

	/**
	 * Uses Destroy rather than Delete. The timer is dropped, so actionPerformed must not run
	 * afterwards.
	 */
	public void kill()
	{
		m_Engine.Destroy();
		_jobRunning=false;
		if (_Timer != null)
		{
			_Timer.stop();
			_Timer = null;
		}
	}

	public void setJobRunning(boolean b)
	{
		_jobRunning = b;

	}

	public void SetGlobalIndexCount(int c)
	{
		// see if the engine needs constant info, then set it
		globalIndexCount = c;
	}
	
	public String GetResult()
	{
		return _Result;
	}

	public void setConfig(String s)
	{
		_config = s;
	}
	
	public String getConfig()
	{
		return _config;
	}

	public void setDongleKey(String d)
	{
		//getting info from the dongles is useful especially if the dongle has multiple
		//profiles and is password controlled.
		_dongleKey = d;
	}
	
	public String getDongleKey()
	{
		return _dongleKey;
	}

	public void setName(String n)
	{
		// make Name tie the dongle and its settings
		// feel free to make some key identifying
		// sequence here
		_name = n;
	}
	
	public String getName()
	{
		return _name;
	}


	/**
	 * Write an error line to the log and to the package logger
	 * @param routine - Name of the function writing the line
	 * @param msg - Message/value to write
	 */
	public static void LogErr(String routine, String msg)
	{
		if (_logger != null)
		{
			_logger.Log(msg, 8, "Engine", routine);
		}
		s_logger.severe( routine + " " + msg);
	} // LogErr

	public static void Debug(String routine, String msg)
	{
		if (_logger != null)
		{_logger.Log(msg, 3, "Engine", routine);
		}
		s_logger.fine("Routine: " + routine + ", msg=" + msg);
	} // Debug

	public static void Info(String routine, String msg)
	{
		if (_logger != null)
		{
			_logger.Log(msg, 3, "Engine", routine);
		}
		s_logger.info( msg);
	} // Info

	public static void Log(String routine, String msg)
	{
		if (_logger != null)
		{
			// Only Log also sends the text through LogMsg.
			_logger.Log(msg, 1, "Engine", routine);
			_logger.LogMsg(msg);
		}
		s_logger.info("Routine: " + routine + ", msg=" + msg);
	} // Log
} // GenericEngine
