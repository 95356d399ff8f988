/*
 * Starts the example web application under a mock servlet context the way a container would, then
 * sends GET requests through MockMvc and checks the JSON and text that the framework's endpoints
 * return. JUnit makes a new instance for every test, so each test gets its own listener and
 * servlet context: startContext loads the framework context before the test and stopContext closes
 * it afterwards. mvc builds the DispatcherServlet's Spring context on that same servlet context,
 * so it must run after startContext and after any change to the framework context that a test
 * wants served. body, json and ids chain together to turn a URL into an ordered list of item ids.
 */
package com.evmero.framework.web;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.evmero.framework.system.factory.CategoryFilter;
import com.evmero.framework.system.factory.ModuleFilter;
import com.evmero.framework.ui.ManagedTemplate;
import com.evmero.framework.web.context.ContextLoaderListener;
import com.evmero.framework.web.context.support.WebAppContextUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.context.support.ServletContextResource;

/**
 * The example web application as a servlet container starts it: web.xml's context parameter and
 * listener on the example's files, and the DispatcherServlet's own Spring config.
 */
public class ExampleWebAppTest {

	private MockServletContext servletContext;

	private ContextLoaderListener listener = new ContextLoaderListener();

	@Before
	public void startContext() {
		// FileSystemResourceLoader resolves "example" against the working directory, so the test
		// must run from the project root for /WEB-INF paths to reach example/WEB-INF.
		servletContext = new MockServletContext("example", new FileSystemResourceLoader());
		// Without this parameter the loader reads its properties from the class path instead of
		// the example's file.
		servletContext.addInitParameter("evmeroContextConfig", "/WEB-INF/evmero.properties");
		listener.contextInitialized(new ServletContextEvent(servletContext));
	}

	@After
	public void stopContext() {
		// Closes the framework context so that nothing stays registered on the servlet context
		// once the test ends.
		listener.contextDestroyed(new ServletContextEvent(servletContext));
	}

	/** The DispatcherServlet's context from evmero-servlet.xml, with the beans an application adds. */
	private MockMvc mvc(Class<?>... applicationBeans) {
		// Shares the listener's servlet context, so the /WEB-INF resource below and the framework
		// context stored there are both reachable.
		GenericWebApplicationContext web = new GenericWebApplicationContext(servletContext);
		new XmlBeanDefinitionReader(web).loadBeanDefinitions(
				new ServletContextResource(servletContext, "/WEB-INF/evmero-servlet.xml"));
		for (Class<?> bean : applicationBeans) {
			// Each class is registered under its fully qualified name, e.g.
			// com.evmero.framework.web.ExampleWebAppTest$NoCustomers, so passing the same class
			// twice leaves a single bean.
			web.registerBeanDefinition(bean.getName(), new RootBeanDefinition(bean));
		}
		// Must follow every registration: refresh instantiates the beans, and beans registered
		// after it would not be served.
		web.refresh();
		return MockMvcBuilders.webAppContextSetup(web).build();
	}

