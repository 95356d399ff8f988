/*
 * Callback that performs one unit of work and returns a result or throws.
 */
package com.evmero.framework.business;

public interface BusinessHandler<T> {
	T handle() throws Exception;
}
