/*
 * Builds the application's root web context when the servlet container starts, and stores it as a
 * servlet context attribute. Loading reads a properties file and fills in defaults for missing
 * keys. It then reads a module catalog and the plugin.xml descriptors found in module subfolders,
 * using JAXB, and links each module to its category, portlets and nested function groups before
 * registering it. initWebAppContext must run first: it sets the servlet context and creates the
 * FreeMarker configuration, properties and template data map that the later steps share, and
 * closeWebAppContext removes the attribute and drops that state. A separate path renders
 * FreeMarker templates for annotated component classes into a cache folder, once for the default
 * locale and once for each configured locale.
 */
package com.evmero.framework.web.context;

import com.evmero.framework.ext.support.FreeMarkerResourceBundleModel;
import com.evmero.framework.system.Catalog;
import com.evmero.framework.system.Category;
import com.evmero.framework.system.Function;
import com.evmero.framework.system.FunctionGroup;
import com.evmero.framework.system.Module;
import com.evmero.framework.system.ModuleWrapper;
import com.evmero.framework.system.Portlet;
import com.evmero.framework.ui.ManagedTemplate;
import com.evmero.framework.ui.PathBase;
import com.evmero.framework.ui.annotation.UIComponent;
import com.evmero.framework.ui.annotation.UIProperty;
import com.evmero.framework.ui.annotation.WebComponent;
import com.evmero.framework.util.ExceptionHelper;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.servlet.ServletContext;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.web.context.support.ServletContextResource;

/**
 * <p>
 * 此类用于构造并初始化Kanas上下文容器实例。
 * 
 */
public class ContextLoader
{
    /** KANAS框架配置文件的参数键 */
    public static String WEB_CONTEXT_CONFIG_PARA = "evmeroContextConfig";

    /** 类路径下的KANAS框架默认配置文件 */
    public static String DEFAULT_CONFIG_PATH = "classpath:evmero.properties";

    /** 扫描包参数关键字 */
    public static String CONFIG_KEY_SCAN_PACKAGE = "component-scan";

    /** 模板基路径参数关键字 */
    public static String CONFIG_KEY_WEB_TEMPLATE_HOME = "web-template-home";

    /** 模板基路径参数关键字 */
    public static String CONFIG_KEY_TEMPLATE_HOME = "template-home";

    /** 国际化参数关键字 */
    public static String CONFIG_KEY_I18N_ENABLED = "i18n-enabled";

    /** 国际化区域参数关键字 */
    public static String CONFIG_KEY_LOCALES = "locales";

    /** 默认显示语言参数 */
    public static String CONFIG_KEY_DEFAULT_LOCALE = "default-locale";

    /** 模块路径参数关键字 */
    public static String CONFIG_KEY_SCAN_MODULE = "module-scan";

    /** 模块模板跟路径参数关键字 */
    public static String CONFIG_KEY_MODULE_VIEW_HOME = "module-view-home";

    /** 方法级安全检查参数 */
    public static String CONFIG_KEY_SECURITY_METHOD_CHECK = "method-check";

    /** 默认模板基路径参数值 */
    public static String CONFIG_DEFAULT_WEB_TEMPLATE_HOME = "/WEB-INF/evmero/template/";

    /** 默认模板基路径参数值 */
    public static String CONFIG_DEFAULT_TEMPLATE_HOME = "/evmero/template/";

    /** 开启参数值 */
    public static String CONFIG_VALUE_YES = "yes";

    /** 关闭参数值 */
    public static String CONFIG_VALUE_NO = "no";

    /** 默认的国际化区域语言参数值 */
    public static String CONFIG_DEFAULT_LOCALES = "en_US,zh_CN";

    /** 默认显示语言参数值 */
    public static String CONFIG_DEFAULT_DEFAULT_LOCALE = "en_US";

    /** 默认模块路径参数值 */
    public static String CONFIG_DEFAULT_SCAN_MODULE = "/WEB-INF/evmero/modules/";

    /** 默认模块跟模板路径参数值 */
    public static String CONFIG_DEFAULT_MODULE_VIEW_HOME = "modules";

    /** 默认方法级安全检查参数值 */
    public static String CONFIG_DEFAULT_SECURITY_METHOD_CHECK = "no";

    /** Kanas框架原生模板地址 */
    public static String DEFAULT_NATIVE_TEMPLATE_HOME = "/com/evmero/ext/template/";

    /** 模板转换后缓存地址 */
    public static String TEMPLATE_CACHE_PATH = "/WEB-INF/evmero/cache/";

    /** 模板转换后缓存后缀 */
    public static String TEMPLATE_CACHE_SUFFIX = ".temp";

    /** KANAS模块分类目录文件名 */
    private static String MODULE_SCAN_CATALOG_FILENAME = "catalog.xml";

