/*
 * Exposes the catalog held in the root web context as response-body endpoints under /evmero. They
 * cover categories, modules and portlets by id, plus /access variants that apply the optional
 * filters. Every handler reads through WebAppContextUtils, using the servlet context received
 * through ServletContextAware. The /access endpoints wrap their items in a map that also tells the
 * client which item properties act as identifier and label.
 */
package com.evmero.framework.web.controller;

import com.evmero.framework.system.Category;
import com.evmero.framework.system.Module;
import com.evmero.framework.system.Portlet;
import com.evmero.framework.system.factory.CategoryFilter;
import com.evmero.framework.system.factory.ModuleFilter;
import com.evmero.framework.web.context.support.WebAppContextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Singleton;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.ServletContextAware;

/**
 * 获取系统中所有目录和模块情况
 * 
 * 
 */
@Controller("com.evmero.framework.web.controller.ModuleController")
@RequestMapping("/evmero")
@Singleton
public class ModuleController implements ServletContextAware {

	/**
	 * 上下文
	 */
	private ServletContext servletContext;

	/**
	 * category过滤器
	 */
	@Autowired(required = false)
	private CategoryFilter categoryFilter = null;

	/**
	 * module过滤器
	 */
	@Autowired(required = false)
	private ModuleFilter moduleFilter = null;

	/**
	 * 设置上下文
	 */
	public void setServletContext(ServletContext servletContext) {
		// Spring calls this as a ServletContextAware bean; every handler depends on this
		// reference.
		this.servletContext = servletContext;
	}

	/**
	 * 根据目录id取得对应的模块列表
	 * 
	 * @return
	 */
	@RequestMapping("/category/{categoryId}/modules")
	@ResponseBody
	public List<Module> listModuleByCategoryId(@PathVariable("categoryId") String categoryId) {
		// Unfiltered: every module of the category is returned, unlike the /access variant.
		return WebAppContextUtils.listModulesByCategoryId(servletContext, categoryId);
	}

	/**
	 * 根据模块id取得模块信息
	 * 
	 * @return
	 */
	@RequestMapping("/module/{moduleId}")
	@ResponseBody
	public Module getModuleById(@PathVariable("moduleId") String moduleId) {
		return WebAppContextUtils.getModuleById(servletContext, moduleId);
	}

	/**
	 * 根据模块id取得下属部件列表
	 * 
	 * @return
	 */
	@RequestMapping("/module/{moduleId}/portlets")
	@ResponseBody
	public List<Portlet> listPortletsByModuleId(@PathVariable("moduleId") String moduleId) {
		return WebAppContextUtils.listPortletsByModuleId(servletContext, moduleId);
	}

	/**
	 * 取得指定部件的信息
	 * 
	 * @param portletId
	 * @return
	 */
	@RequestMapping("/portlet/{portletId}")
	@ResponseBody
	public Portlet getPortletById(@PathVariable("portletId") String portletId) {
		return WebAppContextUtils.getPortletById(servletContext, portletId);
	}

	/**
	 * 根节点
	 * 
	 * @return
	 */
	@RequestMapping("/category")
	@ResponseBody
	public List<Category> listRootCategories() {
		// Returns the catalog's top-level list itself, neither cloned nor filtered.
		return WebAppContextUtils.getCatalog(servletContext).getCategories();
	}

	/**
	 * 下一级节点
	 * 
	 * @param categoryId
	 * @return
	 */
	@RequestMapping("/category/{categoryId}")
	@ResponseBody
	public List<Category> listSubCategories(@PathVariable("categoryId") String categoryId) {
		return WebAppContextUtils.listSubCategories(servletContext, categoryId);
	}

	/**
	 * Shares its name with the unfiltered handler and differs by parameter list and mapped path.
	 */
	@RequestMapping(value = "/access/category/{categoryId}/modules")
	@ResponseBody
	public Map<String, ?> listModuleByCategoryId(@PathVariable(value = "categoryId") String categoryId,
			@RequestParam(value = "idkey", defaultValue = "identifier") String idKey,
			@RequestParam(value = "labelkey", defaultValue = "label") String labelKey,
			@RequestParam(value = "itemskey", defaultValue = "items") String itemsKey, HttpServletRequest request) {
		Map<String, Object> response = new HashMap<String, Object>();
		// With default parameters the body holds identifier set to "id", label set to "name" and
		// items set to the module list. If idkey and labelkey are equal, the later put wins and
		// the value is "name".
		response.put(idKey, "id");
		response.put(labelKey, "name");
		// moduleFilter is null when no bean was injected; then every module of the category is
		// kept.
		response.put(itemsKey, WebAppContextUtils.listModulesByCategoryId(servletContext, categoryId, moduleFilter, request));
		return response;
	}

	/**
	 * 根节点
	 * 
	 * @return
	 */
	@RequestMapping("/access/category")
	@ResponseBody
	public Map<String, ?> accessRootCategories(@RequestParam(value = "idkey", defaultValue = "identifier") String idKey,
			@RequestParam(value = "labelkey", defaultValue = "label") String labelKey,
			@RequestParam(value = "itemskey", defaultValue = "items") String itemsKey) {
		Map<String, Object> response = new HashMap<String, Object>();
		response.put(idKey, "id");
		response.put(labelKey, "name");
		// Filtered from the catalog root; the item list is never null, though it may be empty.
		response.put(itemsKey, WebAppContextUtils.listRootCategories(servletContext, categoryFilter));
		return response;
	}

	/**
	 * 下一级节点
	 * 
	 * @param categoryId
	 * @return
	 */
	@RequestMapping("/access/category/{categoryId}")
	@ResponseBody
	public Map<String, ?> accessSubCategories(@PathVariable("categoryId") String categoryId,
			@RequestParam(value = "idkey", defaultValue = "identifier") String idKey,
			@RequestParam(value = "labelkey", defaultValue = "label") String labelKey,
			@RequestParam(value = "itemskey", defaultValue = "items") String itemsKey) {
		Map<String, Object> response = new HashMap<String, Object>();
		response.put(idKey, "id");
		response.put(labelKey, "name");
		// Items can be null when no sub-category passes the filter, since the subtree filter turns
		// an empty level into null.
		response.put(itemsKey, WebAppContextUtils.recurseSubCategories(servletContext, categoryId, categoryFilter));
		return response;
	}

	public CategoryFilter getCategoryFilter() {
		return categoryFilter;
	}

	/**
	 * Replaces or clears the injected filter; a null filter turns off category filtering for the
	 * /access category endpoints.
	 */
	public void setCategoryFilter(CategoryFilter categoryFilter) {
		this.categoryFilter = categoryFilter;
	}

	public ModuleFilter getModuleFilter() {
		return moduleFilter;
	}

	/**
	 * A null module filter keeps every module in the /access module listing.
	 */
	public void setModuleFilter(ModuleFilter moduleFilter) {
		this.moduleFilter = moduleFilter;
	}

}
