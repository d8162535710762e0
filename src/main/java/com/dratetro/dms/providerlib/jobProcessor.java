/*
 * Runs jobs on a fixed pool of engine slots and finds the engine that owns a job id so it can
 * report status, return results, abort or stop it. The slot arrays are static, so every instance
 * and the static Stop and Terminate work on the same engines. getFreeRunner creates engines lazily
 * through the factory and marks a slot running before RunJob starts the job. GetJobStatus keeps
 * the last percent seen for each slot so callers can tell whether progress moved. initMMClient
 * builds the media-manager client from a job's credentials, and it must run before either check-in
 * method, because both call that client.
 */
package com.dratetro.dms.providerlib;

import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.MMCredentials;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.omm.MMClientMob;
import com.dratetro.omm.MMClient_dummy;
import com.dratetro.utils.provider.JOB;
import com.dratetro.utils.provider.ProviderException;
import com.dratetro.utils.provider.ProviderJOBresults;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class jobProcessor
{
    /**
     * Used by initMMClient in place of the password when the credentials carry none.
     */
    private static final String kDefaultPassword = "";
    private static final String kMobIdPrefix = "mobid=";
	private static final String kFileSeperator = "file.separator";
	/**
	 * Every Log, Debug and LogErr call writes here as well as to _logger, so messages still appear
	 * when no LoggerInterface is given.
	 */
	private static final Logger s_logger = Logger.getLogger(jobProcessor.class.getPackage().getName());

	private String _DefaultWorkSpace;
    private String _DefaultOriginalURN = "";
	private String _DefaultLifeTime = "permanent";
	private String _DefaultScavenge = "Manual";
	private String _ProjectName;
	private String _BinName;
	private boolean _BinNameOfDay;
    private String _UnityName;

    private LoggerInterface _logger;
	public static int kMaxJobs = 10;
    /**
     * Read once when the class loads. The slot arrays and every slot loop use this copy, not
     * kMaxJobs.
     */
    private static int kInternalMaxJobs = kMaxJobs;
    // Engine slots are shared by all jobProcessor instances.
    private static boolean _runners_initialized[] = new boolean[kInternalMaxJobs];
    private static IEngine _runners[] = new IEngine[kInternalMaxJobs];
    /**
     * Last percent done reported for each slot, or -1 before any status has been read.
     * GetJobStatus compares new reports against it.
     */
    private static int _runners_percentdone[] = new int[kInternalMaxJobs];

    private IEngineFactory _EngineCreator = null;
    /**
     * Stays null until initMMClient succeeds. The check-in methods call it without a null check.
     */
    private MMClient_dummy _mmclient = null;
    private String _mobid = null;

    private static int kMaxMMTries = 3;

    /**
     * Resets the initialized flag and stored percent of every shared slot. A new instance
     * therefore makes the next getFreeRunner call create fresh engines for slots that other
     * instances had set up.
     */
    public jobProcessor(LoggerInterface logger, IEngineFactory e) throws Exception
    {
        _logger = logger;
        _EngineCreator = e;
    	int i;
        for (i = 0; i < kInternalMaxJobs; i++)
    	{
    		_runners_initialized[i] = false;
    		_runners_percentdone[i] = -1;
    	}
    }

    /**
     * Acts only on an engine that both claims the id and is running. Otherwise it only logs.
     */
    public void AbortJob(JobID id)
    {
    	int index = getRunner(id.toString());

    	if (index >= 0) {
            _runners[index].AbortJob();
    	}
    	else
        {
    		s_logger.info("getRunner returned -1 for id=" + id.toString());
        }
    }

    /**
     * Clearing the running flag frees the slot for getFreeRunner and hides it from getRunner.
     * Returns false when no running engine owns the id.
     */
    public boolean stopJobRunning(JobID id)
    {
    	int index = getRunner(id.toString());

    	if (index >= 0) {
    		_runners[index].setJobRunning(false);
    		return true;
        }
    	return false;
    }

    /**
     * Starts from an "Error"/"Orphaned Job!" result with index -1, which is returned unchanged
     * when no running engine owns the id.
     */
    public ProviderJOBresults GetJobStatus(JobID id)
    {
    	ProviderJOBresults ret = new ProviderJOBresults("Error");
        ret.SetError("Orphaned Job!");
        ret.SetJobIndex(-1);
    	int index;

    	Debug(".GetJobStatus","entering with id =" + id.toString());
    	index = getRunner(id.toString());

        try
        {
            if (index >= 0)
            {
                ret = _runners[index].GetStatus();
                // Once the job has left the processing states, the stored value becomes 100. A
                // finished job that reports 100 is then flagged as not updated, for example status
                // "Idle" with 100.
                if (
                        !ret.GetStatus().equals("Processing") &&
                        !ret.GetStatus().equals("Post-Processing")
                        )
                { //force percent done to 100%
                    _runners_percentdone[index] = 100;
                }

                // Example: stored 40 and reported 40 gives not updated. Stored 40 and reported 55
                // gives updated, and 55 is stored.
                if (_runners_percentdone[index] == ret.GetPerCentDone())
                {
                    ret.setIsPercentDoneUpdated(false);
                }
                else
                {
                    _runners_percentdone[index] = ret.GetPerCentDone();
                    ret.setIsPercentDoneUpdated(true);
                }
            }
        }
        catch (ProviderException e)
        {
            // If GetStatus throws, ret is still the default orphaned result, and only its error
            // text is replaced.
            ret.SetError(e.getError());
        }

    	Debug(".GetJobStatus", "leaving");
    	return ret;
    }

    /**
     * Returns a one-element vector holding "None".
     */
    public Vector GetSettings()
    {
    	Vector<String> v = new Vector<>();
    	v.addElement("None");
    	return v;
    }

    /**
     * The error starts as UnknownError. Fewer than two job parameters gives MissingParams. A
     * missing "mmCredentials" parameter, a null host or a null or empty user gives MissingOMM.
     * Only full credentials create a new client and set NoError. On any failure the old _mmclient
     * is kept.
     */
    protected ProviderJOBresults initMMClient(JOB job)
    {
        ProviderJOBresults jobResults = new ProviderJOBresults();
        jobResults.SetError(SendToMBError.UnknownError.toString());
        if (job.GetJobParams().size() < 2)
        {
        	jobResults.SetError(SendToMBError.MissingParams.toString());
            LogErr("RunJob", SendToMBError.MissingParams.toString());
        }
        else
        {
        	String sHost = null;
        	String sOMMCredentials = null;
        	Parameter oParam = null;

        	oParam = job.GetJobParams().GetParameter("mmCredentials");
        	if (oParam == null)
        	{
                jobResults.SetError(SendToMBError.MissingOMM.toString());
                LogErr("RunJob", SendToMBError.MissingOMM.toString());
        	}
        	else
        	{
        		sOMMCredentials = oParam.getValue();
        		// The credential string is parsed into host, user and password here, and the host
        		// is checked next.
        		MMCredentials oMMCredentials = new MMCredentials(sOMMCredentials);
        		sHost = oMMCredentials.getMMHost();

            	if (sOMMCredentials == null || sHost == null)
	            {
	                jobResults.SetError(SendToMBError.MissingOMM.toString());
	                LogErr("RunJob", SendToMBError.MissingOMM.toString());
	            }
	            else
	            {
	        		String sUser = oMMCredentials.getMMUser();
	        		String sPwd = oMMCredentials.getMMPassword();

	        		if (sUser == null || sUser.equals(""))
	        		{
		                jobResults.SetError(SendToMBError.MissingOMM.toString());
		                LogErr("RunJob", SendToMBError.MissingOMM.toString());
	        		}
	        		else
	        		{
		        		// A missing password falls back to an empty one, but a missing or empty
		        		// user is rejected above.
		        		if (sPwd == null)
				        {
		        			sPwd = kDefaultPassword;
				        }

		                _mmclient = new MMClient_dummy(sHost, sUser, sPwd);
		                jobResults.SetError(SendToMBError.NoError.toString());
	        		}
                }
        	}
        }

        return jobResults;
    }

    /**
     * Always returns null.
     */
    public MMClientMob GetMob(JOB job)
    {
        return null;
    }

    /**
     * The status is "Processing" with the slot index only when a slot is found and StartJob
     * returns. With no free slot, the result keeps "Not initialized" and index -1, and no status
     * is set.
     */
    public ProviderJOBresults RunJob(JOB job)
    {
        Debug("RunJob","Inside run job");

        ProviderJOBresults results = new ProviderJOBresults();
        results.SetError("Not initialized");
        results.SetJobIndex(-1);
        int jobIndex;
        Log("RunJob", "starting the engine");

        try
        {
            jobIndex = getFreeRunner();
            if (jobIndex > -1)
            {
                Debug("RunJob", "before StartJob");
                _runners[jobIndex].StartJob(job);
                Debug("RunJob", "after StartJob");
    		    results.SetStatus("Processing");
                results.SetJobIndex(jobIndex);
                Log("RunJob", "Job Started on Engine " + jobIndex);
            }
            else
            {
                LogErr("RunJob", "No Engines Free!");
            }
        }
        catch (Exception e)
        {
            Log ("RunJob", "Unable to start job!");
            s_logger.log(Level.SEVERE, "Unable to start job!", e);
        	results.SetStatus("Error");
            results.SetResult(e.getMessage());
            results.SetError(e.getMessage());
            // Releases the slot only if the engine already answers to this job id and is running,
            // because stopJobRunning finds it through getRunner.
            stopJobRunning(job.GetJobID());
        }

        return results;
    }

    public void SetUnityName(String unityName)
    {
        _UnityName = unityName;
    }

    public void SetDefaultWorkSpace(String ws)
    {
        _DefaultWorkSpace = ws;
    }

    public String getDefaultWorkSpace()
    {
        if (_UnityName != null && _UnityName != "")
        {
        }
        Debug("getDefaultWorkSpace", "_DefaultWorkSpace = " + _DefaultWorkSpace);
        return _DefaultWorkSpace;
    }

    public void SetBinName(String binName)
    {
        _BinName = binName;
        Debug("SetBinName", "BinName = " + _BinName);
    }

    public void SetProjectName(String projectName)
    {
        _ProjectName = projectName;
        Debug("SetProjectName", "projectName = " + projectName);
    }

    public void SetBinNameOfDay(boolean binNameOfDay)
    {
        _BinNameOfDay = binNameOfDay;
        Debug("SetBinNameOfDay", "binNameOfDay = " + binNameOfDay);
    }

    /**
     * When bin-of-day is set or no bin name is stored, the localized weekday name replaces
     * _BinName. getWeekdays is indexed by DAY_OF_WEEK, from 1 for Sunday to 7. In an English
     * locale a Wednesday gives index 4, "Wednesday". The name is stored, so later calls keep it
     * even after bin-of-day is turned off.
     */
    public String getBinName()
    {
        if(_BinNameOfDay || _BinName == null || _BinName.trim().isEmpty())
        {
            Calendar now = Calendar.getInstance();
            DateFormatSymbols dfs = new DateFormatSymbols();
            String[] weekDays = dfs.getWeekdays();
            _BinName = weekDays[now.get(Calendar.DAY_OF_WEEK)];
        }
        Debug("getBinName", "BinName = "+_BinName);
        return _BinName;
    }

    /**
     * Aborts and clears each initialized engine that is still running, and resets every
     * initialized engine's global index count. Slots stay initialized, so their engines are reused
     * afterwards.
     */
    public static void Stop()
    {
    	int i;
    	for (i = 0; i < kInternalMaxJobs; i++)
    	{
    		if (_runners_initialized[i] == true)
    		{
    			if (_runners[i].isRunning())
                {
                    _runners[i].AbortJob();
                    _runners[i].setJobRunning(false);
                }
                _runners[i].SetGlobalIndexCount(0);
    		}
    	}

    }

    /**
     * Stop runs first so running jobs are aborted before each initialized engine is killed. The
     * initialized flags are left set.
     */
    public static void Terminate()
    {
    	Stop();
    	int i;
    	for (i = 0; i < kInternalMaxJobs; i++)
    	{
    		if (_runners_initialized[i] == true)
    		{
    			_runners[i].kill();
    		}
    	}
    }

    /**
     * Returns null when no running engine owns the id.
     */
    public String GetResult(JobID id) {
    	Debug(".GetResult", "Entering with id " + id);

        int index = getRunner(id.toString());

        Debug(".GetResult", "Got Runner " + index + " with id " + id);

        if (index >= 0)
        {
            return _runners[index].GetResult();
        }

        Debug(".GetResult", "Leaving with id " + id);
        return null;
    }

    /**
     * Synchronized on this instance, and it depends on initMMClient having set the client. With no
     * Unity name, it returns an untouched result and checks nothing in. Result codes: 0 gives
     * 100%, "Idle" and NoError. 4 gives HostNotFound and 5 gives InvalidUser, both without setting
     * a status. Any other code gives status "Error".
     */
    protected synchronized ProviderJOBresults CheckoutNCheckinMasterClip(String sMobID, String workspace, String jobId)
    {
        Debug("CheckoutNCheckinMasterClip", "Entering");
        Log("CheckoutNCheckinMasterClip", "Master Clip Checkout in progress");
        ProviderJOBresults jobResults = new ProviderJOBresults();
        int mmresult;
        if (_UnityName != null && !_UnityName.isEmpty())
        {
            // UNC path of the default workspace on the Unity server
            String tempWorkspace = "\\\\" + _UnityName + "\\" + _DefaultWorkSpace;
            Log("RunJob","for master clip _DefaultWorkSpace = " + tempWorkspace);
            mmresult = _mmclient.checkinOMF(sMobID, tempWorkspace);
            if (mmresult != 0)
            {
                if (mmresult == 4) {
                    jobResults.SetError(SendToMBError.HostNotFound.toString());
                    LogErr("RunJob", SendToMBError.HostNotFound.toString());
                } else if (mmresult == 5) {
                    jobResults.SetError(SendToMBError.InvalidUser.toString());
                    LogErr("RunJob", SendToMBError.InvalidUser.toString());
                } else {
                    jobResults.SetStatus("Error");
                    jobResults.SetError(SendToMBError.CheckInErr.toString());
                    LogErr("CheckoutNCheckinMasterClip", SendToMBError.CheckOutErr.toString());
                }
            }
            else {
                Debug("checkInOMF", "Checkin Successful");
                jobResults.SetPerCentDone(100);
                jobResults.SetStatus("Idle");
                jobResults.SetError(SendToMBError.NoError.toString());
            }
        }
        Debug("CheckoutNCheckinMasterClip", "Exiting");
        return jobResults;
    }

    /**
     * Checks in only when both project and bin are non-null. Otherwise it returns an untouched
     * result. The result codes map the same way as in CheckoutNCheckinMasterClip.
     */
    protected synchronized ProviderJOBresults CheckoutNCheckinToProject(String sMobID, String projectName, String binName)
    {
        Debug("CheckoutNCheckinToProject", "Entering with Project Name " + projectName + "and bin name " + binName);
        ProviderJOBresults jobResults = new ProviderJOBresults();
        int mmresult;

        if (projectName != null && binName != null)
        {
            mmresult = _mmclient.checkinOMFToProject(sMobID, projectName, binName);
            if (mmresult != 0)
            {
                if (mmresult == 4) {
                    jobResults.SetError(SendToMBError.HostNotFound.toString());
                    LogErr("RunJob", SendToMBError.HostNotFound.toString());
                } else if (mmresult == 5) {
                    jobResults.SetError(SendToMBError.InvalidUser.toString());
                    LogErr("RunJob", SendToMBError.InvalidUser.toString());
                } else {
                    jobResults.SetStatus("Error");
                    jobResults.SetError(SendToMBError.CheckInErr.toString());
                    LogErr("CheckoutNCheckinToProject", SendToMBError.CheckOutErr.toString());
                }
            }
            else
            {
                Debug("CheckoutNCheckinToProject", "Checkin Successful");
                jobResults.SetPerCentDone(100);
                jobResults.SetStatus("Idle");
                jobResults.SetError(SendToMBError.NoError.toString());
            }
        }

        Debug("CheckoutNCheckinToProject", "Exiting");

        return jobResults;
    }

    private void deleteDirectory(String dir)
    {
        if(dir != null)
            deleteDirectory(new File(dir));
    }

    /**
     * Deletes files first and subfolders recursively, so each directory is empty when its own
     * delete runs. A null, missing or non-directory path returns at once, and failed deletes are
     * ignored.
     */
    private void deleteDirectory(File dir)
    {
        if ((dir == null) || !dir.exists() || !dir.isDirectory())
             return;
        File[] contents = dir.listFiles();
        for (int i = 0; i < contents.length; i++)
        {
             if (contents[i].isDirectory())
             {
                  deleteDirectory(contents[i]);
                  }
             else
             {
                  contents[i].delete();
             }
        }
        dir.delete();
    }

    /**
     * Overwrites the slot's engine with a new one from the factory. On an exception it logs and
     * returns false, and it leaves the initialized flag alone.
     */
    private boolean createRunner(int i)
    {
        boolean result = false;
        try {
        _runners[i] = _EngineCreator.CreateEngine(_logger);
        result = true;
        } catch (Exception e) {
            s_logger.log(Level.SEVERE,"getFreeRunner Error in Engine initialization: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Scans slots in order and takes the first one whose engine is not running. Example: slots 0
     * and 1 are running and slot 2 is uninitialized, so an engine is created at 2 and 2 is
     * returned. A failed lazy creation ends the scan with -1, even if later slots are free.
     */
    private int getFreeRunner()
    {
        int i;
        Debug("getFreeRunner", "Entering getFreeRunner");
    	int runner = -1;
    	for (i = 0; i < kInternalMaxJobs; i++)
    	{
    		if (_runners_initialized[i] == false)
    		{
    			Log("getFreeRunner", "intializing engine");
                if (!createRunner(i))
                    return -1;
                _runners_initialized[i] = true;
    		}
    		if (_runners[i].isRunning()) continue;
            else {
                // Without reuse support, each job gets a fresh engine. If that creation fails, the
                // old engine at this slot is used.
                if (!_EngineCreator.isReuseEngineSupported()) {
                    s_logger.info("Creating new Engine, i=" + i);
                    createRunner(i);
                }
                runner = i;
                // The slot is marked running before it is returned, so the next scan skips it even
                // before StartJob runs.
                _runners[i].setJobRunning(true);
                break;
            }
    	}
    	Log("getFreeRunner", "index " + runner);
    	return runner;
    }

    /**
     * Slots never created are null and are skipped, so the count covers only running engines.
     */
    public int getUsedNumberOfRunners()
    {
         int i, total = 0;
         for(i = 0; i < kInternalMaxJobs; i++)
         {
             if (_runners[i] != null && _runners[i].isRunning()) total++;
         }
         return total;
    }

    public void printDebugInformation()
    {
         s_logger.info("Number of jobs in jobProcessor= " + getUsedNumberOfRunners());
    }

    /**
     * Returns the first initialized slot whose engine claims the id and is running. An idle engine
     * that still claims the id is skipped, so its job is unreachable through this lookup.
     */
    private int getRunner(String id)
    {
    	int i,runner = -1;
    	Debug("getRunner","Entering with id = " + id);
    	for (i = 0; i < kInternalMaxJobs; i++)
    	{
            if (_runners_initialized[i])
            {
    		Debug(".getRunner", "Index: " + i + " Id: " + id + " Runner Initialized?: " + _runners_initialized[i] + " Is this correct job?: " + _runners[i].IsThisYourJob(id));
    		if (_runners[i].IsThisYourJob(id))
    		{
    			if (_runners[i].isRunning())
    			{
    				runner = i;
    				break;
    			}
    		}
            }
    	}
        Debug(".getRunner","Exiting with runner = " + runner + " for id = " + id);
    	return runner;
    }

    /**
     * Sends type 8 to _logger and writes at SEVERE. Debug uses 3 with FINE, and Log uses 1 with
     * INFO.
     */
    private void LogErr(String routine, String msg)
    {
    	Log(routine, msg, 8);
        s_logger.severe(routine+" "+msg);
    }

    private void Debug(String routine, String msg)
    {
    	Log(routine, msg, 3);
        s_logger.fine(routine+" "+msg);
    }

    private void Log(String routine, String msg)
    {
    	Log(routine, msg, 1);
        s_logger.info(routine+" "+msg);
    }

    private void Log(String routine, String msg, int type)
    {
    	// With no LoggerInterface, only s_logger receives the message.
    	if (_logger != null) _logger.Log(msg, type, "jobProcessor", routine);
    }
}