    /** KANAS模块插件描述文件 */
    private static String MODULE_SCAN_PLUGIN_FILENAME = "plugin.xml";

    /** Kanas上下文容器 */
    private WebAppContext context;

    /** Kanas配置参数 */
    private Properties properties = null;

    /** Web容器上下文 */
    private ServletContext servletContext = null;
    
    /** FreeMarker的Configuration对象 */
    private Configuration cfg = null;
    
    /** FreeMarker模板Template对象 */
    private Template temp = null;
    
    /** FreeMarker模板数据Map */
    private Map<String, Object> propMap = null;
    
    /** 国际化语言区域数组 */
    private String[] locales = null;
    
    private static final Logger logger = LoggerFactory.getLogger(ContextLoader.class);

    /**
     * 通过Web容器构造Kanas框架上下文
     * 
     * @param servletContext
     *            Web容器上下文
     */
    public WebAppContext initWebAppContext(ServletContext servletContext)
    {
        // Stored before anything else because getResource, scanModules and template generation
        // resolve their paths against this servlet context through ServletContextResource.
        this.servletContext = servletContext;

        // A second load against the same servlet context fails here while the attribute is still
        // set; closeWebAppContext removes it so that a later load can go ahead.
        if (servletContext.getAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE) != null)
        {
            throw new IllegalStateException(
                    "Cannot initialize context because there is already a root application context present - "
                            + "check whether you have multiple ContextLoader* definitions in your web.xml!");
        }

        // A new FreeMarker configuration, template data map and property set are created on every
        // load; initProperties loads into this Properties object, so it must exist before
        // createWebApplicationContext runs.
        this.cfg = new Configuration();
        this.cfg.setObjectWrapper(new DefaultObjectWrapper());
        this.propMap = new HashMap<String, Object>();
        this.properties = new Properties();

        this.context = createWebApplicationContext();

