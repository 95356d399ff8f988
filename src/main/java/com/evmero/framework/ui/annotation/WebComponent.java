/*
 * Marks a type as a web component read at runtime. Its resource is resolved from path against
 * base, which defaults to NATIVE.
 */
package com.evmero.framework.ui.annotation;

import com.evmero.framework.ui.PathBase;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Web component definition
 * 
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface WebComponent {
	String name() default "";

	PathBase base() default PathBase.NATIVE;

	/**
	 * Has no default, so every use of the annotation must supply it.
	 */
	String path();

	String resource() default "";

	String[] properties() default {};
}
