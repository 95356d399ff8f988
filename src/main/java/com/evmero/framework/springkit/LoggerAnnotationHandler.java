/*
 * Registers a Spring XML namespace handler whose logger-autowire element is parsed by
 * LoggerHelperDefinitionParser, which registers a LoggerHelper bean.
 */
package com.evmero.framework.springkit;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

/**
 * Logger注解注入助手，Kanas缺省使用了slf4j的Logger类。<p/>
 * 通过Spring的XML标签<code>logger-autowire</code>注册{@link LoggerHelper}。
 * 
 */
public class LoggerAnnotationHandler extends NamespaceHandlerSupport {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * 
	 * @org.springframework.beans.factory.xml.NamespaceHandlerSupport
	 */
	public void init() {
		// Spring calls init once per namespace, before any element of it is parsed.
		this.registerBeanDefinitionParser("logger-autowire",
				new LoggerHelperDefinitionParser());
	}
}