        // The attribute is set only after creation returns; an IllegalStateException from a failed
        // config read leaves it unset.
        servletContext.setAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, this.context);

        return context;
    }

    /**
     * Undoes initWebAppContext on the same loader. properties.clear() has no null check, so this
     * must follow a successful initWebAppContext or it throws NullPointerException.
     */
    public void closeWebAppContext(ServletContext servletContext)
    {
        // Removing the attribute is what lets initWebAppContext pass its duplicate check on this
        // servlet context again.
        servletContext.removeAttribute(WebAppContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
        
        if (propMap != null)
        {
            propMap.clear();
            propMap = null;
        }
        context = null;
        
        properties.clear();
        properties = null;
        temp = null;
        cfg = null;
        locales = null;
    }

    /**
     * 根据路径获取配置资源
     * 
     */
    private Resource getResource(String resourcePath)
    {
        // A null path gives a null resource, which initProperties treats as no file and answers
        // with defaults only.
        if (resourcePath == null)
        {
            return null;
        }
        // "classpath:evmero.properties" gives a class path resource "evmero.properties". Any other
        // value containing a colon is tried as a URL, and a value without a colon is resolved
        // against the web application root.
        String[] parts = resourcePath.split(":");
        if (parts.length > 1)
        {
            if (parts[0].equalsIgnoreCase("classpath"))
            {
                // Only the text between the first and second colon becomes the class path, so
                // "classpath:conf/app.properties" loads "conf/app.properties".
                return new ClassPathResource(parts[1]);
            }
            try
            {
                // A value such as "file:/etc/app.properties" becomes a URL resource; a string Java
                // cannot parse as a URL is logged and answered with null.
                return new UrlResource(resourcePath);
            }
            catch (MalformedURLException e)
            {
                logger.warn("Can't find evmero config file at [" + resourcePath + "]");
                logger.debug(e.getMessage());
                return null;
            }
        }
        else
        {
            // A value such as "/WEB-INF/app.properties" is resolved under the web application
            // root.
            return new ServletContextResource(servletContext, resourcePath);
        }
    }

    /**
     * 初始化Properties参数
     * 
     */
    private void initProperties() throws IOException
    {
        logger.info("Initializing the evmero properties...");

        // Read from the context-param named by WEB_CONTEXT_CONFIG_PARA; when the param is absent
        // the class path default is used.
        String resourcePath = servletContext.getInitParameter(WEB_CONTEXT_CONFIG_PARA);
        if (resourcePath == null)
        {
            resourcePath = DEFAULT_CONFIG_PATH;
        }

        Resource resource = getResource(resourcePath);
        // A null resource, from a malformed URL, leaves only defaults. A resource that does not
        // exist makes getInputStream throw IOException, which fails the context's creation.
        if (resource != null)
        {
            // try-with-resources closes the stream even when load throws, and that IOException
            // then ends context creation.
            try (InputStream in = resource.getInputStream())
            {
                properties.load(in);
            }
        }
        
        // These two template keys are defaulted only when absent; a blank value is kept, unlike
        // the keys below, where blank also counts as missing.
        if (properties.getProperty(CONFIG_KEY_WEB_TEMPLATE_HOME) == null)
        {
            properties.setProperty(CONFIG_KEY_WEB_TEMPLATE_HOME, CONFIG_DEFAULT_WEB_TEMPLATE_HOME);
        }

        if (properties.getProperty(CONFIG_KEY_TEMPLATE_HOME) == null)
        {
            properties.setProperty(CONFIG_KEY_TEMPLATE_HOME, CONFIG_DEFAULT_TEMPLATE_HOME);
        }

        // A value of only spaces, such as "  ", counts as missing and is replaced by the default.
        if (properties.getProperty(CONFIG_KEY_LOCALES) == null
                    || properties.getProperty(CONFIG_KEY_LOCALES).trim().equals(""))
        {
            properties.setProperty(CONFIG_KEY_LOCALES, CONFIG_DEFAULT_LOCALES);
        }

        if (properties.getProperty(CONFIG_KEY_SCAN_MODULE) == null
                || properties.getProperty(CONFIG_KEY_SCAN_MODULE).trim().equals(""))
        {
            properties.setProperty(CONFIG_KEY_SCAN_MODULE, CONFIG_DEFAULT_SCAN_MODULE);
        }

        if (properties.getProperty(CONFIG_KEY_MODULE_VIEW_HOME) == null
                || properties.getProperty(CONFIG_KEY_MODULE_VIEW_HOME).trim().equals(""))
        {
            properties.setProperty(CONFIG_KEY_MODULE_VIEW_HOME, CONFIG_DEFAULT_MODULE_VIEW_HOME);
        }
        
        if (properties.getProperty(CONFIG_KEY_DEFAULT_LOCALE) == null
                || properties.getProperty(CONFIG_KEY_DEFAULT_LOCALE).trim().equals(""))
        {
            properties.setProperty(CONFIG_KEY_DEFAULT_LOCALE, CONFIG_DEFAULT_DEFAULT_LOCALE);
        }
        
        // Anything other than yes or no, compared after trimming and ignoring case, is replaced by
        // "no"; for example "true" becomes "no", while " YES " is kept as written.
        if (properties.getProperty(CONFIG_KEY_I18N_ENABLED) == null
                || properties.getProperty(CONFIG_KEY_I18N_ENABLED).trim().equals("")
                || (!properties.getProperty(CONFIG_KEY_I18N_ENABLED).trim().equalsIgnoreCase(CONFIG_VALUE_YES)
                && !properties.getProperty(CONFIG_KEY_I18N_ENABLED).trim().equalsIgnoreCase(CONFIG_VALUE_NO)))
        {
            properties.setProperty(CONFIG_KEY_I18N_ENABLED, CONFIG_VALUE_NO);
        }
        
        if (properties.getProperty(CONFIG_KEY_SECURITY_METHOD_CHECK) == null
                || properties.getProperty(CONFIG_KEY_SECURITY_METHOD_CHECK).trim().equals("")
                || (!properties.getProperty(CONFIG_KEY_SECURITY_METHOD_CHECK).trim().equalsIgnoreCase(CONFIG_VALUE_YES)
                && !properties.getProperty(CONFIG_KEY_SECURITY_METHOD_CHECK).trim().equalsIgnoreCase(CONFIG_VALUE_NO)))
        {
            properties.setProperty(CONFIG_KEY_SECURITY_METHOD_CHECK, CONFIG_VALUE_NO);
        }
        
        // A static flag on Function, so it is visible to all Function code in the class loader and
        // holds the value from the most recent load.
        Function.METHOD_CHECK = properties.getProperty(CONFIG_KEY_SECURITY_METHOD_CHECK).trim().equalsIgnoreCase(CONFIG_VALUE_YES);
        
        logger.info("The Evmero properties has been initiated.");
    }

    /**
     * 创建Kanas上下文容器对象
     * 
     */
    private WebAppContext createWebApplicationContext()
    {
        // Created before the properties load; initProperties must come before scanModules, which
        // reads module-scan from the loaded properties.
        WebAppEvmeroContext ctx = new WebAppEvmeroContext(servletContext);

        try
        {
            initProperties();

            // scan modules
            scanModules(ctx);

            // 暂时跳过
            boolean flag = false;
            // scan ui-component
            if (flag)
            {
                scanUIComponents(ctx);
            }

            // Set after scanning, so the context receives the properties with all defaults already
            // filled in.
            ctx.setProperties(properties);
            ctx.setStartupDate(new Date());

            logger.info("Evmero web context was created successfully.");
        }
        catch (IOException e)
        {
            logger.error("There is an IO exception occured.");
            ExceptionHelper.loggingError(e, logger);
            // A failed config read becomes an unchecked exception that propagates out of
            // initWebAppContext before the attribute is published.
            throw new IllegalStateException("Evmero web context could not be created.", e);
        }
        catch (ClassNotFoundException e)
        {
            logger.error(e.getMessage());
        }

        return ctx;
    }

    /**
     * 扫描模块
     */
    private void scanModules(WebAppContext ctx)
    {
        String scanFolder = properties.getProperty(CONFIG_KEY_SCAN_MODULE);
        // initProperties has already replaced a blank module-scan, so the value is at least one
        // character long here. For example, "/WEB-INF/evmero/modules" gets the platform separator
        // appended.
        String tail = scanFolder.substring(scanFolder.length() - 1);
        // Either slash counts as a terminator. "/WEB-INF/mods" gets File.separator appended, while
        // "/WEB-INF/mods/" is used unchanged.
        if (!"\\".equals(tail) && !"/".equals(tail))
        {
            scanFolder += File.separator;
        }

        // 初始化分类目录
        Resource resource = new ServletContextResource(servletContext, scanFolder
                + MODULE_SCAN_CATALOG_FILENAME);
        // catalog.xml is optional and is read before any plugin, so it is already set when the
        // loop below looks up module categories.
        if (resource.exists())
        {
            ctx.setCatalog(parseCatalog(resource));
        }

        resource = new ServletContextResource(servletContext, scanFolder);

        JAXBContext jaxbContext = null;
        Unmarshaller unmarshaller = null;
        try
        {
            // One JAXB context, built from the package of Category, serves every plugin.xml. A
            // failure leaves unmarshaller null, which skips all plugins but still runs the sort at
            // the end.
            jaxbContext = JAXBContext.newInstance(Category.class.getPackage().getName());
            unmarshaller = jaxbContext.createUnmarshaller();
        }
        catch (JAXBException e)
        {
            logger.error("JAXB context initialization failed.");
        }

        try
        {
            // getFile throws an IOException when the folder has no file system path, for example
            // inside an unexpanded archive; that lands in the "No module was found" branch.
            if (resource.getFile().isDirectory() && unmarshaller != null)
            {
                FileFilter directoryFilter = new FileFilter()
                {
                    public boolean accept(File pathname)
                    {
                        return pathname.isDirectory();
                    }
                };
                FilenameFilter pluginFilter = new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        return MODULE_SCAN_PLUGIN_FILENAME.equals(name);
                    }
                };

                // Only direct subfolders of the scan folder are searched, and the filter matches
                // the exact name plugin.xml, so each subfolder supplies at most one descriptor.
                for (File f : resource.getFile().listFiles(directoryFilter))
                {
                    for (File plugin : f.listFiles(pluginFilter))
                    {
                        // The counter restarts for each plugin file. In folder "orders", two
                        // modules without IDs become "orders-0" and "orders-1", and ID "edit"
                        // becomes "orders-edit", so equal IDs in different folders stay distinct.
                        int counter = 0;
                        logger.info("Parsing plugin: " + plugin.getCanonicalPath());
                        // A malformed plugin.xml throws JAXBException, which is caught outside
                        // both loops; the remaining folders are not scanned, but modules
                        // registered before it stay.
                        ModuleWrapper wraper = (ModuleWrapper) unmarshaller.unmarshal(plugin);
                        for (Module m : wraper.getModules())
                        {
                            if (m.getId() == null || "".equals(m.getId().trim()))
                            {
                                m.setId(f.getName() + "-" + counter);
                                counter++;
                            }
                            else
                            {
                                m.setId(f.getName() + "-" + m.getId());
                            }
                            // set category
                            Category c = ctx.getCategory(m.getCategoryId());
                            // A module whose category ID matches no category gets no super
                            // category but is still registered.
                            if (c != null)
                            {
                                m.setSuperCategory(c);
                                c.getModules().add(m);
                            }
                            // set module for portlet
                            for (Portlet p : m.getPortlets())
                            {
                                p.setSuperModule(m);
                            }
                            // set module for groups
                            for (FunctionGroup fg : m.getGroups())
                            {
                                // lookupGroup prefixes group IDs with the module ID, so the module
                                // ID has to be final before this call.
                                lookupGroup(fg, m);
                            }

                            // Registered only after its ID, category, portlets and groups have
                            // been set.
                            ctx.registerModule(m);
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            logger.info("No module was found.");
        }
        catch (JAXBException e)
        {
            logger.warn("Plugin parsing failed.");
            ExceptionHelper.loggingError(e, logger);
        }

        // sort the modules
        for (Category c : ctx.listCategories())
        {
            Collections.sort(c.getModules());
        }
    }

    /**
     * 扫描UI组件，现在暂不使用
     * 
     */
    private void scanUIComponents(WebAppEvmeroContext ctx) throws ClassNotFoundException,
            IOException
    {
        File cacheDir = new ServletContextResource(servletContext, TEMPLATE_CACHE_PATH).getFile();
        cacheDir.deleteOnExit();
        // mkdirs also creates missing parents and keeps an existing folder. The locale subfolders
        // made below, such as the cache path plus "en_US", must exist before
        // generateTemplateFromComponent writes into them.
        cacheDir.mkdirs();

        if (CONFIG_VALUE_YES.equalsIgnoreCase(properties.getProperty(CONFIG_KEY_I18N_ENABLED)))
        {
            ctx.setI18nEnabled(true);

            // The locales value is split on commas with no trimming, and each entry is used as a
            // folder name exactly as written.
            for (String l : properties.getProperty(CONFIG_KEY_LOCALES).split(","))
            {
                cacheDir = new ServletContextResource(servletContext, TEMPLATE_CACHE_PATH + l)
                        .getFile();
                cacheDir.mkdirs();
            }
        }
        cacheDir = null;

        // 通过配置文件读取所要扫描的包
        String scanPackageParam = properties.getProperty(CONFIG_KEY_SCAN_PACKAGE);
        // component-scan gets no default in initProperties, so the key must be set or this split
        // throws NullPointerException.
        String[] packages = scanPackageParam.split(",");

        // 查找业务和其派生类
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(
                true);
        // Matching against Object accepts every candidate class the provider finds; the real
        // selection is the WebComponent check below.
        provider.addIncludeFilter(new AssignableTypeFilter(Object.class));

        // 进行扫描
        Set<BeanDefinition> allComponents = new HashSet<BeanDefinition>();
        for (String pkg : packages)
        {
            allComponents.addAll(provider.findCandidateComponents(pkg));
        }

        if (allComponents.size() == 0)
        {
            logger.warn("There is no component class found.");
            return;
        }

        for (BeanDefinition bd : allComponents)
        {
            logger.info(bd.getBeanClassName());
            // Loaded by name through this class's loader; a ClassNotFoundException propagates and
            // ends the whole scan.
            Class<?> clazz = Class.forName(bd.getBeanClassName());

            WebComponent wc = clazz.getAnnotation(WebComponent.class);
            if (wc != null)
            {
                UIComponent uic = fetchUIComponent(clazz);
                if (uic != null)
                {
                    // The template key is the lower-cased simple name plus "." and the trimmed
                    // name when that is non-blank: class GridPanel with name "main" gives
                    // "gridpanel.main", and a blank name gives "gridpanel".
                    ctx.addComponentTemplate(clazz.getSimpleName().toLowerCase()
                            + (wc.name().trim().equals("") ? "" : ".") + wc.name().trim(),
                            generateTemplateFromComponent(wc, uic, clazz));
                }
                else
                {
                    logger.warn("The UI component is not presented on class " + clazz.getName()
                            + " or its super.");
                }
            }
        }
    }

    /**
     * 遍历FunctionGroup树形结构，设置ID及上级关系
     * 
     */
    private void lookupGroup(FunctionGroup group, Module module)
    {
        // A group without an ID is skipped with its whole subtree, so its functions and subgroups
        // get no module link or generated ID.
        if (null == group.getId() || "".equals(group.getId().trim()))
        {
            logger.error("Function group ID must not be null. Check the plugin.xml of module "
                    + module.getId() + ".");
            return;
        }

        // When addGroupId returns false the group is reported as a duplicate and skipped with its
        // subtree. The check uses the raw ID, before the module prefix is added.
        if (!module.addGroupId(group.getId()))
        {
            logger.error("Function group ID " + group.getId()
                    + " must be unique. Check the plugin.xml of module " + module.getId() + ".");
            return;
        }
        // Module "orders-0" and group "list" give "orders-0_list".
        group.setId(module.getId() + "_" + group.getId());

        group.setSuperModule(module);

        for (Function func : group.getFunctions())
        {
            // Functions without a target get no group or module link and no generated ID; they are
            // only logged.
            if (func.getTarget() != null)
            {
                func.setSuperGroup(group);
                func.setSuperModule(module);
                // Called only after both parent links are set on the function.
                func.generateId();
            }
            else
            {
                logger.warn(module.getId() + ": function [" + func.getId() + "] in module '"
                        + module.getId() + "' has no target.");
            }
        }

        // The parent link is set before recursing. Nested groups are checked against the same
        // module, so every group in a module shares one ID space.
        for (FunctionGroup g : group.getGroups())
        {
            g.setSuperGroup(group);
            lookupGroup(g, module);
        }
    }

    /**
     * 解析模块分类目录描述文件
     */
    private Catalog parseCatalog(Resource r)
    {
        Catalog cata = null;

        // The stream is closed by try-with-resources; a JAXB context is built from the package of
        // Catalog for this one file.
        try (InputStream in = r.getInputStream())
        {
            JAXBContext jaxbContext = JAXBContext.newInstance(Catalog.class.getPackage().getName());
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            cata = (Catalog) unmarshaller.unmarshal(in);

            if (null != cata)
            {
                for (Category c : cata.getCategories())
                {
                    setSuperCategory(c);
                }
            }
            else
            {
                logger.error("There is no catalog found, please check the catalog file.");
            }
        }
        catch (JAXBException e)
        {
            logger.warn("There is a error occured while JAXB parsing.");
            logger.error(e.getMessage());
        }
        catch (IOException e)
        {
            logger.info("No catalog configuration was found.");
        }

        // Null when the file cannot be read or parsed, or holds no catalog; scanModules passes
        // that null straight to ctx.setCatalog.
        return cata;
    }

    /**
     * 设置分类父级关系
     */
    private void setSuperCategory(Category superCategory)
    {
        // Depth-first: each child is linked to its parent before its own children are visited.
        // Top-level categories keep the super category they were parsed with.
        for (Category c : superCategory.getSubCategories())
        {
            c.setSuperCategory(superCategory);
            setSuperCategory(c);
        }
    }

    /**
     * Climbs superclasses while the superclass carries UIComponent, Inheritance or Entity, and
     * returns the first UIComponent found. For B extends A extends Base, where A has Entity and
     * Base has UIComponent, the search goes B, then A, then Base and returns Base's annotation; it
     * returns null at the first superclass with none of the three.
     */
    private UIComponent fetchUIComponent(Class<?> clazz)
    {
        UIComponent uic = clazz.getAnnotation(UIComponent.class);

        if (uic != null)
        {
            return uic;
        }
        else if (clazz.getSuperclass().isAnnotationPresent(UIComponent.class)
                || clazz.getSuperclass().isAnnotationPresent(Inheritance.class)
                || clazz.getSuperclass().isAnnotationPresent(Entity.class))
        {
            return fetchUIComponent(clazz.getSuperclass());
        }
        else
        {
            return null;
        }
    }

    /**
     * 根据组件注解生成模板缓存文件
     * 
     */
    private ManagedTemplate generateTemplateFromComponent(WebComponent wc, UIComponent uic,
            Class<?> clazz)
            throws IOException
    {
        // Each branch points the shared cfg at a different template loader before loading, so one
        // component's loader setting does not decide where the next component's template is found.
        if (wc.base().equals(PathBase.ClASSPATH))
        {
            // Backslashes become slashes: "tpl\\grid\\a.ftl" splits to [tpl, grid, a.ftl], the
            // name is "a.ftl", and the loader folder is the parent of the class path file, which
            // needs a file system path.
            String templatePath = wc.path().replaceAll("\\\\", "/");
            String[] dirs = templatePath.split("/");
            String templateFilename = dirs[dirs.length - 1];
            Resource resource = new ClassPathResource(templatePath);
            cfg.setDirectoryForTemplateLoading(resource.getFile().getParentFile());
            temp = cfg.getTemplate(templateFilename);
        }
        else if (wc.base().equals(PathBase.LOCAL_CLASSPATH))
        {
            // With prefix "/", the path is looked up from the class path root through clazz.
            cfg.setClassForTemplateLoading(clazz, "/");
            temp = cfg.getTemplate(wc.path());
        }
        else if (wc.base().equals(PathBase.LOCAL_BEAN))
        {
            // With an empty prefix, the path is looked up relative to clazz's own package.
            cfg.setClassForTemplateLoading(clazz, "");
            temp = cfg.getTemplate(wc.path());
        }
        else if (wc.base().equals(PathBase.NATIVE))
        {
            cfg.setClassForTemplateLoading(getClass(), "/");
            // An absolute path is used as given. "grid.ftl" becomes
            // "/com/evmero/ext/template/grid.ftl". The path must not be empty.
            if (wc.path().substring(0, 1).equals("/"))
            {
                temp = cfg.getTemplate(wc.path());
            }
            else
            {
                temp = cfg.getTemplate(DEFAULT_NATIVE_TEMPLATE_HOME + wc.path());
            }
        }
        else if (wc.base().equals(PathBase.WEB_ROOT))
        {
            String baseDir = properties.getProperty(CONFIG_KEY_WEB_TEMPLATE_HOME);
            // Templates load from the web-template-home folder inside the web application,
            // defaulted by initProperties.
            cfg.setServletContextForTemplateLoading(servletContext, baseDir);
            temp = cfg.getTemplate(wc.path());
        }
        else if (wc.base().equals(PathBase.FILE))
        {
            String templatePath = wc.path().replaceAll("\\\\", "/");
            String[] dirs = templatePath.split("/");
            String templateFilename = dirs[dirs.length - 1];
            String baseDir = properties.getProperty(CONFIG_KEY_TEMPLATE_HOME);
            cfg.setDirectoryForTemplateLoading(new File(baseDir + templatePath));
            temp = cfg.getTemplate(templateFilename);
        }
        
        // The template sees the class's UIComponent annotation under "attr".
        propMap.put("attr", uic);
        
        // collect UI properties
        Map<String, Map<String, Object>> propertiesMap = fetchProperties(clazz);
        List<Map<String, Object>> orderedProperties;
        
        // fetchProperties returns a HashMap, so without an explicit list the order is the map's
        // iteration order. With a list, for example {"title","width"}, the order follows the list
        // and names with no matching property are dropped.
        if (wc.properties().length == 0)
        {
            orderedProperties = new ArrayList<Map<String, Object>>(propertiesMap.values());
        }
        else
        {
            orderedProperties = new ArrayList<Map<String, Object>>();
            for (String pname : wc.properties())
            {
                if (propertiesMap.get(pname) != null)
                {
                    orderedProperties.add(propertiesMap.get(pname));
                }
            }
        }
        
        propMap.put("properties", orderedProperties);
        
        // if i18n enabled, set locale and resource bundle for message
        // resource
        ManagedTemplate mt = new ManagedTemplate();
        // Fully qualified class name, ".", the component name and the suffix; for example, class
        // com.x.Grid with name "main" gives "com.x.Grid.main.temp".
        mt.setName(clazz.getName() + "." + wc.name() + TEMPLATE_CACHE_SUFFIX);

        // "en_US" gives Locale("en","US") and "en" gives Locale("en"); a value with three parts
        // such as "zh_CN_x" keeps only "zh".
        if ((properties.getProperty(CONFIG_KEY_I18N_ENABLED).equalsIgnoreCase(CONFIG_VALUE_YES)))
        {
            String[] localeParts = properties.getProperty(CONFIG_KEY_DEFAULT_LOCALE).split("_");
            Locale localeObj;
            if (localeParts.length == 2)
            {
                localeObj = new Locale(localeParts[0], localeParts[1]);
            }
            else
            {
                localeObj = new Locale(localeParts[0]);
            }

            ResourceBundle resourceBundle;
            if (wc.resource().trim().equals(""))
            {
                // Without a resource name, the bundle base name is the class's fully qualified
                // name; ResourceBundle.getBundle throws MissingResourceException when no bundle
                // matches.
                resourceBundle = ResourceBundle.getBundle(clazz.getName(), localeObj);
            }
            else
            {
                resourceBundle = ResourceBundle.getBundle(wc.resource(), localeObj);
            }

            propMap.put("bundle", new FreeMarkerResourceBundleModel(resourceBundle,
                    new BeansWrapper()));
        }
        
        // process template by properites Map
        Resource outRes = new ServletContextResource(servletContext, TEMPLATE_CACHE_PATH
                + mt.getName());
        File outfile = outRes.getFile();
        // The default render goes to the cache root; locale renders go into the per-locale
        // subfolders that scanUIComponents creates.
        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outfile)));
        try
        {
            // A TemplateException is logged and generation continues; IOException from writing
            // propagates to the caller.
            temp.process(propMap, out);
        }
        catch (TemplateException e)
        {
            logger.error("There is an exception occurred while processing default template.");
            logger.error(e.getMessage());
        }
        
        if (properties.getProperty(CONFIG_KEY_I18N_ENABLED).equalsIgnoreCase(CONFIG_VALUE_YES))
        {
            // process template by properties Map with different locales
            locales = properties.getProperty(CONFIG_KEY_LOCALES).split(",");

            for (String l : locales)
            {
                String[] localeParts = l.split("_");
                Locale localeObj;
                if (localeParts.length == 2)
                {
                    localeObj = new Locale(localeParts[0], localeParts[1]);
                }
                else
                {
                    localeObj = new Locale(localeParts[0]);
                }

                ResourceBundle resourceBundle;
                if (wc.resource().trim().equals(""))
                {
                    resourceBundle = ResourceBundle.getBundle(clazz.getName(), localeObj);
                }
                else
                {
                    resourceBundle = ResourceBundle.getBundle(wc.resource(), localeObj);
                }

                // Only "bundle" changes between passes, so every locale file renders the same
                // "attr" and "properties" with that locale's messages.
                propMap.put("bundle", new FreeMarkerResourceBundleModel(resourceBundle,
                        new BeansWrapper()));

                outRes = new ServletContextResource(servletContext, TEMPLATE_CACHE_PATH + l + "/"
                        + mt.getName());
                outfile = outRes.getFile();
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outfile)));
                try
                {
                    temp.process(propMap, out);
                    // A locale is recorded on the managed template only after its render succeeds;
                    // failed locales are left out.
                    mt.addTemplate(l, null);
                }
                catch (TemplateException e)
                {
                    logger.error("There is an exception occurred while processing i18n template.");
                    logger.error(e.getMessage());
                }
            }
        }

        logger.info("Template file generated: " + clazz.getName());

        return mt;
    }
    
    /**
     * Collects UIProperty entries keyed by property name. It first recurses into the superclass,
     * under the same condition as fetchUIComponent, then adds this class's fields, then its
     * getters and setters. A field replaces an inherited entry with the same name, while a method
     * merges into an existing one.
     */
    private Map<String, Map<String, Object>> fetchProperties(Class<?> clazz)
    {
        // invoking super class
        Class<?> superClazz = clazz.getSuperclass();
        Map<String, Map<String, Object>> properties;
        if (superClazz.isAnnotationPresent(UIComponent.class)
                        || superClazz.isAnnotationPresent(Inheritance.class)
                        || superClazz.isAnnotationPresent(Entity.class))
        {
            properties = fetchProperties(superClazz); 
        }
        else
        {
            properties = new HashMap<String, Map<String, Object>>();
        }
        
        // invoking fields
        Annotation annotation;
        // getDeclaredFields returns only this class's fields, private included; inherited ones
        // come from the recursion above.
        Field[] fields = clazz.getDeclaredFields();

        for (Field f : fields)
        {
            annotation = f.getAnnotation(UIProperty.class);
            if (annotation != null)
            {
                Map<String, Object> temp = new HashMap<String, Object>();
                temp.put("attr", annotation);
                // A blank UIProperty name falls back to the field's own name.
                if (((UIProperty) annotation).name().trim().equals(""))
                {
                    temp.put("name", f.getName());
                }
                else
                {
                    temp.put("name", ((UIProperty) annotation).name());
                }

                annotation = f.getAnnotation(Column.class);
                if (annotation != null)
                {
                    temp.put("columnAttr", annotation);
                }
                
                temp.put("type", f.getType().getSimpleName());

                // A field with the same name as an inherited entry replaces it completely.
                properties.put((String) temp.get("name"), temp);
            }
        }

        // invoking methods
        Method[] methods = clazz.getDeclaredMethods();

        for (Method m : methods)
        {
            annotation = m.getAnnotation(UIProperty.class);
            // Only names longer than three characters that start with get or set qualify, so
            // "isVisible" and a bare "get" are ignored.
            if (annotation != null && m.getName().length() > 3
                            && (m.getName().substring(0, 3).equals("get")
                                            || m.getName().substring(0, 3).equals("set")))
            {
                Map<String, Object> temp = new HashMap<String, Object>();
                temp.put("attr", annotation);

                if (m.getName().substring(0, 3).equals("get"))
                {
                    temp.put("type", m.getReturnType().getSimpleName());
                }
                if (m.getName().substring(0, 3).equals("set"))
                {
                    temp.put("type", m.getParameterTypes()[0].getSimpleName());
                }
                
                if (((UIProperty) annotation).name().trim().equals(""))
                {
                    // The name drops the prefix and lower-cases one letter: "getMaxWidth" gives
                    // "maxWidth", and "getX" gives "x".
                    temp.put(
                                    "name",
                                    m.getName().substring(3, 4).toLowerCase()
                                                    + (m.getName().length() > 4 ? m.getName()
                                                                    .substring(4) : ""));
                }
                else
                {
                    temp.put("name", ((UIProperty) annotation).name());
                }
                
                annotation = m.getAnnotation(Column.class);
                if (annotation == null)
                {
                    try
                    {
                        // The field name comes from the method name, not from the UIProperty name,
                        // and only this class's fields are searched; a missing field is ignored.
                        Field fld = clazz.getDeclaredField(m.getName().substring(3, 4).toLowerCase()
                                        + (m.getName().length() > 4 ? m.getName().substring(4) : ""));
                        annotation = fld.getAnnotation(Column.class);
                        fld = null;
                    }
                    catch (SecurityException e)
                    {
                        logger.error(e.getMessage());
                    }
                    catch (NoSuchFieldException e)
                    {
                        // do nothing
                    }
                }
                if (annotation != null)
                {
                    temp.put("columnAttr", annotation);
                }

                // A field or an earlier method with the same name keeps its name, type and attr.
                // Every stored entry already holds attr, so in practice only a missing columnAttr
                // is taken from this method.
                Map<String, Object> temp2 = properties.get(temp.get("name"));

                if (temp2 == null)
                {
                    properties.put((String) temp.get("name"), temp);
                }
                else
                {
                    if (temp2.get("attr") == null)
                    {
                        temp2.put("attr", temp.get("attr"));
                    }
                    if (temp2.get("columnAttr") == null)
                    {
                        temp2.put("columnAttr", temp.get("columnAttr"));
                    }

                    // Stored again under temp2's name, which is the same key that was looked up.
                    properties.put((String) temp2.get("name"), temp2);
                }
            }
        }
        
        return properties;
    }
}
