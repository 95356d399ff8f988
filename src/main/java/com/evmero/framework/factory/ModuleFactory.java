/*
 * Registry contract for modules and their portlets, function groups and functions, plus the
 * category catalog. Implementations register items by id, answer lookups by id or by owner object,
 * and reset everything through cleanUp.
 */
package com.evmero.framework.factory;

import com.evmero.framework.system.Catalog;
import com.evmero.framework.system.Category;
import com.evmero.framework.system.Function;
import com.evmero.framework.system.FunctionGroup;
import com.evmero.framework.system.Module;
import com.evmero.framework.system.Portlet;

import java.util.List;

public interface ModuleFactory {
	void registerModule(Module module);

	void registerCategory(Category category);

	/**
	 * The list methods accept either the owning category or module object or its id.
	 */
	List<Module> listModulesByCategory(Category cat);

	List<Module> listModulesByCategoryId(String cid);

	List<Module> listModules();

	Module getModule(String id);

	List<Portlet> listPortletsByModule(Module module);

	List<Portlet> listPortletsByModuleId(String mid);

	Portlet getPortlet(String pid);

	FunctionGroup getFunctionGroup(String id);
	List<Function> listFunctions();
	List<Category> listCategories();
	Category getCategory(String id);

	void setCatalog(Catalog root);
	Catalog getCatalog();

	void cleanUp();
}
