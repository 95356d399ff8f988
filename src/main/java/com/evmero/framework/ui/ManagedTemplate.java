/*
 * Stores one named template as a map from locale string to template text, plus a default template
 * kept apart from that map, so clearTemplate and removeTemplate never reset it.
 */
package com.evmero.framework.ui;

import java.util.HashMap;
import java.util.Map;

public class ManagedTemplate {
	private String name;
	private String defaultTemplate = null;
	private Map<String, String> cachedTemplate = new HashMap<String, String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void clearTemplate() {
		cachedTemplate.clear();
	}

	public boolean containsLocale(String locale) {
		return cachedTemplate.containsKey(locale);
	}

	public void addTemplate(String locale, String template) {
		cachedTemplate.put(locale, template);
	}

	public void removeTemplate(String locale) {
		cachedTemplate.remove(locale);
	}

	/**
	 * Returns null for a locale never added; containsLocale separates that case from a locale
	 * stored with a null template.
	 */
	public String getTemplate(String locale) {
		return cachedTemplate.get(locale);
	}

	public String getDefaultTemplate() {
		return defaultTemplate;
	}

	public void setDefaultTemplate(String defaultTemplate) {
		this.defaultTemplate = defaultTemplate;
	}

}
