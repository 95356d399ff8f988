/*
 * Lets FreeMarker templates call a resource bundle without failing: when the lookup or formatting
 * throws, the arguments are echoed instead.
 */
package com.evmero.framework.ext.support;

import freemarker.ext.beans.BeansWrapper;
import freemarker.ext.beans.ResourceBundleModel;
import freemarker.template.TemplateModelException;

import java.util.List;
import java.util.ResourceBundle;

public class FreeMarkerResourceBundleModel extends ResourceBundleModel {

	public FreeMarkerResourceBundleModel(ResourceBundle bundle, BeansWrapper wrapper) {
		super(bundle, wrapper);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object exec(List args) {
		try {
			return super.exec(args);
		} catch (TemplateModelException e) {
			// Each argument gets a trailing space, so args greeting and 5 give "greeting 5 ".
			StringBuffer sb = new StringBuffer();
			for (Object o : args) {
				sb.append(o).append(" ");
			}
			return sb.toString();
		}
	}

}
