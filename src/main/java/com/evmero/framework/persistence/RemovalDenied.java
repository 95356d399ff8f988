/*
 * Method marker kept at runtime, holding an exception string that defaults to empty and a deny
 * type whose only value is BOOLEAN.
 */
package com.evmero.framework.persistence;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(value = ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RemovalDenied {
	static enum DenyType {
		BOOLEAN
	};

	String exception() default "";

	DenyType type() default DenyType.BOOLEAN;
}
