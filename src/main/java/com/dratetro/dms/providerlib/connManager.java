/*
 * Runs on its own thread and owns a pollManager, created in the constructor, to which it forwards
 * each setting and command. Broker and provider names are also kept here because run passes them
 * to activate, so setBroker and setProvider should be called before the thread starts. Each
 * forwarder skips its call when no pollManager exists.
 */
package com.dratetro.dms.providerlib;

import com.dratetro.dms.broker.BrokerProxy;
import com.dratetro.dms.workgroup.services.LoggerInterface;

public class connManager extends Thread {

	private pollManager _pollManager;
	/**
	 * Primary, second and third broker names plus the provider name, all read by run when the
	 * thread starts.
	 */
	private String _broker,_secondBroker,_thirdBroker,_provider;
	private boolean	_bAllowMultipleInstances = false;
	private IProviderIniFileReader iniFileReader = null;

	/**
	 * Same as the other constructor but without a status object.
	 */
	public connManager( IProviderConfiguration pConfig, LoggerInterface logger, String serviceName) {
		_pollManager = new pollManager( pConfig, logger,serviceName );
	}

	public connManager(	IProviderConfiguration pConfig, IProviderStatus pStatus,  LoggerInterface logger,String serviceName )	{
		// instantiate Poll Manager
		_pollManager = new pollManager( pConfig, pStatus, logger,serviceName );
	}


/**
* run - Starts the Poll Manager polling the Broker
**/

	@Override
	public void run() {
		// The only work of the thread is this activate call, so the thread ends when activate
		// returns.
		if (_pollManager != null)
			_pollManager.activate( _broker, _secondBroker, _thirdBroker, _provider );
	}

	/**
	 * Stores the names for a later run and also passes them at once to the pollManager, which may
	 * already be active.
	 */
	public void setBroker( String broker , String secondBroker, String thirdBroker) {
		_broker = broker;
		_secondBroker = secondBroker;
		_thirdBroker = thirdBroker;

		if (_pollManager != null)
			_pollManager.setBroker( _broker, _secondBroker, _thirdBroker );
	}

	/**
	 * Stored for run and forwarded immediately, as setBroker does.
	 */
	public void setProvider( String provider ) {
		_provider = provider;
		if (_pollManager != null)
			_pollManager.setProvider( _provider );
	}

	@Deprecated
	public void SetBrokerProxy(BrokerProxy bp) {
		if(_pollManager != null) {
			_pollManager.SetBrokerProxy(bp);
		}
	}
	
	public void terminate() {
		if (_pollManager != null)
			_pollManager.terminate();
	}
	
	public void SetDefaultWS(String ws) {
		if(_pollManager != null)
			_pollManager.SetDefaultWS(ws);
	}

	public void SetBinName(String binName) {
		if(_pollManager != null)
			_pollManager.SetBinName(binName);
	}

	public void SetProjectName(String projectName) {
		if(_pollManager != null)
			_pollManager.SetProjectName(projectName);
	}

	public void SetBinNameOfDay(boolean binNameOfDay) {
		if(_pollManager != null)
			_pollManager.SetBinNameOfDay(binNameOfDay);
	}

	public void SetUnityName(String unityName) {
		if(_pollManager !=null)
			_pollManager.SetUnityName(unityName);
	}

	public void SetMaxJobs(int maxjobs) {
		if(_pollManager != null)
			_pollManager.SetMaxJobs(maxjobs);
	}

	public void SetStatusTimer(int secs) {
		if(_pollManager != null)
			_pollManager.SetStatusTimer(secs);
	}

	public boolean jobRunning() {
		if(_pollManager != null)
			return _pollManager.jobRunning();
		return false;
	}

	/**
	 * Disconnects first and then terminates, the same terminate step that terminate() performs
	 * alone.
	 */
	public void disconnect() {
		if(_pollManager != null) 	{
			_pollManager.disconnect();
			_pollManager.terminate();
		}
	}

	/**
	 * The flag is kept in this object and also forwarded.
	 */
	public void SetAllowMultipleInstances(boolean bAllow){
		_bAllowMultipleInstances = bAllow;
		if( null != _pollManager )
			_pollManager.setAllowMulitipleInstances(bAllow);
	}

		// Provider needs to know if it should reconnect in
		// situations where connection is lost to the broker or frameserver.
		public void setReconnectAllowed(boolean allowed)
		{
			if (_pollManager != null)
				_pollManager.setReconnectAllowed(allowed);
		}

	//Make submit Result interval configurable
		public void setSubmitResultInterval(int c)
		{
			if (_pollManager != null)
				_pollManager.setSubmitResultInterval(c);
		}

		/**
		 * Uses is_Running of the pollManager as the connection state, and returns false when there
		 * is none.
		 */
		public boolean isConnected() {
			if(_pollManager != null)
				return _pollManager.is_Running();

			return false;
		}

		/**
		 * The reader is kept in this object and also forwarded.
		 */
		public void setIniFileReader(IProviderIniFileReader iniFileReader) {
			this.iniFileReader = iniFileReader;
			if (_pollManager != null) {
				_pollManager.setIniFileReader(iniFileReader);
			}
		}

		/**
		 * Empty string when there is no pollManager.
		 */
		public String getEngineHostname() {
			String engineHostName = "";
			if (_pollManager != null) {
				engineHostName = _pollManager.getEngineHostname();
			}
			return engineHostName;
		}
}
