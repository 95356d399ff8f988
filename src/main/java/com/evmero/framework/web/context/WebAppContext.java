package com.evmero.framework.web.context;

import com.evmero.framework.context.EvmeroContext;

/**
 * WebAppContext : 运行上下文
 * 
 */
public interface WebAppContext extends EvmeroContext {
	/**
	 * Servlet context attribute key for the root context, e.g.
	 * "com.evmero.framework.web.context.WebAppContext.ROOT".
	 */
	String ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE = WebAppContext.class.getName() + ".ROOT";
}
