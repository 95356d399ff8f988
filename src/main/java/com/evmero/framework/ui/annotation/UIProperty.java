/*
 * Puts per-property UI settings on a field or getter-style method, kept at runtime for reflection;
 * text attributes default to empty strings and width to -1.
 */
package com.evmero.framework.ui.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * UI property definition
 * 
 */
@Documented
@Target(value = { ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface UIProperty {

	String name() default "";

	String headerText() default "";

	String format() default "";

	int width() default -1;

	boolean sortable() default false;

	boolean hidden() default false;

	boolean fixed() default false;

	String align() default "";

	String css() default "";

	String tooltip() default "";

	// Together with resizable, the only boolean defaulting to true; the rest default to false.
	boolean hideable() default true;

	boolean menuDisabled() default false;

	boolean resizable() default true;

	String formatter() default "";

	String renderer() default "";

	boolean editable() default false;
}
