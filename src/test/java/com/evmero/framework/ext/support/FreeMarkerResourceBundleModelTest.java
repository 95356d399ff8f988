/*
 * Tests the bundle model as a FreeMarker method: a known key is formatted with the call's
 * arguments, and an unknown key renders as the key followed by each argument and a space instead
 * of raising an error.
 */
package com.evmero.framework.ext.support;

import static org.junit.Assert.assertEquals;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringWriter;
import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class FreeMarkerResourceBundleModelTest {

	@Test
	public void missingKeysPrintTheirArgumentsInsteadOfFailing() throws Exception {
		// Loads the messages bundle that sits in this test's package, for the English locale.
		ResourceBundle bundle = ResourceBundle.getBundle(getClass().getPackage().getName() + ".messages", Locale.ENGLISH);
		Template template = new Template("t", "${bundle('greeting', 'Ann', 3)}|${bundle('missing', 'a', 'b')}",
				new Configuration(Configuration.VERSION_2_3_23));
		StringWriter out = new StringWriter();
		template.process(Collections.singletonMap("bundle", new FreeMarkerResourceBundleModel(bundle, new BeansWrapper())), out);
		assertEquals("Hello Ann, you have 3 orders|missing a b ", out.toString());
	}
}
