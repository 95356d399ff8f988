/*
 * Contract for the application context: joins component-template and module-registry lookups with
 * configuration properties and the startup date.
 */
package com.evmero.framework.context;

import com.evmero.framework.factory.ComponentFactory;
import com.evmero.framework.factory.ModuleFactory;
import com.evmero.framework.ui.ManagedTemplate;

import java.util.Date;

public interface EvmeroContext extends ComponentFactory, ModuleFactory {
	void addComponentTemplate(String key, ManagedTemplate template);

	String getProperty(String key);
	Date getStartupDate();
	void setStartupDate(Date date);

	/**
	 * Property key names.
	 */
	public static final String APP_NAME = "app.name";
	public static final String APP_VERSION = "app.version";
	public static final String APP_STARTUP_TIME = "app.startup.time";
}
