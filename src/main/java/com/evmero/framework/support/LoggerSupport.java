/*
 * Static logging helpers that check the level first, so the message parts are joined only when
 * debug output is on.
 */
package com.evmero.framework.support;

import org.slf4j.Logger;

/**
 * Logging helpers that build a message only when its level is enabled.
 */
public class LoggerSupport {

	private LoggerSupport() {

	}

	/**
	 * Joins the parts into one message and logs it at debug level, only when debug is enabled.
	 * 
	 * @param logger
	 *            the logger to write to
	 * @param parts
	 *            the parts of the message, joined without separators
	 */
	public static void logDebug(Logger logger, Object... parts) {
		if (logger.isDebugEnabled()) {
			// Each part is appended through its string form; a null part appends the text null
			// rather than failing.
			StringBuffer sb = new StringBuffer();
			for (Object part : parts) {
				sb.append(part);
			}
			logger.debug(sb.toString());
		}
	}
}
