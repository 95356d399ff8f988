/*
 * Describes one entry point of a module: an id, a display name, and a target plus an optional
 * method that together form the access URI. generateId rewrites the id into a module-scoped form.
 * getURI builds the URI and caches it, and the target and method setters clear that cache. The
 * static METHOD_CHECK switch decides, for every instance at once, whether the method becomes part
 * of the URI.
 */
package com.evmero.framework.system;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.evmero.framework.support.AbstractModel;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * 功能点，系统功能表，服务于各模块的入口。
 * 如果设置了id，为了ID的唯一性，在加载的时候会将ID属性加上模块ID作为前缀，即模块ID_Function ID
 * 在未指定Function ID的时候，自动生成的function id就是“模块ID_目标资源路径[_Method]”
 */
@JsonIgnoreProperties({ "superGroup", "superModule" })
public class Function extends AbstractModel<String> {
    /** 序列ID */
    private static final long serialVersionUID = 1L;

    /** 是否在访问地址中包含Method */
    public static boolean METHOD_CHECK = false;

    /** 功能点ID */
    private String id;

    /** 功能点名称 */
    private String name;
    /** 访问地址目标（Target） */
    private String target;
    /** 访问过程中的方式（Method） */
    private String method;

    /** 访问地址（URI），即Target，开启METHOD_CHECK时为Target$Method */
    private String uri;

    /** 所在的能力域 */
    private FunctionGroup superGroup;

    /** 所在的模块 */
    private Module superModule;

    // superModule must be set first, because both branches read its id. With module sys, an id of
    // list gives sys_list. A blank id falls to the else branch, where target user/list and method
    // save give sys_user/list_save, and a null method drops the suffix. Each call prefixes the
    // current id again.
    public void generateId() {
        if ( null != getId() && !"".equals(getId().trim()) ) {
            setId(this.superModule.getId()+"_"+this.getId());
        } else {
            setId(this.superModule.getId()+"_"+this.getTarget()+(null==this.getMethod()?"":("_"+this.getMethod())));
        }
    }

    public String getURI() {
        if ( uri == null ) {
            // The result is cached, so a later change to METHOD_CHECK does not alter a URI already
            // built; only setTarget or setMethod clear it.
            uri = getURI(this.getTarget(), this.getMethod());
        }
        return this.uri;
    }

    public static String getURI(String target, String method) {
        if ( METHOD_CHECK ) {
            // With METHOD_CHECK on, target user/list and method save give user/list$save, while a
            // null or blank method gives just user/list.
            return target + (null==method||"".equals(method.trim())?"":("$"+method));
        } else {
            return target;
        }
    }

    @Override
    @XmlAttribute(name = "id")
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @XmlAttribute(name = "name")
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlAttribute(name = "target")
    public String getTarget() {
        return this.target;
    }

    public void setTarget(String target) {
        this.uri = null;
        this.target = target;
    }

    @XmlAttribute(name = "method")
    public String getMethod() {
        return this.method;
    }

    public void setMethod(String method) {
        this.uri = null;
        this.method = method;
    }

    public FunctionGroup getSuperGroup() {
        return this.superGroup;
    }

    public void setSuperGroup(FunctionGroup superGroup) {
        this.superGroup = superGroup;
    }

    public Module getSuperModule() {
        return this.superModule;
    }

    public void setSuperModule(Module superModule) {
        this.superModule = superModule;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
