// Stand-in for the maker's broker client. It works on the folder broker that BrokerProxy names
// (the real broker is a server that commands providers, and is not rebuilt here):
//   queue/<jobID>.properties      a job waiting, one "name=value" job parameter a line
//   running/<provider>/<jobID>.*  the jobs a provider has accepted
//   status/<jobID>.log            one line per status report: status, percent done, error
//   done/<jobID>.properties       the result parameters, error= and state=
//   cancel/<jobID>                a user's request to cancel that job
//   capabilities/<provider>.properties  the provider's settings, "name=[values]" a line
package com.dratetro.utils.provider;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.DMSResult;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.MessageType;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.workgroup.services.LoggerInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class jobManager {

	private static LoggerInterface s_logger;
	private final BrokerProxy _proxy;
	private final String _provider;
	private volatile boolean _disconnected;

	public jobManager(String url, CapabilitiesParameterList settings) {
		this(new BrokerProxy(), url, settings);
	}

	public jobManager(BrokerProxy proxy, String url, CapabilitiesParameterList settings) {
		_proxy = proxy;
		_provider = settings != null && settings.GetProviderName() != null ? settings.GetProviderName() : "provider";
		ReConnect(url);
		if (settings != null && CheckStatus() == DMSResult.errNone) {
			List<String> lines = new ArrayList<>();
			for (Parameter p : settings)
				lines.add(p.getName() + "=" + p.getConstraints());
			try {
				Files.createDirectories(folder("capabilities").toPath());
				Files.write(new File(folder("capabilities"), _provider + ".properties").toPath(), lines);
			} catch (IOException e) {
				Log("jobManager", "Capabilities of " + _provider + " not sent: " + e);
			}
		}
	}

	public static void setLogger(LoggerInterface logger) {
		s_logger = logger;
	}

	public BrokerProxy GetProxy() {
		return _proxy;
	}

	public void ReConnect(String url) {
		_proxy.SetURL(url);
		_disconnected = false;
	}

	public DMSResult CheckStatus() {
		File dir = _proxy.GetFolder();
		return !_disconnected && dir != null && dir.isDirectory() ? DMSResult.errNone : DMSResult.errBrokerUnreachable;
	}

	public void Disconnect(String reason) {
		_disconnected = true;
		_proxy.SetCallBack(null);
		Log("Disconnect", "Disconnected from " + _proxy.GetFolder() + ": " + reason);
	}

	public Vector<JobID> ListJobs(int max) {
		Vector<JobID> v = new Vector<>();
		File[] files = CheckStatus() != DMSResult.errNone ? null : folder("queue").listFiles((d, n) -> n.endsWith(".properties"));
		if (files != null) {
			Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
			for (int i = 0; i < files.length && i < max; i++)
				v.add(new JobID(files[i].getName().substring(0, files[i].getName().length() - ".properties".length())));
		}
		return v;
	}

	/**
	 * Moves the job from queue/ to running/<provider>/ and fills in its parameters; false when
	 * another provider took it first.
	 */
	public boolean AcceptJob(JOB job) {
		String id = job.GetJobID().toString();
		File running = new File(folder("running"), _provider + File.separator + id + ".properties");
		if (CheckStatus() != DMSResult.errNone)
			return false;
		try {
			running.getParentFile().mkdirs();
			Files.move(new File(folder("queue"), id + ".properties").toPath(), running.toPath(), StandardCopyOption.ATOMIC_MOVE);
			for (String line : Files.readAllLines(running.toPath())) {
				int eq = line.indexOf('=');
				if (eq > 0 && !line.startsWith("#")) {
					Parameter p = new Parameter();
					p.setName(line.substring(0, eq).trim());
					p.setValue(line.substring(eq + 1));
					job.GetJobParams().add(p);
				}
			}
		} catch (IOException e) {
			Log("AcceptJob", "Job " + id + " not accepted: " + e);
			return false;
		}
		job.GetJobInfo().iName = id;
		job.GetJobInfo().setID(job.GetJobID());
		Log("AcceptJob", "Accepted job " + id);
		return true;
	}

	public void SubmitStatus(ProviderJOBresults results) {
		if (CheckStatus() != DMSResult.errNone)
			return;
		String line = results.GetStatus() + " " + results.GetPerCentDone() + "% " + results.GetError() + System.lineSeparator();
		try {
			Files.createDirectories(folder("status").toPath());
			Files.writeString(new File(folder("status"), results.GetJobID() + ".log").toPath(), line,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			Log("SubmitStatus", "Status of " + results.GetJobID() + " not sent: " + e);
		}
	}

	/**
	 * Writes done/<jobID>.properties and removes the job from running/; false when the broker
	 * cannot be reached or the file cannot be written.
	 */
	public boolean SubmitResults(JOB job) {
		String id = job.GetJobID().toString();
		if (CheckStatus() != DMSResult.errNone)
			return false;
		List<String> lines = new ArrayList<>();
		if (job.GetJobResults() != null) {
			for (Parameter p : job.GetJobResults())
				lines.add(p.getName() + "=" + (p.getValue() == null ? "" : p.getValue()));
		}
		lines.add("error=" + (job.GetJobInfo().getJobError() == null ? "" : job.GetJobInfo().getJobError()));
		lines.add("state=" + job.GetJobInfo().getState());
		try {
			File tmp = new File(folder("done"), id + ".tmp");
			Files.createDirectories(tmp.getParentFile().toPath());
			Files.write(tmp.toPath(), lines);
			Files.move(tmp.toPath(), new File(folder("done"), id + ".properties").toPath(), StandardCopyOption.ATOMIC_MOVE);
			Files.deleteIfExists(new File(folder("running"), _provider + File.separator + id + ".properties").toPath());
		} catch (IOException e) {
			Log("SubmitResults", "Results of " + id + " not sent: " + e);
			return false;
		}
		Log("SubmitResults", "Submitted results of job " + id);
		return true;
	}

	public void SubmitResultsIgnoreError(JOB job) {
		SubmitResults(job);
	}

	/**
	 * One CANCEL_JOB message per file in cancel/. A cancelled job that a provider holds in
	 * running/ is ended by the broker with state 6.
	 */
	public ArrayList<MessageInfo> CheckForMessageList() {
		ArrayList<MessageInfo> messages = new ArrayList<>();
		File[] requests = CheckStatus() != DMSResult.errNone ? null : folder("cancel").listFiles();
		for (File request : requests == null ? new File[0] : requests) {
			String id = request.getName();
			messages.add(new MessageInfo(MessageType.CANCEL_JOB, "cancel-" + id, "broker", _provider, id));
			request.delete();
			File[] holders = folder("running").listFiles(d -> new File(d, id + ".properties").exists());
			if (holders != null && holders.length > 0) {
				JOB job = new JOB(new JobID(id));
				job.GetJobInfo().setState(6);
				SubmitResults(job);
				new File(holders[0], id + ".properties").delete();
			}
		}
		return messages;
	}

	/**
	 * Puts back in queue/ the jobs this provider left in running/ when it last stopped.
	 */
	public void cleanupPreviousProcessingJobs() {
		File[] files = new File(folder("running"), _provider).listFiles();
		for (File f : files == null ? new File[0] : files) {
			folder("queue").mkdirs();
			f.renameTo(new File(folder("queue"), f.getName()));
			Log("cleanupPreviousProcessingJobs", "Requeued " + f.getName());
		}
	}

	private File folder(String name) {
		return new File(_proxy.GetFolder(), name);
	}

	private static void Log(String routine, String msg) {
		if (s_logger != null)
			s_logger.Log(msg, 1, "jobManager", routine);
	}
}
