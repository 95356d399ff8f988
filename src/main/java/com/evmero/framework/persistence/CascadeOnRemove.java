/*
 * Field marker kept at runtime that holds a removal operation, RESTRICT unless another
 * OperationType is given.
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
public @interface CascadeOnRemove {
	OperationType operation() default OperationType.RESTRICT;
}
