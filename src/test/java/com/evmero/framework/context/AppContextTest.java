/*
 * Tests the AppContext registry: the function a module's access URL produces, refusal of a
 * function id that is already registered with a message naming both sources, indexing of nested
 * catalog categories, and empty results for unknown ids.
 */
package com.evmero.framework.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evmero.framework.system.Catalog;
import com.evmero.framework.system.Category;
import com.evmero.framework.system.Function;
import com.evmero.framework.system.FunctionGroup;
import com.evmero.framework.system.Module;
import com.evmero.framework.web.context.WebAppEvmeroContext;

import org.junit.Test;

/**
 * The registry as ContextLoader fills it.
 */
public class AppContextTest {

	/**
	 * Built with a null argument; JUnit creates a new test object per method, so each test starts
	 * with an empty registry.
	 */
	private final AppContext ctx = new WebAppEvmeroContext(null);

	private static Module module(String id, String accessURL) {
		Module m = new Module();
		m.setId(id);
		m.setAccessURL(accessURL);
		return m;
	}

	/**
	 * Passes only if registerModule throws IllegalArgumentException and its message contains every
	 * given fragment; a successful registration fails the test.
	 */
	private static void assertRefused(AppContext ctx, Module module, String... parts) {
		try {
			ctx.registerModule(module);
			fail("registered " + module.getId());
		} catch (IllegalArgumentException e) {
			for (String part : parts) {
				assertTrue(e.getMessage(), e.getMessage().contains(part));
			}
		}
	}

	@Test
	public void anAccessUrlRegistersItsFunctionOnce() {
		Module crm = module("crm", "crm/home");
		ctx.registerModule(crm);

		assertEquals(1, ctx.listFunctions().size());
		Function f = ctx.listFunctions().get(0);
		// The derived function id is the module id with the prefix f_, and its target is the
		// access URL.
		assertEquals("f_crm", f.getId());
		assertEquals("crm/home", f.getTarget());
		assertSame(crm, f.getSuperModule());

		// A second module with id crm derives the same id f_crm, so it is refused; the message
		// lists both entries as module id, colon and target, the registered one first.
		assertRefused(ctx, module("crm", "crm/other"), "f_crm", "(crm:crm/home|", ",crm:crm/other|f_crm");
	}

	/**
	 * Builds a module with no access URL whose single group holds one function, with the group and
	 * function back references set by hand.
	 */
	private static Module moduleWithFunction(String moduleId, String functionId, String target) {
		Module m = module(moduleId, null);
		FunctionGroup g = new FunctionGroup();
		g.setId(moduleId + "_main");
		g.setSuperModule(m);
		Function f = new Function();
		f.setId(functionId);
		f.setTarget(target);
		f.setSuperGroup(g);
		f.setSuperModule(m);
		g.getFunctions().add(f);
		m.getGroups().add(g);
		return m;
	}

	@Test
	public void aFunctionIdFoundTwiceAcrossGroupsIsRefused() {
		ctx.registerModule(moduleWithFunction("a", "shared", "a/list"));
		// The same function id under another module's group is refused even though the targets
		// differ; the message names both modules with their targets.
		assertRefused(ctx, moduleWithFunction("b", "shared", "b/list"), "shared", "(a:a/list|", ",b:b/list|");
	}

	@Test
	public void setCatalogIndexesNestedCategories() {
		Category root = new Category();
		root.setId("root");
		Category sub = new Category();
		sub.setId("sub");
		Category leaf = new Category();
		leaf.setId("leaf");
		root.getSubCategories().add(sub);
		sub.getSubCategories().add(leaf);
		Catalog catalog = new Catalog();
		catalog.getCategories().add(root);

		ctx.setCatalog(catalog);
		assertSame(catalog, ctx.getCatalog());
		assertSame(leaf, ctx.getCategory("leaf"));
		assertSame(sub, ctx.getCategory("sub"));
		// listCategories counts every level: root, sub and leaf give 3.
		assertEquals(3, ctx.listCategories().size());
	}

	@Test
	public void unknownIdsGiveEmptyLists() {
		assertTrue(ctx.listModulesByCategoryId("none").isEmpty());
		assertTrue(ctx.listPortletsByModuleId("none").isEmpty());
	}
}
