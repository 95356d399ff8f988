/*
 * Field marker kept at runtime, with a boolean flag that defaults to false and is readable through
 * reflection.
 */
package com.evmero.framework.persistence;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(value = ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CheckModification {
	boolean value() default false;
}
