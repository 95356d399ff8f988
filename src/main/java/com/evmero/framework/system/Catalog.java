/*
 * JAXB root of catalog.xml in the module namespace; each top-level category element is added to a
 * list created up front, so an empty catalog yields an empty list.
 */
package com.evmero.framework.system;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 模块分类目录，catalog.xml的根元素，包含多个根目录
 */
@XmlRootElement(name = "catalog", namespace = NameSpace.MODULE_URI)
public class Catalog {
    /** 根目录列表 */
    private List<Category> categories = new ArrayList<Category>();

    /**
     * Each category child element in MODULE_URI becomes one root category. Never null.
     */
    @XmlElement(name = "category", namespace = NameSpace.MODULE_URI)
    public List<Category> getCategories() {
        // Returns the live list with no setter, so JAXB and callers such as the tests fill it by
        // adding to it.
        return this.categories;
    }
}
