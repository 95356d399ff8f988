/*
 * Holds one node of a function-directory tree that JAXB maps to and from XML through the
 * annotations on its getters, and that Jackson writes as JSON. Each node carries the id, name,
 * icons and intro kept in ConfigurableElement, an optional href or content override, the modules
 * filed under it, and its child categories. The child categories map to nested category elements,
 * so the tree nests recursively. The parent link is held separately and is set only through
 * setSuperCategory. Both list getters create an empty list on first use, so callers can add to
 * them without a null check.
 */
package com.evmero.framework.system;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * 功能目录，分组器，可以包含多个子目录，最深定义为三级，即root-sub-sub
 * 定义模式是以XML为主，也推荐直接在代码中定义，动态创建Module的安装过程
 * 
 * <category id="sample">
 * 		<name>示例目录</name>
 * 		<icon-S>style/V40000/images/logo.gif</icon-S>
 * 		<icon-L></icon-L>
 * 		<icon-XL></icon-XL>
 * </category>
 * 
 * 这里注意，Category是一个无锁机制的单例对象，多线程同步的问题由外层App处理
 */
@JsonIgnoreProperties({ "superCategory", "modules" })
public class Category extends ConfigurableElement {
	/** 序列ID */
	private static final long serialVersionUID = 1L;
	/** 重载的内容地址，如果存在，进入页面时不再执行Module的LoadPage操作 */   
	private String href;
	/** 重载的内容，如果存在，进入页面时不再执行Module的LoadPage操作，也不执行href，即优先级高于href */   
	private String content;
    /** 目录下定义的功能模块 */
    private List<Module> modules;
    /** 子目录，二级，如需要三级，可将其中二级的Category设置modules列表为空，就不会显示在selector中了，但不影响其访问AccessHome */
    private List<Category> subCategories;
    /** 包含当前目录的父目录 */
    private Category superCategory;

    // JAXB maps the id as an attribute of the category element. Name, icons, content and intro
    // below map to child elements in the module namespace.
    @XmlAttribute(name="id")
    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @XmlAttribute(name="href")
    public String getHref() {
        return this.href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    @XmlElement(name="content",namespace=NameSpace.MODULE_URI)
    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    
    @XmlElement(name="name",namespace=NameSpace.MODULE_URI)
    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @XmlElement(name="icon-S",namespace=NameSpace.MODULE_URI)
    @Override
    public String getIconS() {
        return this.iconS;
    }

    @Override
    public void setIconS(String icon) {
        this.iconS = icon;
    }

    // icon-M is mapped here too, although the XML sample above lists only S, L and XL. Each of the
    // five sizes, S to XXL, has both a path element and an icon-class element.
    @XmlElement(name="icon-M",namespace=NameSpace.MODULE_URI)
    @Override
    public String getIconM() {
        return this.iconM;
    }

    @Override
    public void setIconM(String iconM) {
        this.iconM = iconM;
    }
    
    @XmlElement(name="icon-L",namespace=NameSpace.MODULE_URI)
    @Override
    public String getIconL() {
        return this.iconL;
    }
    @Override
    public void setIconL(String iconL) {
        this.iconL = iconL;
    }

    @XmlElement(name="icon-XL",namespace=NameSpace.MODULE_URI)
    @Override
    public String getIconXL() {
        return this.iconXL;
    }

    @Override
    public void setIconXL(String iconXL) {
        this.iconXL = iconXL;
    }
    
    @XmlElement(name="icon-XXL",namespace=NameSpace.MODULE_URI)
    @Override
    public String getIconXXL() {
        return this.iconXXL;
    }

    @Override
    public void setIconXXL(String iconXXL) {
        this.iconXXL = iconXXL;
    }
    
    @XmlElement(name="icon-class-S",namespace=NameSpace.MODULE_URI)
    @Override
    public String getIconClassS() {
        return this.iconClassS;
    }

    @Override
    public void setIconClassS(String iconClass) {
        this.iconClassS = iconClass;
    }

    @XmlElement(name="icon-class-M",namespace=NameSpace.MODULE_URI)
    @Override
    public String getIconClassM() {
        return this.iconClassM;
    }

    @Override
    public void setIconClassM(String iconClassM) {
        this.iconClassM = iconClassM;
    }
    
    @XmlElement(name="icon-class-L",namespace=NameSpace.MODULE_URI)
    @Override
    public String getIconClassL() {
        return this.iconClassL;
    }
    @Override
    public void setIconClassL(String iconClassL) {
        this.iconClassL = iconClassL;
    }

    @XmlElement(name="icon-class-XL",namespace=NameSpace.MODULE_URI)
    @Override
    public String getIconClassXL() {
        return this.iconClassXL;
    }

    @Override
    public void setIconClassXL(String iconClassXL) {
        this.iconClassXL = iconClassXL;
    }
    
    @XmlElement(name="icon-class-XXL",namespace=NameSpace.MODULE_URI)
    @Override
    public String getIconClassXXL() {
        return this.iconClassXXL;
    }

    @Override
    public void setIconClassXXL(String iconClassXXL) {
        this.iconClassXXL = iconClassXXL;
    }

    @XmlElement(name="introduction",namespace=NameSpace.MODULE_URI)
    @Override
    public String getIntro() {
        return this.intro;
    }
    
    @Override
    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<Module> getModules() {
    	// Creating the list on first read means getModules never returns null, even after
    	// setModules(null). A caller that adds to the returned list changes this category's own
    	// modules.
    	if ( this.modules == null ) {
    	    this.modules = new ArrayList<Module>();
    	}
        return this.modules;
    }
    
    public void setModules(List<Module> modules) {
        this.modules = modules;
    }

    @XmlElement(name="category",namespace=NameSpace.MODULE_URI)
    public List<Category> getSubCategories() {
        // This uses the same lazy creation as getModules, so a category with no nested category
        // elements still reports an empty list rather than null.
        if ( this.subCategories == null ) {
            this.subCategories = new ArrayList<Category>();
        }
        return this.subCategories;
    }

    public void setSubCategories(List<Category> subCategories) {
        this.subCategories = subCategories;
    }

    public Category getSuperCategory() {
        return this.superCategory;
    }
    
    /**
     * 设置当前Category的父目录
     * @param superCategory 父目录
     */
    public void setSuperCategory(Category superCategory) {
        // Only this call sets the parent link; adding to subCategories does not set it on the
        // child. Code that builds the tree must call this for each child to keep both directions
        // consistent.
        this.superCategory = superCategory;
    }
    
    @Override
    public String toString() {
        // Only id, name and the five icon paths are printed. A null id prints as the text null,
        // while the other null fields print as empty, e.g.
        // Category:{id=a,name=,iconS=,iconM=,iconL=,iconXL=,iconXXL=}.
        StringBuffer sb = new StringBuffer();
        sb.append("Category:{").append("id=").append(this.id);
        sb.append(",name=").append(this.name==null?"":this.name);
        sb.append(",iconS=").append(this.iconS==null?"":this.iconS);
        sb.append(",iconM=").append(this.iconM==null?"":this.iconM);
        sb.append(",iconL=").append(this.iconL==null?"":this.iconL);
        sb.append(",iconXL=").append(this.iconXL==null?"":this.iconXL);
        sb.append(",iconXXL=").append(this.iconXXL==null?"":this.iconXXL);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public Category clone() {
        Category o = null;
        try {
            // If super.clone() throws CloneNotSupportedException, the stack trace is printed and o
            // stays null, so the caller receives null instead of an exception.
            o = (Category) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

}
