/*
 * Serves component template text for a web application, adding a servlet context to the shared
 * application context so template files can be read. A template's text comes from its managed
 * template when one is held there. Otherwise it is read line by line from the template cache
 * folder. Locale lookups fall back to the default template when the locale is unusable, unknown to
 * the template, or has no file.
 */
package com.evmero.framework.web.context;

import com.evmero.framework.context.AppContext;
import com.evmero.framework.ui.ManagedTemplate;
import com.evmero.framework.util.ExceptionHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.web.context.support.ServletContextResource;

/**
 * WebAppEvmeroContext: 运行上下文
 * 
 */
public class WebAppEvmeroContext extends AppContext implements WebAppContext {

	/**
	 * Set once in the constructor and used only to resolve template files as servlet context
	 * resources.
	 */
	private ServletContext servletContext;

	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	public WebAppEvmeroContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	/* (non Javadoc)
	 * @see com.evmero.framework.context.EvmeroContext#getDefaultComponentTemplate(java.lang.String)
	 */
	@Override
	public String getDefaultComponentTemplate(String key) {
		BufferedReader in = null;
		ManagedTemplate mt = componentTemplateMap.get(key);
		// Text already held on the managed template takes precedence over reading the file.
		if (null != mt.getDefaultTemplate()) {
			return mt.getDefaultTemplate();
		}
		// The path is TEMPLATE_CACHE_PATH followed by the template name. Each line read gets a
		// trailing newline, so a non-empty result always ends with one.
		Resource resource = new ServletContextResource(servletContext, ContextLoader.TEMPLATE_CACHE_PATH + mt.getName());
		StringBuffer buf = new StringBuffer();
		try {
			in = new BufferedReader(new InputStreamReader(resource.getInputStream()));
			String line = null;
			while ((line = in.readLine()) != null) {
				buf.append(line).append("\n");
			}
			in.close();
			in = null;
		} catch (IOException e) {
			ExceptionHelper.loggingError(e, logger);
			if (null != in) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
				in = null;
			}
			// On a read failure the error is logged and null goes back to the caller instead of
			// partial text.
			return null;
		}
		return buf.toString();
	}

	/* (non Javadoc)
	 * @see com.evmero.framework.context.EvmeroContext#getComponentTemplate(java.lang.String, java.lang.String)
	 */
	@Override
	public String getComponentTemplate(String key, String locale) {
		ManagedTemplate mt = componentTemplateMap.get(key);
		// An unusable locale, or one the managed template does not list, goes to the default
		// template before any file is touched.
		if (!isLocaleSegment(locale) || !mt.containsLocale(locale)) {
			return getDefaultComponentTemplate(key);
		}
		if (null != mt.getTemplate(locale)) {
			return mt.getTemplate(locale);
		}
		Resource resource = new ServletContextResource(servletContext, ContextLoader.TEMPLATE_CACHE_PATH + locale + "/" + mt.getName());
		if (!resource.exists()) {
			resource = null;
			// When the locale file is missing, the locale is removed from the managed template and
			// the default template is returned instead.
			mt.removeTemplate(locale);
			return getDefaultComponentTemplate(key);
		}
		BufferedReader in = null;
		StringBuffer buf = new StringBuffer();
		try {
			in = new BufferedReader(new InputStreamReader(resource.getInputStream()));
			String line = null;
			while ((line = in.readLine()) != null) {
				buf.append(line).append("\n");
			}
			in.close();
			in = null;
		} catch (IOException e) {
			ExceptionHelper.loggingError(e, logger);
			if (null != in) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
				in = null;
			}
			return null;
		}
		return buf.toString();
	}

	

	protected void setProperties(Properties properties) {
       this.properties = properties;
	}

	/**
	 * A locale such as "zh_CN" passes. Null, empty, or any value containing "..", '/' or '\' is
	 * rejected, so the locale can only name one folder directly under the cache path.
	 */
	private static boolean isLocaleSegment(String locale) {
		return null != locale && locale.length() > 0 && !locale.contains("..") && locale.indexOf('/') < 0
				&& locale.indexOf('\\') < 0;
	}
	


}
