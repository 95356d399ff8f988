/*
 * Gives Category and Module one shared set of display fields: an id, a name, icon paths and icon
 * class names in five sizes from S to XXL, and an intro text. The fields are protected and every
 * accessor is abstract. Each subclass therefore writes its own getters and setters and places its
 * own XML mapping annotations on them. Implementing Cloneable is what lets Category.clone call
 * super.clone.
 */
package com.evmero.framework.system;

import com.evmero.framework.support.AbstractModel;

public abstract class ConfigurableElement extends AbstractModel<String> implements Cloneable {
    /** serialId */
    private static final long serialVersionUID = 1L;

	/** ID，在整个系统中唯一 */
	protected String id;
    /** 功能目录名称 */
    protected String name;
    /** 功能目录五种尺寸的ICON地址及样式类 */
    protected String iconS;
    protected String iconClassS;
    protected String iconM;
    protected String iconClassM;
    protected String iconL;
    protected String iconClassL;
    protected String iconXL;
    protected String iconClassXL;
    protected String iconXXL;
    protected String iconClassXXL;
    /** 简介 */
    protected String intro;
    
    /**
     * This overrides the getId declared by AbstractModel, whose type argument String fixes the
     * type of the id.
     */
    @Override
    public abstract String getId();
    
    public abstract void setId(String id);
    
    public abstract String getName();
    
    public abstract void setName(String name);
    
    public abstract String getIconS();
    
    public abstract String getIconClassS();
    
    public abstract void setIconS(String icon);

    public abstract void setIconClassS(String iconClass);
    
    public abstract String getIconM();

    public abstract String getIconClassM();

    public abstract void setIconM(String iconM);

    public abstract void setIconClassM(String iconClassM);
    
    public abstract String getIconL();

    public abstract String getIconClassL();
    
    public abstract void setIconL(String iconL);
    
    public abstract void setIconClassL(String iconClassL);

    public abstract String getIconXL();

    public abstract String getIconClassXL();
    
    public abstract void setIconXL(String iconXL);

    public abstract void setIconClassXL(String iconClassXL);
    
    public abstract String getIconXXL();
    
    public abstract String getIconClassXXL();

    public abstract void setIconXXL(String iconXXL);

    public abstract void setIconClassXXL(String iconClassXXL);

    public abstract String getIntro();

    public abstract void setIntro(String intro);
    
}
