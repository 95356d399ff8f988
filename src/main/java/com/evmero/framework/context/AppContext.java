/*
 * Holds the application's in-memory registry of modules, portlets, categories, function groups and
 * functions, each indexed by id in its own map. registerModule indexes a module's portlets, adds a
 * synthetic function for its access URL, then walks its function groups recursively, rejecting any
 * function id already indexed. setCatalog registers the catalog's category tree depth-first.
 * Lookups only read these maps. cleanUp empties every registry map and the catalog, but keeps the
 * properties, startup date and i18n flag.
 */
package com.evmero.framework.context;

import com.evmero.framework.system.Catalog;
import com.evmero.framework.system.Category;
import com.evmero.framework.system.Function;
import com.evmero.framework.system.FunctionGroup;
import com.evmero.framework.system.Module;
import com.evmero.framework.system.Portlet;
import com.evmero.framework.ui.ManagedTemplate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class AppContext implements EvmeroContext {
	/**
	 * Templates stored under the caller's key; this class only writes it and empties it in
	 * cleanUp.
	 */
	protected Map<String, ManagedTemplate> componentTemplateMap = new HashMap<String, ManagedTemplate>();
	protected Map<String, Module> modules = new HashMap<String, Module>();
	protected Catalog catalog;
	protected boolean i18nEnabled = false;
	protected Map<String, Category> categoryIndex = new HashMap<String, Category>();
	protected Map<String, Portlet> portletIndex = new HashMap<String, Portlet>();
	protected Map<String, FunctionGroup> functionGroupIndex = new HashMap<String, FunctionGroup>();
	protected Map<String, Function> functionIndex = new HashMap<String, Function>();
	/**
	 * Nothing in this class assigns it, so a subclass must set it before getProperty is called, or
	 * that call throws a NullPointerException.
	 */
	protected Properties properties;
	protected Date startupDate;

	public String getProperty(String key) {
		return this.properties.getProperty(key);
	}

	@Override
	public Date getStartupDate() {
		return this.startupDate;
	}

	@Override
	public void setStartupDate(Date date) {
		this.startupDate = date;
	}

	@Override
	public void addComponentTemplate(String key, ManagedTemplate template) {
		this.componentTemplateMap.put(key, template);
	}

	@Override
	public List<Module> listModulesByCategory(Category cat) {
		// A null category yields a new empty list instead of null.
		if (cat != null)
			return cat.getModules();
		return new ArrayList<Module>();
	}

	@Override
	public List<Module> listModulesByCategoryId(String cid) {
		// An unknown id yields a new empty list instead of null.
		if (this.categoryIndex.containsKey(cid))
			return this.categoryIndex.get(cid).getModules();
		return new ArrayList<Module>();
	}

	@Override
	public List<Module> listModules() {
		// Returns a new list, so adding to or removing from it leaves the registry unchanged; its
		// order follows HashMap iteration, not registration order.
		return new ArrayList<Module>(modules.values());
	}

	@Override
	public Module getModule(String id) {
		return modules.get(id);
	}

	@Override
	public FunctionGroup getFunctionGroup(String id) {
		return this.functionGroupIndex.get(id);
	}

	@Override
	public List<Portlet> listPortletsByModule(Module module) {
		if (module != null)
			return module.getPortlets();
		return new ArrayList<Portlet>();
	}

	@Override
	public List<Portlet> listPortletsByModuleId(String mid) {
		Module m = this.modules.get(mid);
		if (m == null) {
			return new ArrayList<Portlet>();
		} else {
			return m.getPortlets();
		}
	}

	@Override
	public Portlet getPortlet(String pid) {
		return this.portletIndex.get(pid);
	}

	/**
	 * Indexes a group and then its subgroups, depth-first. A group id already present silently
	 * replaces the earlier entry, but a function id already present throws
	 * IllegalArgumentException naming both functions' module ids, targets and methods.
	 */
	private void registerFunction(FunctionGroup group) {
		this.functionGroupIndex.put(group.getId(), group);
		for (Function f : group.getFunctions()) {
			if (this.functionIndex.containsKey((f.getId()))) {
				StringBuffer msg = new StringBuffer("Duplicated function was found with key ");
				Function df = this.functionIndex.get(f.getId());
				msg.append(f.getId()).append(", resource ")
				.append("(").append(df.getSuperGroup().getSuperModule().getId())
				.append(":").append(df.getTarget()).append("|").append(df.getMethod())
				.append(",")
				.append(f.getSuperGroup().getSuperModule().getId())
				.append(":").append(f.getTarget()).append("|").append(f.getMethod());
				throw new IllegalArgumentException(msg.toString());
			}
			this.functionIndex.put(f.getId(), f);
		}
		// Subgroups run after this group's own functions, so a duplicate inside a subgroup is
		// found only after the parent's functions are indexed.
		for (FunctionGroup g : group.getGroups()) {
			registerFunction(g);
		}
	}

	@Override
	public void registerModule(Module module) {
		// A later module with the same id replaces this entry, and its portlets overwrite same-id
		// entries in the portlet index.
		modules.put(module.getId(), module);
		for (Portlet p : module.getPortlets()) {
			this.portletIndex.put(p.getId(), p);
		}

		// A module with an access URL gets a synthetic function keyed "f_" plus its id: module crm
		// yields f_crm, targeting that URL. It is indexed before the module's groups, so a group
		// function with that same id then fails.
		if (null != module.getAccessURL()) {
			String funcKey = "f_" + module.getId();
			if (this.functionIndex.containsKey(funcKey)) {
				StringBuffer msg = new StringBuffer("Duplicated function was found with key ");
				Function df = this.functionIndex.get(funcKey);
				msg.append(funcKey).append(", resource ")
				.append("(").append(df.getSuperModule().getId())
				.append(":").append(df.getTarget()).append("|").append(df.getMethod())
				.append(",")
				.append(module.getId())
				.append(":").append(module.getAccessURL()).append("|").append(funcKey);
				throw new IllegalArgumentException(msg.toString());
			}
			// Only the id, target and owning module are set; the synthetic function has no group
			// and no method.
			Function func = new Function();
			func.setId(funcKey);
			func.setTarget(module.getAccessURL());
			func.setSuperModule(module);
			this.functionIndex.put(funcKey, func);
		}
		for (FunctionGroup g : module.getGroups()) {
			registerFunction(g);
		}
	}

	@Override
	public void registerCategory(Category category) {
		this.categoryIndex.put(category.getId(), category);
	}

	@Override
	public void cleanUp() {
		this.componentTemplateMap.clear();
		this.modules.clear();
		this.catalog = null;
		this.portletIndex.clear();
		this.functionGroupIndex.clear();
		this.functionIndex.clear();
		this.categoryIndex.clear();
	}

	@Override
	public List<Category> listCategories() {
		// Includes subcategories, because setCatalog indexes the whole tree.
		return new ArrayList<Category>(this.categoryIndex.values());
	}

	@Override
	public Category getCategory(String id) {
		return this.categoryIndex.get(id);
	}

	@Override
	public void setCatalog(Catalog root) {
		// Categories indexed earlier stay in the index, and a null catalog only clears the field.
		this.catalog = root;
		if (root != null) {
			for (Category cate : root.getCategories()) {
				registerCategories(cate);
			}
		}
	}

	@Override
	public List<Function> listFunctions() {
		return new ArrayList<Function>(this.functionIndex.values());
	}

	@Override
	public Catalog getCatalog() {
		return this.catalog;
	}

	public boolean isI18nEnabled() {
		return i18nEnabled;
	}

	public void setI18nEnabled(boolean i18nEnabled) {
		this.i18nEnabled = i18nEnabled;
	}

	/**
	 * Indexes each category before its subcategories and skips null entries.
	 */
	private void registerCategories(Category cat) {
		if (cat != null) {
			registerCategory(cat);
			for (Category c : cat.getSubCategories()) {
				registerCategories(c);
			}
		}
	}
}
