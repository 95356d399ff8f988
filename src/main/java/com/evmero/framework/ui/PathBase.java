package com.evmero.framework.ui;

/**
 * Base path for resource loading
 * <ul>
 * <li>ClASSPATH: global resource base from classpath.</li>
 * <li>LOCAL_CLASSPATH: local resource base from classpath.</li>
 * <li>LOCAL_BEAN: local resource base from a bean specified by path.</li>
 * <li>NATIVE: from the class the annotation is located at.</li>
 * <li>WEB_ROOT: from web root.</li>
 * <li>FILE: from file.</li>
 * </ul>
 * 
 */
public enum PathBase {
	/**
	 * Annotation values store these constant names, so renaming one breaks every WebComponent that
	 * uses it.
	 */
	ClASSPATH, LOCAL_CLASSPATH, LOCAL_BEAN, NATIVE, WEB_ROOT, FILE;
}
