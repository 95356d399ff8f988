package com.evmero.framework.system.factory;

import javax.servlet.http.HttpServletRequest;

/**
 * Module filter used to filter module interceptors
 * 
 */
public interface ModuleFilter {

	/**
	 * Checks if the module listener should be hooked on the request
	 * 
	 * @param name
	 *            interceptor name
	 * @param request
	 *            current request
	 * @return true if the interceptor should be hooked on the request
	 */
	public boolean filter(String name, HttpServletRequest request);
}
