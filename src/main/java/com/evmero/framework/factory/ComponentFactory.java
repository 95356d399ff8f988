/*
 * Looks up component templates, either the default or one by name.
 */
package com.evmero.framework.factory;

public interface ComponentFactory {
	String getDefaultComponentTemplate(String componentName);
	String getComponentTemplate(String componentName, String templateName);
}
