/*
 * Static helpers that fetch the root web context from a servlet context attribute and use it to
 * read properties, startup time, component templates, and the category, module and portlet
 * catalog. The filtering helpers walk the category tree recursively. A category rejected by a
 * CategoryFilter is dropped together with its whole subtree, while a ModuleFilter decides on
 * single modules and also receives the current request. A null filter keeps everything. The
 * filtered tree builders return clones of the kept categories with their sub-category lists
 * replaced.
 */
package com.evmero.framework.web.context.support;

import com.evmero.framework.system.Catalog;
import com.evmero.framework.system.Category;
import com.evmero.framework.system.Module;
import com.evmero.framework.system.Portlet;
import com.evmero.framework.system.factory.CategoryFilter;
import com.evmero.framework.system.factory.ModuleFilter;
import com.evmero.framework.web.context.WebAppContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * WebAppContextUtils : 上下文帮助类
 * 
 */
public class WebAppContextUtils {

	/**
	 * The class is used only through its static methods.
	 */
	private WebAppContextUtils() {
	}

	/**
	 * 获取系统环境
	 * 
	 * @param servletContext
	 * @param key
	 * @return
	 */
	public static String getProperty(ServletContext servletContext, String key) {
		return getWebApplicationContext(servletContext).getProperty(key);
	}

	/**
	 * 获取系统名称
	 * 
	 * @param servletContext
	 * @return
	 */
	public static String getApplicationName(ServletContext servletContext) {
		return getProperty(servletContext, WebAppContext.APP_NAME);
	}

	/**
	 * 获取系统版本号
	 * 
	 * @param servletContext
	 * @return
	 */
	public static String getApplicationVersion(ServletContext servletContext) {
		return getProperty(servletContext, WebAppContext.APP_VERSION);
	}

	/**
	 * 获取系统启动时间
	 * 
	 * @param servletContext
	 * @return
	 */
	public static Date getStartupDate(ServletContext servletContext) {
		return getWebApplicationContext(servletContext).getStartupDate();
	}

	/**
	 * 获取启动时间长度(毫秒)
	 * 
	 * @param servletContext
	 * @return
	 */
	public static Long getDuringTime(ServletContext servletContext) {
		// Gives elapsed milliseconds since startup: with a startup time of 1000 ms and a current
		// time of 4500 ms, the result is 3500.
		return System.currentTimeMillis() - getWebApplicationContext(servletContext).getStartupDate().getTime();
	}

