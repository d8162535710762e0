package com.dratetro.dms.providerlib;

import com.dratetro.dms.workgroup.services.LoggerInterface;

/**
 * Handed in by the provider application; creates the engines that run the jobs.
 */
public interface IEngineFactory {

	IEngine CreateEngine(LoggerInterface logger);

	boolean isReuseEngineSupported();
}
