/*
 * Writes a component's template text for a locale straight to the response. The component id and
 * the locale come from the request path, and the text is resolved through the root web context.
 */
package com.evmero.framework.web.controller;

import com.evmero.framework.web.context.support.WebAppContextUtils;

import java.io.PrintWriter;

import javax.inject.Singleton;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.ServletContextAware;

/**
 * ComponentController : 组件控制器（按语言环境输出组件模板）
 * 
 */
@Controller("com.evmero.framework.web.controller.ComponentController")
@RequestMapping("/evmero/component")
@Singleton
public class ComponentController implements ServletContextAware {

	private ServletContext servletContext;

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	@RequestMapping(value = "/{componentId}/{locale}")
	public void getComponentById(@PathVariable("componentId") String componentId, @PathVariable("locale") String locale, PrintWriter out,
			HttpServletRequest request) {
		// An empty locale is replaced by the request's locale in its toString form, for example
		// "zh_CN".
		if (locale == null || locale.equals("")) {
			locale = request.getLocale().toString();
		}
		// When the lookup yields null, PrintWriter prints the text null.
		out.print(WebAppContextUtils.getComponent(servletContext, componentId, locale));
	}

}
