/*
 * Describes a function module: its page and access addresses, script and style resources, the id
 * of its category, a sort seed and a showOn value, and the portlets and function groups it
 * defines. JAXB maps all of these through annotations on the getters. The shared display fields
 * come from ConfigurableElement. The category is held twice, as the categoryId string read from
 * XML and as the superCategory object reference, and nothing here keeps the two in step. compareTo
 * orders modules by orderSeed, and addGroupId records which group ids have already been added.
 */
package com.evmero.framework.system;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * 功能模块，一组功能目标的集合，提供这组功能点对于页面资源的响应规则
 */
@JsonIgnoreProperties({ "superCategory", "portlets", "groups" })
public class Module extends ConfigurableElement implements Comparable<Module> {
    /** 序列ID */
    private static final long serialVersionUID = 1L;
    /** 模块页面地址，表示整个模块的入口资源，相对于当前工作路径，存在的话在页面中将出现访问链接 */
    protected String pageURI;
    /** 模块链接，表示整个模块的入口资源，相对于当前工作路径，存在的话在页面中将出现访问链接 */
    protected String accessURL;
    /** 模块脚本资源 */
    protected String codeResources;
    /** 模块样式资源 */
    protected String styleResources;
    /** 当前模块所在的Category */
    protected String categoryId;
    /** 在同一分组中模块记录的顺序 */
    protected Integer orderSeed;
    /** 显示此模块的范围 */
    protected String showOn;
    /** 所在的Category */
    protected Category superCategory;
    /** 由模块定义的Portlet列表 */
    protected List<Portlet> portlets = new ArrayList<Portlet>();
    /** 由模块加载的能力组定义的功能组列表 */
    protected List<FunctionGroup> groups = new ArrayList<FunctionGroup>();
    /** 模块已加入的能力组ID集合，用于判断能力组是否重复 */
    protected Set<String> groupIds = new HashSet<String>();

    // Only the getters carry the XML mapping. Name, addresses, resources, icons and intro are
    // child elements in the module namespace, while id, category, orderseed and showOn are
    // attributes. The setters, many declared further down, carry no annotations.
    @XmlElement(name = "name", namespace = NameSpace.MODULE_URI)
    @Override
    public String getName() {
        return this.name;
    }

    @XmlElement(name = "page-uri", namespace = NameSpace.MODULE_URI)
    public String getPageURI() {
        return this.pageURI;
    }

    public void setPageURI(String pageURI) {
        this.pageURI = pageURI;
    }

    // pageURI and accessURL are separate values, mapped to the page-uri and access elements;
    // nothing in this class derives one from the other.
    @XmlElement(name = "access", namespace = NameSpace.MODULE_URI)
    public String getAccessURL() {
        return this.accessURL;
    }

    public void setAccessURL(String accessURL) {
        this.accessURL = accessURL;
    }

    @XmlElement(name = "code-resources", namespace = NameSpace.MODULE_URI)
    public String getCodeResources() {
        return this.codeResources;
    }

    public void setCodeResources(String codeResources) {
        this.codeResources = codeResources;
    }

    @XmlElement(name = "style-resources", namespace = NameSpace.MODULE_URI)
    public String getStyleResources() {
        return this.styleResources;
    }

    public void setStyleResources(String styleResources) {
        this.styleResources = styleResources;
    }

    @XmlElement(name = "icon-S", namespace = NameSpace.MODULE_URI)
    @Override
    public String getIconS() {
        return this.iconS;
    }

    @XmlElement(name = "icon-M", namespace = NameSpace.MODULE_URI)
    @Override
    public String getIconM() {
        return this.iconM;
    }

    @XmlElement(name = "icon-L", namespace = NameSpace.MODULE_URI)
    @Override
    public String getIconL() {
        return this.iconL;
    }

    @XmlElement(name = "icon-XL", namespace = NameSpace.MODULE_URI)
    @Override
    public String getIconXL() {
        return this.iconXL;
    }

    @XmlElement(name = "icon-XXL", namespace = NameSpace.MODULE_URI)
    @Override
    public String getIconXXL() {
        return this.iconXXL;
    }

    @XmlElement(name = "icon-class-S", namespace = NameSpace.MODULE_URI)
    @Override
    public String getIconClassS() {
        return this.iconClassS;
    }

    @Override
    public void setIconClassS(String iconClass) {
        this.iconClassS = iconClass;
    }

