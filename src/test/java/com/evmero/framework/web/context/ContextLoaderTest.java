/*
 * Drives ContextLoader directly, with no listener and no Spring MVC: each test builds a
 * MockServletContext over a folder, calls initWebAppContext and inspects the returned
 * WebAppContext. The checks cover id prefixes, skipped groups, property defaults, failed starts
 * and the rule of one context per servlet context. loadExample points the loader at the example's
 * properties file. Tests on src/test/resources/webapp leave that parameter out, so the properties
 * come from the class path. ids and set reduce lists to unordered sets, because listing order is
 * not asserted here. Module ordering and the WebAppContextUtils readers are covered as well.
 */
package com.evmero.framework.web.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evmero.framework.system.Function;
import com.evmero.framework.system.FunctionGroup;
import com.evmero.framework.system.Module;
import com.evmero.framework.web.context.support.WebAppContextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;

/**
 * The rules that ContextLoader applies while it reads the properties and the module folder.
 */
public class ContextLoaderTest {

	private static MockServletContext servletContext(String root) {
		return new MockServletContext(root, new FileSystemResourceLoader());
	}

	private static WebAppContext loadExample(MockServletContext servletContext) {
		// Must be set before initWebAppContext, which reads the parameter while loading.
		servletContext.addInitParameter(ContextLoader.WEB_CONTEXT_CONFIG_PARA, "/WEB-INF/evmero.properties");
		return new ContextLoader().initWebAppContext(servletContext);
	}

	private static Set<String> ids(List<?> items) {
		Set<String> ids = new HashSet<String>();
		for (Object item : items) {
			// Anything that is not a Module is cast to Function, so a list of any other type
			// throws ClassCastException.
			ids.add(item instanceof Module ? ((Module) item).getId() : ((Function) item).getId());
		}
		return ids;
	}

	private static Set<String> set(String... items) {
		Set<String> set = new HashSet<String>();
		for (String item : items) {
			set.add(item);
		}
		return set;
	}

	@Test
	public void moduleAndFunctionIdsArePrefixed() {
		WebAppContext ctx = loadExample(servletContext("example"));

		// The folder prefixes module ids; a module without one is numbered.
		assertEquals(set("crm-contacts", "crm-0", "sales-orders"), ids(ctx.listModules()));
		// Groups, nested ones too, and functions take the module prefix; an access URL adds f_<id>.
		FunctionGroup export = ctx.getFunctionGroup("crm-contacts_export");
		// The nested export group links both to its parent group and to the module that holds it.
		assertSame(ctx.getFunctionGroup("crm-contacts_main"), export.getSuperGroup());
		assertSame(ctx.getModule("crm-contacts"), export.getSuperModule());
		assertEquals(set("crm-contacts_list", "crm-contacts_crm/contacts_save", "crm-contacts_csv", "f_crm-contacts"),
				ids(ctx.listFunctions()));
		// The unprefixed, numbered module still links to its category from catalog.xml.
		assertSame(ctx.getCategory("customers"), ctx.getModule("crm-0").getSuperCategory());
	}

	@Test
	public void duplicateAndBlankGroupIdsAreSkippedWithTheirFunctions() {
		WebAppContext ctx = new ContextLoader().initWebAppContext(servletContext("src/test/resources/webapp"));

		Module cart = ctx.getModule("shop-cart");
		FunctionGroup main = ctx.getFunctionGroup("shop-cart_main");
		// The first group keeps its place in the module and is the one that got the prefix.
		assertSame(cart.getGroups().get(0), main);
		assertEquals("shop-cart_view", main.getFunctions().get(0).getId());
		// A group id already used in the module, at any depth, or a blank one, is neither prefixed
		// nor linked, and neither are its functions.
		FunctionGroup nested = main.getGroups().get(0);
		FunctionGroup again = cart.getGroups().get(1);
		FunctionGroup blank = cart.getGroups().get(2);
		assertEquals("main", nested.getId());
		assertEquals("main", again.getId());
		// A blank group id comes back as null.
		assertNull(blank.getId());
		for (FunctionGroup skipped : new FunctionGroup[] { nested, again, blank }) {
			assertNull(skipped.getSuperModule());
			assertNull(skipped.getFunctions().get(0).getSuperModule());
		}
		assertEquals("again", again.getFunctions().get(0).getId());
		// Without a catalog.xml there are no categories.
		assertNull(ctx.getCatalog());
		assertTrue(ctx.listCategories().isEmpty());
	}

