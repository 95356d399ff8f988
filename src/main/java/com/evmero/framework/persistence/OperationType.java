/*
 * The two operation choices used by CascadeOnRemove, whose default is RESTRICT.
 */
package com.evmero.framework.persistence;

public enum OperationType {
	RESTRICT, SETNULL
}