    @XmlElement(name = "icon-class-M", namespace = NameSpace.MODULE_URI)
    @Override
    public String getIconClassM() {
        return this.iconClassM;
    }

    @Override
    public void setIconClassM(String iconClassM) {
        this.iconClassM = iconClassM;
    }

    @XmlElement(name = "icon-class-L", namespace = NameSpace.MODULE_URI)
    @Override
    public String getIconClassL() {
        return this.iconClassL;
    }

    @Override
    public void setIconClassL(String iconClassL) {
        this.iconClassL = iconClassL;
    }

    @XmlElement(name = "icon-class-XL", namespace = NameSpace.MODULE_URI)
    @Override
    public String getIconClassXL() {
        return this.iconClassXL;
    }

    @Override
    public void setIconClassXL(String iconClassXL) {
        this.iconClassXL = iconClassXL;
    }

    @XmlElement(name = "icon-class-XXL", namespace = NameSpace.MODULE_URI)
    @Override
    public String getIconClassXXL() {
        return this.iconClassXXL;
    }

    @Override
    public void setIconClassXXL(String iconClassXXL) {
        this.iconClassXXL = iconClassXXL;
    }

    @XmlElement(name = "introduction", namespace = NameSpace.MODULE_URI)
    @Override
    public String getIntro() {
        return this.intro;
    }

    // Jackson skips this through the class annotation, so JSON output does not follow the link up
    // into the category.
    public Category getSuperCategory() {
        return this.superCategory;
    }

    public void setSuperCategory(Category superCategory) {
        this.superCategory = superCategory;
    }

    @XmlElement(name = "portlet", namespace = NameSpace.MODULE_URI)
    public List<Portlet> getPortlets() {
        return this.portlets;
    }

    public void setPortlets(List<Portlet> portlets) {
        this.portlets = portlets;
    }

    @XmlElement(name = "group", namespace = NameSpace.MODULE_URI)
    public List<FunctionGroup> getGroups() {
        return this.groups;
    }

    // Replacing the groups list does not touch groupIds, so ids already recorded by addGroupId
    // stay recorded after this call.
    public void setGroups(List<FunctionGroup> groups) {
        this.groups = groups;
    }

    @XmlAttribute(name = "category")
    public String getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    // This is read from the orderseed attribute; when the attribute is absent the value stays
    // null, which compareTo handles.
    @XmlAttribute(name = "orderseed")
    public Integer getOrderSeed() {
        return this.orderSeed;
    }

    public void setOrderSeed(Integer orderSeed) {
        this.orderSeed = orderSeed;
    }

    @XmlAttribute(name = "showOn")
    public String getShowOn() {
        // The value is stored and returned as given; this class does not interpret it.
        return this.showOn;
    }

    public void setShowOn(String showOn) {
        this.showOn = showOn;
    }

    // Returns the difference of the seeds: 3 against 5 gives -2, so a lower seed sorts first. A
    // module without a seed sorts after one with a seed, and two without are equal. A difference
    // beyond the int range wraps round.
    @Override
    public int compareTo(Module o) {
        if ( this.orderSeed != null && o.getOrderSeed() != null ) {
            return this.orderSeed - o.getOrderSeed();
        } else {
            // Each missing seed counts as 1 and each present seed as 0, and the two are
            // subtracted. A null seed against 7 gives 1 - 0 = 1, 7 against a null seed gives -1,
            // and two nulls give 0.
            return (this.orderSeed == null ? 1 : 0) - (o.getOrderSeed() == null ? 1 : 0);
        }
    }

    @XmlAttribute(name = "id")
    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setIconS(String iconS) {
        this.iconS = iconS;
    }

    @Override
    public void setIconM(String iconM) {
        this.iconM = iconM;
    }

    @Override
    public void setIconL(String iconL) {
        this.iconL = iconL;
    }

    @Override
    public void setIconXL(String iconXL) {
        this.iconXL = iconXL;
    }

    @Override
    public void setIconXXL(String iconXXL) {
        this.iconXXL = iconXXL;
    }

    @Override
    public void setIntro(String intro) {
        this.intro = intro;
    }

    public boolean addGroupId(String groupId) {
        // Returns true and records the id the first time it is seen, and false for a repeat, so a
        // caller can test and register in one call. Adding g1 gives true, and adding g1 again
        // gives false. A null id is accepted and recorded once, since HashSet holds a single null.
        if (this.groupIds.contains(groupId)) {
            return false;
        } else {
            this.groupIds.add(groupId);
            return true;
        }
    }
}
