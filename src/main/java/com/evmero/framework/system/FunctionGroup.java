/*
 * Tree node that groups functions: JAXB reads the id attribute and nested function and group
 * elements, while the superGroup and superModule back references point upward and are ignored by
 * Jackson, so serializing a group does not walk back to its parent and loop.
 */
package com.evmero.framework.system;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * 能力组，模块中功能点的分组，可以嵌套下级能力组
 */
@JsonIgnoreProperties({ "superGroup", "superModule" })
public class FunctionGroup {
    /** 能力组ID，加载时加上模块ID作为前缀 */
    private String id;
    /** 组内的功能点 */
    private List<Function> functions = new ArrayList<Function>();
    /** 下级能力组 */
    private List<FunctionGroup> groups = new ArrayList<FunctionGroup>();
    /** 上级能力组 */
    private FunctionGroup superGroup;
    /** 所在的模块 */
    private Module superModule;

    @XmlAttribute(name = "id")
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @XmlElement(name = "function", namespace = NameSpace.MODULE_URI)
    public List<Function> getFunctions() {
        // Live list without a setter; readers and callers add functions to it in place.
        return this.functions;
    }

    @XmlElement(name = "group", namespace = NameSpace.MODULE_URI)
    public List<FunctionGroup> getGroups() {
        // Nested group elements land here, forming the subtree below this group.
        return this.groups;
    }

    public FunctionGroup getSuperGroup() {
        return this.superGroup;
    }

    // Adding to getGroups does not set this link: whoever adds a subgroup must set its superGroup
    // for upward navigation to work.
    public void setSuperGroup(FunctionGroup superGroup) {
        this.superGroup = superGroup;
    }

    public Module getSuperModule() {
        return this.superModule;
    }

    public void setSuperModule(Module superModule) {
        this.superModule = superModule;
    }
}
