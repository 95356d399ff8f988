/*
 * Serves as the JAXB root for a modules element in the module namespace and unmarshals each module
 * child into a Module in this list. The list starts empty, so getModules is non-null unless
 * setModules(null) is called.
 */
package com.evmero.framework.system;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 模块列表的XML根元素包装，用于将modules下的多个module元素映射为Module列表
 */
@XmlRootElement(name = "modules", namespace = NameSpace.MODULE_URI)
public class ModuleWrapper {
    /** 功能模块列表 */
    private List<Module> modules = new ArrayList<Module>();

    @XmlElement(name = "module", namespace = NameSpace.MODULE_URI)
    public List<Module> getModules() {
        return this.modules;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
    }
}