	/**
	 * 获取运行上下文
	 * 
	 * @param servletContext
	 * @return
	 */
	public static WebAppContext getWebApplicationContext(ServletContext servletContext) {
		// The root context must be stored under ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE before any
		// helper runs. If it is absent, this returns null, and the helpers that call methods on it
		// throw NullPointerException.
		return (WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
	}

	/**
	 * 获取指定组件
	 * 
	 * @param servletContext
	 * @param componentName
	 * @param locale
	 * @return
	 */
	public static String getComponent(ServletContext servletContext, String componentName, String locale) {
		// The locale is passed through unchanged; validating it and falling back are left to the
		// context.
		return ((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).getComponentTemplate(componentName,
				locale);
	}

	/**
	 * 获取默认组件
	 * 
	 * @param servletContext
	 * @param name
	 * @return
	 */
	public static String getDefaultComponent(ServletContext servletContext, String name) {
		return ((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).getDefaultComponentTemplate(name);
	}

	/**
	 * 获取目录
	 * 
	 * @param servletContext
	 * @return
	 */
	public static Catalog getCatalog(ServletContext servletContext) {
		return ((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).getCatalog();
	}

	/**
	 * 列出根节点
	 * 
	 * @param servletContext
	 * @return
	 */
	public static List<Category> listRootCategories(ServletContext servletContext) {
		return ((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).getCatalog().getCategories();
	}

	/**
	 * 根据目录列出模块
	 * 
	 * @param servletContext
	 * @param categoryId
	 * @return
	 */
	public static List<Module> listModulesByCategoryId(ServletContext servletContext, String categoryId) {
		return ((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).listModulesByCategoryId(categoryId);
	}

	/**
	 * 列出所有模块
	 * 
	 * @param servletContext
	 * @return
	 */
	public static List<Module> listModules(ServletContext servletContext) {
		return ((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).listModules();
	}

	/**
	 * 过滤模块列表
	 * 
	 * @param servletContext
	 * @param categoryId
	 * @param moduleFilter
	 * @param request
	 * @return
	 */
	public static List<Module> listModulesByCategoryId(ServletContext servletContext, String categoryId, ModuleFilter moduleFilter,
			HttpServletRequest request) {
		// Collects into a new list, so the context's own module list is not modified here. Modules
		// keep their order, and one is kept only when the filter returns true for its id and the
		// request.
		List<Module> modules = new ArrayList<Module>();
		for (Module module : ((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE))
				.listModulesByCategoryId(categoryId)) {
			if (null != moduleFilter) {
				if (!moduleFilter.filter(module.getId(), request)) {
					continue;
				}
			}
			modules.add(module);
		}
		return modules;
	}

	/**
	 * 根据标识取得模块
	 * 
	 * @param servletContext
	 * @param moduleId
	 * @return
	 */
	public static Module getModuleById(ServletContext servletContext, String moduleId) {
		return ((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).getModule(moduleId);
	}

	/**
	 * 根据模块标识列出部件
	 * 
	 * @param servletContext
	 * @param moduleId
	 * @return
	 */
	public static List<Portlet> listPortletsByModuleId(ServletContext servletContext, String moduleId) {
		return ((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).listPortletsByModuleId(moduleId);
	}

	/**
	 * 根据部件标识取得部件
	 * 
	 * @param servletContext
	 * @param portletId
	 * @return
	 */
	public static Portlet getPortletById(ServletContext servletContext, String portletId) {
		return ((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).getPortlet(portletId);
	}

	/**
	 * 列出所有目录菜单
	 * 
	 * @param servletContext
	 * @param categoryFilter
	 * @return
	 */
	public static List<Category> listRootCategories(ServletContext servletContext, CategoryFilter categoryFilter) {
		// Unlike the unfiltered overload, this returns cloned categories whose sub-category lists
		// are filtered at every level of the tree.
		return filterCategory(((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).getCatalog(),
				categoryFilter);
	}

	/**
	 * 列出下一级目录
	 * 
	 * @param servletContext
	 * @param categoryId
	 * @return
	 */
	public static List<Category> listSubCategories(ServletContext servletContext, String categoryId) {
		// Returns the category's own sub-category list, neither filtered nor cloned.
		return ((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).getCategory(categoryId)
				.getSubCategories();
	}

	/**
	 * 递归加载下级目录
	 * 
	 * @param servletContext
	 * @param categoryId
	 * @param categoryFilter
	 * @return
	 */
	public static List<Category> recurseSubCategories(ServletContext servletContext, String categoryId, CategoryFilter categoryFilter) {
		// May return null when the category has no sub-category that passes the filter, because
		// the Category overload of filterCategory turns an empty level into null.
		return filterCategory(((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).getCategory(categoryId),
				categoryFilter);
	}

	/**
	 * 列出下级目录
	 * 
	 * @param category
	 * @param categoryFilter
	 * @return
	 */
	public static List<Category> recurseSubCategories(Category category, CategoryFilter categoryFilter) {
		// Same filtering as the servlet-context overload, for a category the caller already holds.
		return filterCategory(category, categoryFilter);
	}

	/**
	 * 获取所有的子节点
	 * 
	 * @param parent
	 * @param categoryFilter
	 * @return
	 */
	public static List<Category> planeSubCategories(Category parent, CategoryFilter categoryFilter) {
		List<Category> cats = new ArrayList<Category>();

		// Flattens depth first, each kept category followed by its kept descendants. For children
		// B and C, where B has child D, the order is B, D, C. A rejected category hides all its
		// descendants, because recursion happens only after the filter check.
		for (Category category : parent.getSubCategories()) {
			if (null != categoryFilter) {
				if (!categoryFilter.filter(category.getId())) {
					continue;
				}
			}
			// The clone goes into the result, but recursion continues on the original category, so
			// the clone's own sub-category list is left as clone() produced it.
			Category cat = category.clone();
			cats.add(cat);
			cats.addAll(planeSubCategories(category, categoryFilter));
		}
		return cats;
	}

	/**
	 * 平铺所有子模块
	 * 
	 * @param parent
	 * @param moduleFilter
	 * @param request
	 * @return
	 */
	public static List<Module> planeSubModules(Category parent, ModuleFilter moduleFilter, HttpServletRequest request) {
		List<Module> modules = new ArrayList<Module>();
		// The parent's own modules come first, in order, followed by the modules of each
		// sub-category in turn.
		for (Module module : parent.getModules()) {
			if (null != moduleFilter) {
				if (!moduleFilter.filter(module.getId(), request)) {
					continue;
				}
			}
			modules.add(module);
		}
		// Sub-categories are always descended into; the module filter only decides which modules
		// are kept.
		for (Category category : parent.getSubCategories()) {
			modules.addAll(planeSubModules(category, moduleFilter, request));
		}
		return modules;
	}

	/**
	 * 完整树
	 * 
	 * @param catalog
	 * @param categoryFilter
	 * @return
	 */
	public static List<Category> filterCategory(Catalog catalog, CategoryFilter categoryFilter) {
		List<Category> cats = new ArrayList<Category>();
		// Top level of the tree: the result is never null. An empty catalog, or a filter rejecting
		// every top category, gives an empty list.
		for (Category category : catalog.getCategories()) {
			if (null != categoryFilter) {
				if (!categoryFilter.filter(category.getId())) {
					continue;
				}
			}
			Category cat = category.clone();
			// The kept category is cloned and its sub-category list is replaced by the filtered
			// subtree, which is null for a category with no kept children.
			cat.setSubCategories(filterCategory(category, categoryFilter));
			cats.add(cat);
		}
		return cats;
	}

	/**
	 * 子树
	 * 
	 * @param parent
	 * @param categoryFilter
	 * @return
	 */
	public static List<Category> filterCategory(Category parent, CategoryFilter categoryFilter) {
		List<Category> cats = new ArrayList<Category>();
		for (Category category : parent.getSubCategories()) {
			if (null != categoryFilter) {
				if (!categoryFilter.filter(category.getId())) {
					continue;
				}
			}
			Category cat = category.clone();
			cat.setSubCategories(filterCategory(category, categoryFilter));
			cats.add(cat);
		}
		// An empty level becomes null, so leaves of the filtered tree carry a null sub-category
		// list rather than an empty one.
		if (cats.size() == 0) {
			cats = null;
		}
		return cats;
	}

	/**
	 * 获取指定目录对象
	 * 
	 * @param servletContext
	 * @param categoryId
	 * @return
	 */
	public static Category getCategoryById(ServletContext servletContext, String categoryId) {
		return ((WebAppContext) servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE)).getCategory(categoryId);
	}

}