	@Test
	public void missingOrBlankPropertiesTakeTheirDefaults() {
		// Without the context parameter the properties come from the class path.
		WebAppContext ctx = new ContextLoader().initWebAppContext(servletContext("src/test/resources/webapp"));

		// Present in the class-path properties; the keys checked below fall back to defaults.
		assertEquals("Shop", ctx.getProperty("app.name"));
		assertEquals("/WEB-INF/evmero/modules/", ctx.getProperty(ContextLoader.CONFIG_KEY_SCAN_MODULE));
		assertEquals("en_US,zh_CN", ctx.getProperty(ContextLoader.CONFIG_KEY_LOCALES));
		assertEquals("en_US", ctx.getProperty(ContextLoader.CONFIG_KEY_DEFAULT_LOCALE));
		assertEquals("/WEB-INF/evmero/template/", ctx.getProperty(ContextLoader.CONFIG_KEY_WEB_TEMPLATE_HOME));
		// A blank template home is kept, and any i18n value but yes or no becomes no.
		assertEquals("", ctx.getProperty(ContextLoader.CONFIG_KEY_TEMPLATE_HOME));
		// Both flags were set to something other than yes or no, and each became no.
		assertEquals("no", ctx.getProperty(ContextLoader.CONFIG_KEY_I18N_ENABLED));
		assertEquals("no", ctx.getProperty(ContextLoader.CONFIG_KEY_SECURITY_METHOD_CHECK));
		// The method-check property also sets this static flag, which is shared by every test in
		// the same JVM.
		assertFalse(Function.METHOD_CHECK);
	}

	@Test
	public void aMissingPropertiesFileFailsTheStart() {
		MockServletContext servletContext = servletContext("example");
		servletContext.addInitParameter(ContextLoader.WEB_CONTEXT_CONFIG_PARA, "/WEB-INF/missing.properties");
		try {
			new ContextLoader().initWebAppContext(servletContext);
			fail("a context was created without its properties");
		} catch (IllegalStateException e) {
			// A failed start leaves nothing on the servlet context, so a later start is not
			// refused.
			assertNull(WebAppContextUtils.getWebApplicationContext(servletContext));
		}
	}

	@Test
	public void modulesWithoutASeedSortLast() {
		Module unseeded = new Module();
		Module seeded = new Module();
		seeded.setOrderSeed(1);
		List<Module> modules = new ArrayList<Module>(Arrays.asList(unseeded, seeded));

		// compareTo places seeded modules before unseeded ones.
		Collections.sort(modules);
		assertEquals(Arrays.asList(seeded, unseeded), modules);
		// Two modules without a seed compare as equal.
		assertEquals(0, unseeded.compareTo(new Module()));
	}

	@Test
	public void utilsReadNameVersionAndUptime() {
		MockServletContext servletContext = servletContext("example");
		long before = System.currentTimeMillis();
		loadExample(servletContext);

		assertEquals("Evmero Example", WebAppContextUtils.getApplicationName(servletContext));
		assertEquals("1.0.0", WebAppContextUtils.getApplicationVersion(servletContext));
		Date startup = WebAppContextUtils.getStartupDate(servletContext);
		assertTrue(startup.getTime() >= before);
		long uptime = WebAppContextUtils.getDuringTime(servletContext);
		// Uptime can be no longer than the time elapsed since before was taken.
		assertTrue(uptime >= 0 && uptime <= System.currentTimeMillis() - before);
	}

	@Test
	public void aSecondContextIsRefusedUntilTheFirstIsClosed() {
		MockServletContext servletContext = servletContext("example");
		ContextLoader loader = new ContextLoader();
		servletContext.addInitParameter(ContextLoader.WEB_CONTEXT_CONFIG_PARA, "/WEB-INF/evmero.properties");
		loader.initWebAppContext(servletContext);
		try {
			// A different loader instance is refused too, because the check is made against the
			// servlet context.
			new ContextLoader().initWebAppContext(servletContext);
			fail("a second context was created");
		} catch (IllegalStateException e) {
			// expected
		}
		loader.closeWebAppContext(servletContext);
		assertNull(WebAppContextUtils.getWebApplicationContext(servletContext));
		// After closing, the same loader can start again and reads the same three modules.
		assertEquals(set("crm-contacts", "crm-0", "sales-orders"), ids(loader.initWebAppContext(servletContext).listModules()));
	}
}