	private static String body(MockMvc mvc, String url) throws Exception {
		// Any status other than 200 fails the test here, so the helpers never parse an error page.
		return mvc.perform(get(url)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	private static JsonNode json(MockMvc mvc, String url) throws Exception {
		return new ObjectMapper().readTree(body(mvc, url));
	}

	/**
	 * Keeps element order, because the assertions compare lists and not sets.
	 */
	private static List<String> ids(JsonNode items) {
		List<String> ids = new ArrayList<String>();
		for (JsonNode item : items) {
			ids.add(item.get("id").asText());
		}
		return ids;
	}

	@Test
	public void servesTheCatalog() throws Exception {
		MockMvc mvc = mvc();
		JsonNode roots = json(mvc, "/evmero/category");
		assertEquals(asList("business", "system"), ids(roots));
		assertEquals("Business", roots.get(0).get("name").asText());
		assertEquals(asList("customers"), ids(roots.get(0).get("subCategories")));

		// A category id in the path lists that category's subcategories, and the /modules suffix
		// lists its modules.
		assertEquals(asList("customers"), ids(json(mvc, "/evmero/category/business")));
		assertEquals(asList("crm-0", "crm-contacts"), ids(json(mvc, "/evmero/category/customers/modules")));
	}

	@Test
	public void servesModulesAndPortlets() throws Exception {
		MockMvc mvc = mvc();
		JsonNode module = json(mvc, "/evmero/module/crm-contacts");
		assertEquals("Contacts", module.get("name").asText());
		assertEquals("crm/contacts", module.get("accessURL").asText());
		assertEquals(2, module.get("orderSeed").asInt());
		assertEquals(asList("recent-contacts"), ids(json(mvc, "/evmero/module/crm-contacts/portlets")));
		assertEquals("Open orders", json(mvc, "/evmero/portlet/open-orders").get("name").asText());
	}

	@Test
	public void accessEndpointsDescribeTheirItems() throws Exception {
		MockMvc mvc = mvc();
		JsonNode roots = json(mvc, "/evmero/access/category");
		// The access endpoints wrap the items in an object whose "identifier" and "label" keys
		// name the item fields that hold the id and the name.
		assertEquals("id", roots.get("identifier").asText());
		assertEquals("name", roots.get("label").asText());
		assertEquals(asList("business", "system"), ids(roots.get("items")));

		// The query parameters rename only the wrapper's keys; their values still name the item
		// fields "id" and "name".
		JsonNode subs = json(mvc, "/evmero/access/category/business?idkey=key&labelkey=text&itemskey=children");
		assertEquals("id", subs.get("key").asText());
		assertEquals("name", subs.get("text").asText());
		assertEquals(asList("customers"), ids(subs.get("children")));

		assertEquals(asList("crm-0", "crm-contacts"),
				ids(json(mvc, "/evmero/access/category/customers/modules").get("items")));
	}

	public static class NoCustomers implements CategoryFilter {
		public boolean filter(String category) {
			return !"customers".equals(category);
		}
	}

	public static class NoUnnamedModules implements ModuleFilter {
		public boolean filter(String name, HttpServletRequest request) {
			// Keeps every module except those whose id ends in "-0", which here removes only
			// crm-0.
			return !name.endsWith("-0");
		}
	}

	@Test
	public void accessEndpointsApplyTheApplicationsFilters() throws Exception {
		// Registering the filters as beans in the servlet's context is what makes the access
		// endpoints apply them.
		MockMvc mvc = mvc(NoCustomers.class, NoUnnamedModules.class);
		JsonNode roots = json(mvc, "/evmero/access/category").get("items");
		assertEquals(asList("business", "system"), ids(roots));
		// Business's only subcategory is filtered out, leaving an empty array.
		assertEquals(0, roots.get(0).get("subCategories").size());
		// With every subcategory filtered out, "items" comes back as JSON null rather than an
		// empty array.
		assertTrue(json(mvc, "/evmero/access/category/business").get("items").isNull());
		// The hidden category can still be reached by its own URL; only the module filter applies
		// there.
		assertEquals(asList("crm-contacts"), ids(json(mvc, "/evmero/access/category/customers/modules").get("items")));
		// The plain endpoints stay unfiltered.
		assertEquals(asList("crm-0", "crm-contacts"), ids(json(mvc, "/evmero/category/customers/modules")));
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void printsTheComponentTemplateForTheLocale() throws Exception {
		// A relative path, so it is the same folder that the servlet context sees as
		// /WEB-INF/evmero/cache.
		File cache = new File("example/WEB-INF/evmero/cache");
		try {
			write(new File(cache, "sample.temp"), "default template");
			write(new File(cache, "zh_CN/sample.temp"), "zh_CN template");
			ManagedTemplate mt = new ManagedTemplate();
			mt.setName("sample.temp");
			mt.addTemplate("zh_CN", null);
			mt.addTemplate("fr_FR", null);
			// Added to the framework context before mvc() builds the servlet context that serves
			// it.
			WebAppContextUtils.getWebApplicationContext(servletContext).addComponentTemplate("sample", mt);
			MockMvc mvc = mvc();

			// The response carries a trailing line break that the file does not have.
			assertEquals("zh_CN template\n", body(mvc, "/evmero/component/sample/zh_CN"));
			// fr_FR is listed but has no file, and en_US is not listed: both fall back to the default.
			assertEquals("default template\n", body(mvc, "/evmero/component/sample/fr_FR"));
			assertEquals("default template\n", body(mvc, "/evmero/component/sample/en_US"));
		} finally {
			// Runs even when an assertion fails, so later runs never find stale template files.
			FileSystemUtils.deleteRecursively(cache);
		}
	}
}
