/*
 * Provides provider settings stored in an ini file. initialize creates the IniFile from a file
 * path and a default text, and every getter then reads keys from it, so it must run first.
 * setMaxJobsSupported, setIniFilename and setIniFileExtraParams change the default text or the
 * path, so they affect only an IniFile built after they are called. Broker hostname lookups fall
 * back to two older key names and move any value found under the current key, saving the file.
 */
package com.dratetro.dms.providerlib;

import com.dratetro.utils.IniFile;

public class IniFileProviderConfiguration implements IProviderConfiguration
{
	private IniFile _IniFile;
	private int _MaxJobs = 1;
	private final static String propProviderName = "@1%tProvider_Name";
	private final static String propOldBrokerName1 = "@2%tDMS_Broker_Computer_Name";
	private final static String propOldBrokerName2 = "@2%tMedia_Services_Engine_Hostname";
	private final static String propBrokerName = "@2%tProduction_Services_Engine_Hostname";
	private final static String propAutoConnect = "@3%yAutomatically_Connect";
	private final static String propOutputDbg = "@4%?Debug_Messages";
	private final static String propMaxJobs = "@5%?MaxJobs";
	/**
	 * Default ini text, one key per CRLF-ended line; with _MaxJobs at 1 the last line ends in
	 * "=1".
	 */
	private String kIniFileDefault = propProviderName + "="
			+ "\r\n" + propBrokerName + "="
			+ "\r\n" + propAutoConnect + "=FALSE"
			+ "\r\n" + propOutputDbg + "=1"
			+ "\r\n" + propMaxJobs + "=" + _MaxJobs + "\r\n";
	private String kIniFileExtraParams = "";
	/**
	 * user.dir is the JVM's working directory, so the file sits beside where the process was
	 * launched.
	 */
	private String kIniFileName = System.getProperty("user.dir") + System.getProperty("file.separator") + "DMSProvider.ini";


	// ---Implementation of IProviderConfiguration

	public IEngineFactory getEngineFactory() {
		return null;
	}
	
	public void DoSettings() {
		
	}

	public boolean CheckSettings() {
		return false;
	}

	public String getEngineHostname()
	{
		// Lookup order is the current key, then propOldBrokerName2, then propOldBrokerName1; null
		// is returned when none is set.
		String engineHostname = _IniFile.GetValue(propBrokerName);
		if ( engineHostname == null)
		{
			engineHostname = _IniFile.GetValue(propOldBrokerName2);
			if ( engineHostname != null )
			{
				_IniFile.RemoveProperty(propOldBrokerName2);
				_IniFile.SetValue(propBrokerName, engineHostname);
				_IniFile.Save();
			}
			else
			{
				engineHostname = _IniFile.GetValue(propOldBrokerName1);
				if ( engineHostname != null)
				{
					_IniFile.RemoveProperty(propOldBrokerName1);
					_IniFile.SetValue(propBrokerName, engineHostname);
					_IniFile.Save();
				}
			}
		}
		return engineHostname;
	}//getEngineHostname

	public String getProviderName()
	{
		return _IniFile.GetValue(propProviderName);
	}

	public boolean getAutoconnect() {
		return _IniFile.GetBooleanValue(propAutoConnect);
	}

	public int getMaxJobs()
	{
		return _IniFile.GetIntValue(propMaxJobs);
	}

	public void setMaxJobs(int max)
	{
	}

	public int getDebugOutput()
	{
		return _IniFile.GetIntValue(propOutputDbg);
	}

	public void initialize()
	{
		setupIniFile();
	}

	void setupIniFile()
	{
		// Extra parameters go after the defaults in the text handed to IniFile.
		if ( kIniFileExtraParams.length() > 0)
		{
			String extraParams = kIniFileDefault + kIniFileExtraParams;
			_IniFile = new IniFile( kIniFileName, extraParams);
		}
		else
		{
			_IniFile = new IniFile ( kIniFileName, kIniFileDefault);
		}
	}

	public boolean validate()
	{
		boolean result = true;

		// Make sure we have valid inputs from the inifile
		String brokerName = _IniFile.GetValue(propBrokerName);
		// Same key migration as getEngineHostname, so validating can rewrite and save the file.
		if ( brokerName == null)
		{
			brokerName = _IniFile.GetValue(propOldBrokerName2);
			if ( brokerName != null )
			{
				_IniFile.RemoveProperty(propOldBrokerName2);
				_IniFile.SetValue(propBrokerName, brokerName);
				_IniFile.Save();
			}
			else
			{
				brokerName = _IniFile.GetValue(propOldBrokerName1);
				if ( brokerName != null)
				{
					_IniFile.RemoveProperty(propOldBrokerName1);
					_IniFile.SetValue(propBrokerName, brokerName);
					_IniFile.Save();
				}
			}
		}
		String providerName = _IniFile.GetValue(propProviderName);

		// Valid only when both the broker hostname and the provider name are non-null and
		// non-empty.
		if(brokerName==null||brokerName.equals("") == true)
			result = false;
		else if (providerName==null ||  providerName.equals("") == true)
			result = false;
		return result;
		}

	public void setMaxJobsSupported(int nMaxJobs)
	{
		_MaxJobs = nMaxJobs;
		// Rebuilds the default text so its MaxJobs line matches, e.g. setMaxJobsSupported(4) makes
		// it end "=4".
		kIniFileDefault = propProviderName + "="
				+ "\r\n" + propBrokerName + "="
				+ "\r\n" + propAutoConnect + "=FALSE"
				+ "\r\n" + propOutputDbg + "=1"
				+ "\r\n" + propMaxJobs + "=" + _MaxJobs + "\r\n";
	}

	public void setIniFilename(String fname)
	{
		// fname is appended to the working directory and separator, so it is treated as a relative
		// name.
		kIniFileName = System.getProperty("user.dir") + System.getProperty("file.separator") + fname;
	}

	public void setIniFileExtraParams(String params)
	{
		kIniFileExtraParams = params;
	}

}
