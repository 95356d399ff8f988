package com.evmero.framework.system;

/**
 * 模块文件解析的命名空间，抽象接口
 */
public interface NameSpace {
	/** 模块配置文件的命名空间字符串 */
    public final static String MODULE_URI = "http://www.kanasframework.com/schema/module";
    /**
     * The prefix that package-info binds to MODULE_URI.
     */
    public final static String MODULE_PREFIX = "evmero";
}
