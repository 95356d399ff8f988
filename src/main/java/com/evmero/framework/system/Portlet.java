/*
 * Named unit owned by a module: JAXB reads the id attribute and the name element, and the
 * superModule back reference is ignored by Jackson so serializing a portlet does not recurse into
 * its module.
 */
package com.evmero.framework.system;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * 部件，由模块定义，可以单独显示在页面中
 */
@JsonIgnoreProperties({ "superModule" })
public class Portlet {
    /** 部件ID */
    private String id;
    /** 部件名称 */
    private String name;
    /** 所在的模块 */
    private Module superModule;

    @XmlAttribute(name = "id")
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // The name is a child element in the module namespace, while the id is an attribute.
    @XmlElement(name = "name", namespace = NameSpace.MODULE_URI)
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Module getSuperModule() {
        return this.superModule;
    }

    public void setSuperModule(Module superModule) {
        this.superModule = superModule;
    }
}
