package com.evmero.framework.springkit;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * Kanas框架的Slf4j日志支持类
 * 
 */
public class LoggerHelperDefinitionParser implements BeanDefinitionParser {

	/**
	 * 实现BeanDefinitionParser接口的parse方法
	 * 
	 * @param element
	 *            the element that is to be parsed into one or more
	 *            BeanDefinitions
	 * @param parserContext
	 *            the object encapsulating the current state of the parsing
	 *            process
	 * @return the primary BeanDefinition (can be <code>null</code> as in the
	 *         case of simple parser)
	 */

	public BeanDefinition parse(Element element, ParserContext parserContext) {
		// The definition goes straight into the registry, so nothing is handed back to the caller.
		BeanDefinitionRegistry bdr = parserContext.getRegistry();

		RootBeanDefinition rbd = new RootBeanDefinition();
		rbd.setAbstract(false);
		rbd.setBeanClass(LoggerHelper.class);
		rbd.setScope(BeanDefinition.SCOPE_SINGLETON);
		rbd.setLazyInit(false);

		// The bean name is the fully qualified class name, so a second logger-autowire element
		// targets the same name rather than adding another bean.
		bdr.registerBeanDefinition(LoggerHelper.class.getName(), rbd);
		// Returning null is allowed for parsers that register their definitions themselves.
		return null;
	}

}
