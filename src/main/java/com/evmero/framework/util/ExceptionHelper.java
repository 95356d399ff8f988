/*
 * Logs an exception at error level, using its toString as the message and passing the exception
 * itself so the stack trace is printed.
 */
package com.evmero.framework.util;

import org.slf4j.Logger;

/**
 * Exception helpers
 * 
 */
public class ExceptionHelper {

	private ExceptionHelper() {

	}

	/**
	 * Logs an exception with its stack trace at error level
	 * 
	 * @param e
	 *            the exception
	 * @param logger
	 *            the logger to write to
	 */
	public static void loggingError(Exception e, Logger logger) {
		logger.error(e.toString(), e);
	}
}
